package dk.evbefen.borgertip.account.model

import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * DTO representing an single registration item.
 */
data class RegistrationItem(
    @SerializedName("name") val key: String,
    @SerializedName("displayName") var displayName: String,
    @SerializedName("value") var defaultValue: String,
    @SerializedName("regex") val regex: RegexObject? = null,
    @SerializedName("type") val type: String,
    @SerializedName("mandatory") val mandatory: Boolean,
    @SerializedName("typeaheadSupported") val typeAhead: Boolean,
    @SerializedName("verificationRequired") val verificationRequired: Boolean
    ) {

    /**
     * The verified value of this item, if any.
     */
    var verifiedValue: String? = null

    @Expose(serialize = false, deserialize = false) // don't serialize/deserialize
    val valueChange = ObservableField<String>(defaultValue)

    /**
     * Can be attached from outside -- run whenever an input field is modified.
     *
     * The callback parameter is the new 'trimmed' value that have been typed into the input field.
     */
    var onValueChanged: ((String, RegistrationItem) -> Unit)? = null

    /**
     * Can be attached from outside -- run after a modified input value has been checked.
     *
     * The first argument is the problem key ("regex").
     * The second is the error message, or null if the value is valid.
     */
    @Expose(serialize = false, deserialize = false) // don't serialize/deserialize
    var onError: ((String?, String?) -> Unit)? = null // (field with error, error message)

    init {
        // Items with no regex, no mandatory flag and no verification get no listener, so edits
        // never call onValueChanged or onError for them.
        if (regex != null || mandatory || verificationRequired) {
            valueChange.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {

                    if (sender !is ObservableField<*>) {
                        return
                    }

                    // Input is trimmed before use. A null value reaches onValueChanged as an empty
                    // string.
                    val newInput = (sender.get() as? String)?.trim()
                    onValueChanged?.invoke(newInput ?: "", this@RegistrationItem)

                    // The whole trimmed value must fit: the pattern [0-9]{4} accepts " 1234 " but
                    // not "12345". Without a regex the listener returns here, so onError never
                    // fires. Null input counts as valid.
                    val isValid = newInput == null || (regex?.compiledRegex() ?: return).matches(newInput)
                    val msg = if (isValid) { null } else { (regex?.regexErrorMsg ?: return) } // should not be null
                    onError?.invoke("regex", msg)
                }
            })
        }
    }

    /**
     * DTO representing an regex.
     */
    data class RegexObject(@SerializedName("regex") private val regexValue: String, @SerializedName("errorText") val regexErrorMsg: String) {
        /**
         * Compiles the pattern anew on every call, which here means on every edit.
         */
        fun compiledRegex(): Regex {
            return regexValue.toRegex()
        }
    }
}
