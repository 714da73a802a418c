/*
 * Gson writes this request body as a JSON object with the keys name, appID and value.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class VerifyRequest (@SerializedName("name") val name: String,
                          @SerializedName("appID") val appID: String,
                          @SerializedName("value") val value: String)
