/*
 * Request body for an address search, serialized by Gson under the JSON names given in each
 * SerializedName annotation. resultLimit is sent as a string rather than a number, while
 * autocomplete and fuzzy go out as JSON booleans.
 */
package dk.evbefen.obrovex.android.forms.mapbox.addressModel

import com.google.gson.annotations.SerializedName

class AddressRequest(@SerializedName("query")
                     val query :String,
                     @SerializedName("destinationEpsg")
                     val destinationEpsg: String,
                     @SerializedName("resultLimit")
                     val resultLimit: String,
                     @SerializedName("country")
                     val country: String,
                     @SerializedName("autocomplete")
                     val autocomplete: Boolean,
                     @SerializedName("fuzzy")
                     val fuzzy: Boolean
){
}
