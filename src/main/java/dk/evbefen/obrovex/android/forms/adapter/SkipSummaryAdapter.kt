/*
 * Shows a save button for a skip-summary attribute: binding fills the shared header, sets the
 * button label and wires the click to the attribute's change callback. The label comes from the
 * settings when given, otherwise from a string resource.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.SkipSummarySettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class SkipSummaryAdapter(itemData: AttributeModel<SkipSummarySettings>) :
    BasicAttributeAdapter<SkipSummaryAdapter.ViewHolder, SkipSummarySettings>(itemData) {
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        fillHeader(holder)

        holder?.itemView?.also {
            it.findViewById<Button>(R.id.skipSummarySaveButton).text =
                itemData.attributeSettings.buttonText ?: it.context.resources.getString(R.string.skip_summary_default_button_text)
            it.findViewById<Button>(R.id.skipSummarySaveButton).setOnClickListener {
                // Passes the model itself unchanged; with no onValueChanged callback set, the
                // click does nothing.
                itemData.onValueChanged?.invoke(itemData)
            }

        }
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.form_attr_skipsummary
    }

    class ViewHolder constructor(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)

}
