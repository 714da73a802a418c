/*
 * Gson-mapped reply; both fields are nullable, so missing keys leave null.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class AnonymousResponse(
    @SerializedName("anonymous") val isAnonymous: Boolean?,
    @SerializedName("id") val id: String?
)
