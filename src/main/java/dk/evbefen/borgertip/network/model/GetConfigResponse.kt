/*
 * Maps a config reply's id and customerId JSON keys to two strings.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class GetConfigResponse(
    @SerializedName("id")
    var configId: String,
    @SerializedName("customerId")
    var customerId: String
)
