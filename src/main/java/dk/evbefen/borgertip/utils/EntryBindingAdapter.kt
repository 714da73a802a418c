/*
 * Data binding adapters that rebuild a LinearLayout's children from a list, either as plain text
 * rows or as one TextInputLayout per registration item, with hint, error display and keyboard type
 * taken from the item. Each call clears the layout first, so rebinding replaces the views instead
 * of appending to them. A third adapter sets an ImageView's drawable from a resource id.
 */
package dk.evbefen.borgertip.utils

import android.text.InputType
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.model.RegistrationItem
import dk.evbefen.borgertip.databinding.RegisterItemBinding
import dk.evbefen.borgertip.view.PopupAheadEditText

@BindingAdapter(value = ["presentationInfo", "layout"], requireAll = true)
fun LinearLayout.setPresentationInfo(items: List<String>, textViewLayout: Int) {
    this.removeAllViews()
    items.forEach {
        // With attachToRoot false, layout params still come from this parent, and the view is
        // added explicitly on the next line.
        val textView = LayoutInflater.from(context).inflate(textViewLayout, this, false) as TextView
        this.addView(textView)
        textView.text = it
    }
}

@BindingAdapter(value = ["registrationItems", "layout"], requireAll = true)
fun LinearLayout.setRegistrationForm(registrationItems: List<RegistrationItem>, editTextLayout: Int) {
    this.removeAllViews()
    registrationItems.forEach { item ->
        // Multiple form items may produce errors. We collect them in a map of key->message
        val errors = HashMap<String, String>()

        val view = LayoutInflater.from(context).inflate(editTextLayout, this, false) as TextInputLayout
        val binding = RegisterItemBinding.bind(view)
        // An item bound again already carries the suffix: it is added once
        val requiredHint = " (${resources.getString(R.string.required_hint_addition)})"
        if(item.mandatory && !item.displayName.endsWith(requiredHint)) {
            item.displayName += requiredHint
        }
        binding.registeritem = item
        // Errors are kept per key, so a later message for the same key replaces the earlier one;
        // for example, keys a and b show two lines joined by a newline, and a null or empty key or
        // message clears them all.
        item.onError = { key, message ->
            if(key.isNullOrEmpty() || message.isNullOrEmpty()) {
                // No fields have an error
                errors.clear()
                view.error = null
            } else {
                errors[key] = message
                view.error = errors.values.joinToString(separator = "\n")
            }
        }

        if(item.typeAhead) {
            // Only type-ahead items set the edit text's name, using the item key.
            view.findViewById<PopupAheadEditText>(R.id.registrationItemEditText).name = item.key
        }

        // Unknown or null types fall back to text that capitalises sentences.
        view.findViewById<PopupAheadEditText>(R.id.registrationItemEditText).inputType = when(item.type) {
            "phone" -> InputType.TYPE_CLASS_PHONE
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "secret" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT
        }

        this.addView(view)
    }
}

@BindingAdapter("imageResource")
fun setImageResource(imageView: ImageView, resource: Int) {
    imageView.setImageResource(resource)
}
