/*
 * Models a form upload body: Gson writes uploadID and one AttributeValue per attribute under
 * "attributeValues".
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class UploadFormRequest(
    @SerializedName("uploadID")
    val uploadID: String,

    @SerializedName("attributeValues")
    val attributeValues: List<AttributeValue>
) {
    /**
     * valueList is a raw JsonArray, so Gson writes its elements as they are, with no type mapping.
     */
    data class AttributeValue(
        @SerializedName("id")
        val id: String,

        @SerializedName("valueList")
        val valueList: JsonArray
    ){
        data class Value(
            @SerializedName("name")
            val name: String,

            @SerializedName("value")
            val value: String
        )
    }
}
