package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

/**
 * userToken is optional, so callers may leave it null.
 */
data class RegisterAppRequest(
    /**
     * An app identifier
     */
    @SerializedName("appID")
    val appID: String,

    /**
     * An anonymous unique identifier
     */
    @SerializedName("userToken")
    val userToken: String? = null,
)
