/*
 * Reuses TextAdapter's binding for a text attribute, then switches the value field to numeric
 * input so the keyboard offers digits instead of free text.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.text.InputType
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.TextAttributeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class NumberAdapter(itemData: AttributeModel<TextAttributeSettings>) :
    TextAdapter(itemData) {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        // super runs first so the text field is fully bound before its inputType is overridden; if
        // the view has no textAttributeValue, the safe calls skip the change.
        super.bindViewHolder(adapter, holder, position, payloads)
        holder?.itemView?.findViewById<TextInputEditText>(R.id.textAttributeValue)?.inputType =
            InputType.TYPE_CLASS_NUMBER
    }
}
