/*
 * Gson maps a forms response onto these nested data classes, reading each property from the JSON
 * key named in its SerializedName annotation.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class GetFormsResult(
    @SerializedName("formList") val formList: List<Form>,
    @SerializedName("statusKode") val statusKode: Int,
    @SerializedName("statusTekst") val statusTekst: String
) {
    /**
     * One entry of formList; isHorizontalScroll is read from the JSON key isHorizontal and is
     * declared false by default.
     */
    data class Form(
        @SerializedName("firstAttributeID") val firstAttributeID: String,
        @SerializedName("name") val name: String?,
        @SerializedName("passThrough") val passThrough: List<PassThrough>?,
        @SerializedName("version") val version: Int,
        @SerializedName("iconUrl") val iconUrl: String?,
        @SerializedName("iconUri") val iconUri: String?,
        @SerializedName("isHorizontal") val isHorizontalScroll: Boolean = false
    ) {
        data class PassThrough(
            @SerializedName("key") val key: String,
            @SerializedName("value") val value: String
        )
    }
}
