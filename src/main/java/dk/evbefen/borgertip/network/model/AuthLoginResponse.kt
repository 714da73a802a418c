/*
 * Gson-mapped login reply holding the token read from the accessToken key.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class AuthLoginResponse(
    @SerializedName("accessToken") val accessToken: String
)
