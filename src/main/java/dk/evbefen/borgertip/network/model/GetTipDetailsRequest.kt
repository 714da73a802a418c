/*
 * Gson writes this request as JSON under the keys tipId and appID.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class GetTipDetailsRequest(
    @SerializedName("tipId") val tipId: String,
    @SerializedName("appID") val appID: String
)
