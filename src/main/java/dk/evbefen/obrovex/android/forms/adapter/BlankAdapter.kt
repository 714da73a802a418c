/*
 * A FlexibleAdapter item for attributes whose settings are EmptySettings. It supplies the
 * form_attr_blank layout and a plain FlexibleViewHolder and binds nothing, so the row looks the
 * same for every attribute it is given.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.EmptySettings

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A row that shows the form_attr_blank layout. Neither the header nor the value is filled.
 */
class BlankAdapter(itemData: AttributeModel<EmptySettings>) : BasicAttributeAdapter<BlankAdapter.ViewHolder, EmptySettings>(itemData)
{
    /**
     * The adapter passes in the inflated form_attr_blank view, and the holder keeps no references
     * of its own.
     */
    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutRes() = R.layout.form_attr_blank


    /**
     * Empty on purpose: the layout has nothing to bind from EmptySettings.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {

    }

    /**
     * Adds nothing to FlexibleViewHolder, since there is nothing to bind.
     */
    class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter)
}
