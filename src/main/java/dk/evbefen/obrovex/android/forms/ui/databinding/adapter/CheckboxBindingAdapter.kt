/*
 * Rebuilds the LinearLayout with one checkbox per menu item and reports every toggle through
 * itemChecked with the item's value. Calling it again clears the old boxes first.
 */
package dk.evbefen.obrovex.android.forms.ui.databinding.adapter

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings

fun LinearLayout.checkboxBindingAdapter(@LayoutRes itemLayoutRes: Int, menuItems: List<MenuAttributeSettings.MenuItem>, checkedItems : List<String>, itemChecked : (Boolean, String) -> Unit) {

    removeAllViews()

    val inflater = LayoutInflater.from(context)

    for (item in menuItems) {
        // Inflated without attaching, so the layout params come from this parent. The box is added
        // explicitly below.
        val view = inflater.inflate(itemLayoutRes, this, false) as CheckBox

        // The checked state is set before the listener exists, so the initial state does not
        // trigger itemChecked.
        view.isChecked = checkedItems.contains(item.value)

        view.text = item.value
        view.setOnCheckedChangeListener { _, isChecked ->
            itemChecked(isChecked, item.value)
        }

        addView(view)
    }
}
