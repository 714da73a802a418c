/*
 * Each Kotlin name in this request body differs from its JSON key, which is set by SerializedName.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class TypeAheadRequest(
    @SerializedName("maxNumberOfResults") val maxCount: Int,
    @SerializedName("name") val area: String?,
    @SerializedName("appID") val accessToken: String,
    @SerializedName("value") val text: String,
)
