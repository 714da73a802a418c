/*
 * Reuses MenuInListAdapter's binding and adds an optional confirmation text under it, using its
 * own layout. The model is also kept here with its TextSwitcherSettings type, so the settings can
 * be read without a cast.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.TextSwitcherSettings

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class TextSwitcherAdapter(context: Context, private val textSwitcherData : AttributeModel<TextSwitcherSettings>) :
     MenuInListAdapter(context,textSwitcherData){


    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: List<Any>
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)
        val view=holder?.itemView
        if (view != null) {
            // Taken together, these checks mean a non-null, non-empty confirmationText. Both
            // branches set the visibility, because a recycled view may still show the text from
            // another item.
            if(textSwitcherData.attributeSettings.confirmationText!=null && textSwitcherData.attributeSettings.confirmationText            ?.length!=null && textSwitcherData.attributeSettings.confirmationText?.length!! > 0){
                view.findViewById<TextView>(R.id.confirmationText).visibility=View.VISIBLE
                // This lets long confirmation text scroll inside the view.
                view.findViewById<TextView>(R.id.confirmationText).movementMethod=ScrollingMovementMethod()
                view.findViewById<TextView>(R.id.confirmationText).setText(textSwitcherData.attributeSettings.confirmationText)
            }else{
                view.findViewById<TextView>(R.id.confirmationText).visibility=View.GONE
            }
        }

    }

    /**
     * The layout must contain confirmationText, since the lookup result above is used without a
     * null check.
     */
    override fun getLayoutRes()= R.layout.form_attr_textswitch
}
