/*
 * Fills a RadioGroup with one inflated RadioButton per string and rebuilds the whole group on
 * every bind.
 */
package dk.evbefen.obrovex.android.forms.ui.databinding.adapter

import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.LayoutRes
import androidx.databinding.BindingAdapter

/**
 * requireAll means the adapter applies only when both attributes are set.
 */
@BindingAdapter(value = ["radioItems", "radioButtonLayoutRes"], requireAll = true)
fun RadioGroup.setRadioItems(items: List<String>, @LayoutRes radioButtonLayout: Int) {

    // Clears existing buttons so that rebinding does not add duplicates.
    removeAllViews()

    for ((index, item) in items.withIndex()) {
        // Inflated with the group as parent but not attached, so the layout's params apply and
        // addView attaches the button exactly once.
        val radioButton = LayoutInflater.from(context).inflate(radioButtonLayout, this, false) as RadioButton

        radioButton.text = item
        // Ids are list indexes starting at 0, so a checked id maps back to its item.
        radioButton.id = index
        // The tag holds the item text as well, so a button can also be matched by its label.
        radioButton.tag = item

        addView(radioButton)
    }
}
