/*
 * Holds one form attribute as Gson decodes it from JSON: its id and type, display texts, flags,
 * parameters, free-form settings JSON and the id of the attribute that follows it. nextAttributeID
 * chains one attribute to the next, and attributeValue carries a saved answer next to the server
 * fields.
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class FormAttribute(
        @SerializedName("attributeID")
        var attributeID: String?,
        @SerializedName("attributeType")
        var attributeType: String?,
        @SerializedName("header")
        var header: String?,
        @SerializedName("isLocked")
        var isLocked: Boolean?,
        @SerializedName("addParameterInLocationRequest")
        var addParameterInLocationRequest: Boolean?,
        @SerializedName("isRequired")
        var isRequired: Boolean?,
        @SerializedName("parameterList")
        var parameterList: List<String>?,
        @SerializedName("placeholder")
        var placeholder: String?,
        @SerializedName("attributeSettings")
        var attributeSettings: JsonElement?,
        @SerializedName("nextAttributeID")
        var nextAttributeID: String?,
        @SerializedName("defaultValue")
        var defaultValue: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("phoneLocationRequired")
        var phoneLocationRequired: Boolean = false,
        @SerializedName("screenTitle")
        var screenTitle: String? = null,
        // A stored draft answer, set only when a saved form is reopened.
        var attributeValue: String? = null
) {

    // Hash is based on the attribute id only
    override fun hashCode(): Int {
        // Two instances with the same attributeID but other differing fields hash equal yet stay
        // unequal under the generated equals; a null id hashes to 0.
        return attributeID?.hashCode() ?: 0
    }
}
