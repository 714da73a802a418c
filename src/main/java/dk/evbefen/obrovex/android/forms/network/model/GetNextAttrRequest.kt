/*
 * Builds the request body asking for the attribute named by nextAttributeID. It carries the
 * answers collected so far as attributeValues, optional pass-through key/value pairs, and up to
 * two positions, serialized as locationPosition and phonePosition. The nested types mirror the
 * JSON objects that Gson writes.
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.annotations.SerializedName

data class GetNextAttrRequest(
        @SerializedName("nextAttributeID")
        val nextAttributeID: String,
        @SerializedName("locationPosition")
        val mapPosition: LocationPosition? = null,
        @SerializedName("passThrough")
        val passThrough: List<PassThrough>? = null,
        @SerializedName("phonePosition")
        val phonePosition: LocationPosition? = null,
        @SerializedName("attributeValues")
        val attributeValues: List<AttributeValue> = ArrayList()
) {

    /**
     * accuracy is optional, and with Gson's default settings a null value is left out of the JSON.
     */
    data class LocationPosition(
            @SerializedName("lat")
            val lat: Double,
            @SerializedName("lon")
            val lon: Double,
            @SerializedName("accuracy")
            val accuracy: Float? = null
    )

    data class PassThrough(
            @SerializedName("key")
            val key: String,
            @SerializedName("value")
            val value: String
    )

    /**
     * One answer: the attribute id plus its name/value pairs, an empty list by default.
     */
    data class AttributeValue(
            @SerializedName("id")
            val id: String,
            @SerializedName("valueList")
            val valueList: List<Value> = ArrayList()
    ) {

        data class Value(
                @SerializedName("name")
                val name: String,
                @SerializedName("value")
                val value: String
        )
    }

}
