/*
 * Holds optional error text and a regular expression that Gson reads from the "regExp" key.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

import java.util.regex.Pattern

data class TextAttributeSettings(@SerializedName("errorText") val errorText: String? = null,
                                 @SerializedName("regExp") val regex: String? = null) {
    /**
     * Compiled again on every access, not cached.
     */
    val pattern: Pattern get() = Pattern.compile(regex)
}
