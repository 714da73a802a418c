/*
 * Binds a QR-code attribute row. With no stored value it shows the scan prompt and hides the value
 * text; otherwise it shows the stored value. Tapping the content card asks the injected creator
 * for a scanner dialog and shows it on the given FragmentManager. The dialog's result is written
 * into itemData.value.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.QRCodeAttributeSettings
import dk.evbefen.obrovex.android.taskmanager.form.qr.QRScannerDialogFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class QRAdapter(
    itemData: AttributeModel<QRCodeAttributeSettings>,
    private val dialogCreator: QRScannerDialogFragment.FragmentCreator,
    private val fragmentManager: FragmentManager
) :
    BasicAttributeAdapter<QRAdapter.ViewHolder, QRCodeAttributeSettings>(itemData) {

    override fun getLayoutRes(): Int = R.layout.form_attr_qr

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder?,
        position: Int,
        payloads: List<Any>
    ) {
        // When the holder or its view is null, nothing is bound, including the header.
        if (holder != null) {
            if (holder.itemView != null) {
                val view = holder.itemView!!
                fillHeader(holder)
                // Null and "" both count as having no value. The value text is made INVISIBLE
                // rather than GONE, so it keeps its layout space while the prompt shows.
                if (itemData.value == null || itemData.value!!.isEmpty()) {
                    view.findViewById<androidx.constraintlayout.widget.Group>(R.id.scanQRGroup).visibility =
                        View.VISIBLE
                    view.findViewById<TextView>(R.id.scanQRLabel).visibility =
                        View.VISIBLE
                    view.findViewById<TextView>(R.id.attributeValue).visibility =
                        View.INVISIBLE
                } else {
                    view.findViewById<androidx.constraintlayout.widget.Group>(R.id.scanQRGroup).visibility =
                        View.GONE
                    view.findViewById<androidx.constraintlayout.widget.Group>(R.id.scanQRGroup).visibility =
                        View.INVISIBLE
                    view.findViewById<TextView>(R.id.attributeValue).visibility =
                        View.VISIBLE
                    // A non-empty value is shown exactly as it was stored.
                    view.findViewById<TextView>(R.id.attributeValue).text =
                        itemData.value
                }

                // setOnClickListener replaces the listener from any earlier bind, so each tap
                // opens exactly one scanner.
                view.findViewById<androidx.cardview.widget.CardView>(R.id.scanQRContentHolder)
                    .setOnClickListener {
                        // The callback stores the scanned text as the attribute value; "QRScanner"
                        // is the fragment tag used when showing the dialog.
                        val dialog = dialogCreator.create {
                            itemData.value = it
                        }
                        dialog.show(fragmentManager, "QRScanner")
                    }
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder = ViewHolder(view, adapter)

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
