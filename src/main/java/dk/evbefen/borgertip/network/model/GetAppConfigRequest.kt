/*
 * Request body with app id and a nullable version defaulting to 0.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class GetAppConfigRequest(
    @SerializedName("appID") val appID: String,
    @SerializedName("version") val version: Int? = 0
)
