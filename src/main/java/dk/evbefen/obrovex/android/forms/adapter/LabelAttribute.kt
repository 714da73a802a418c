/*
 * Binds a read-only label attribute. The header is filled, showing the description only when
 * isShowDescription is set, and the text comes from FormFragment.getSearchText of the value,
 * falling back to the raw value. The whole label layout is hidden when the value is null or empty.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.LabelAttributeSettings

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * isShowDescription is a var, so changing it after construction takes effect on the row's next
 * bind.
 */
class LabelAttribute(itemData: AttributeModel<LabelAttributeSettings>, var isShowDescription: Boolean=false) : BasicAttributeAdapter<LabelAttribute.ViewHolder, LabelAttributeSettings>(itemData) {
    override fun getLayoutRes(): Int {
        return R.layout.form_attr_label
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }


    class ViewHolder(view: View, adapter: FlexibleAdapter<*>?) : FlexibleViewHolder(view, adapter)

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
        , holder: ViewHolder?
        , position: Int
        , payloads: MutableList<Any>
    ) {
        /**
         * The description flag is passed by name, so the header's other parameters keep their
         * defaults.
         */
        fillHeader(holder, showDescription = isShowDescription)
        holder?.itemView?.apply {
            // A null value is shown as no text. When getSearchText returns null or empty, the raw
            // value is shown instead.
            holder.itemView.findViewById<TextView>(R.id.labelText).text = itemData.value?.let {
                FormFragment.getSearchText(it)
            }.let { if (it.isNullOrEmpty()) itemData.value else it }
            try{
                // A null value throws at the !! and lands in the catch, so null and empty both
                // hide the layout. For example, "" and null give GONE, while "Total" gives
                // VISIBLE.
                if(itemData.value!!.isNotEmpty())
                    holder.itemView.findViewById<ConstraintLayout>(R.id.labelLayout).visibility=View.VISIBLE
                else
                    holder.itemView.findViewById<ConstraintLayout>(R.id.labelLayout).visibility=View.GONE
            }
            catch (ex:Exception){
                holder.itemView.findViewById<ConstraintLayout>(R.id.labelLayout).visibility=View.GONE
            }

        }
       }
}
