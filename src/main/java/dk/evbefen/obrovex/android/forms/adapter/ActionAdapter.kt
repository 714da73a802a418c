/*
 * Supplies the list item for action attributes. It builds on the shared attribute item, so it
 * still joins in value-change callbacks while attached, but it renders nothing: the layout is a
 * placeholder and binding leaves the holder untouched.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.ActionAttributeSettings
import dk.evbefen.obrovex.android.forms.model.AttributeModel

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Adds hidden, zero-sized cells for action attributes; they are not displayed as separate input elements.
 */
class ActionAdapter(actionAttributeSettings: AttributeModel<ActionAttributeSettings>) : BasicAttributeAdapter<ActionAdapter.ViewHolder, ActionAttributeSettings>(actionAttributeSettings)
{
    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        return ViewHolder(view, adapter).apply {
            itemView.visibility = View.GONE
            // GONE together with zero-by-zero layout params keeps the row at zero size, whatever
            // the placeholder layout declares.
            itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
    }

    override fun getLayoutRes() = R.layout.form_attr_gone

    /**
     * There is nothing to bind because the row never shows a header or a value.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {

    }

    class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter)
}
