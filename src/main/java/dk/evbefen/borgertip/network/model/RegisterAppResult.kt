/*
 * Registration response whose JSON userToken field maps to uniqueId, which may be null.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class RegisterAppResult(
    @SerializedName("userToken")
    val uniqueId: String?,
)
