/*
 * Gson serializes this request body to a JSON object with one key, appID.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class TokenRequest(
    @SerializedName("appID") val appID: String)
