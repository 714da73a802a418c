/*
 * Login request body that Gson serializes with email, password and user token, none of them
 * nullable.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("userToken")
    val userToken: String,
)
