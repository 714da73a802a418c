/*
 * Password reset request body that Gson serializes with the user's email and the app identifier.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    /**
     * user email
     */
    @SerializedName("email")
    val email: String,

    /**
     * An app identifier
     */
    @SerializedName("appID")
    val appID: String,
)
