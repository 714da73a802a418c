/*
 * Gson turns a JSON registration reply into this immutable data class, binding each property to
 * the JSON key named in its @SerializedName annotation.
 */
package dk.evbefen.borgertip.account.model

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever value the key holds, so Gson yields a String, a Double for
 * numbers or a map for objects. The key userName fills the property username, so renaming a
 * property leaves parsing unchanged, but editing an annotation does not.
 */
data class RegistrationResponse(
    @SerializedName("address") val address: Any,
    @SerializedName("anomynized") val anomynized: Boolean,
    @SerializedName("anonymous") val anonymous: Boolean,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("email") val email: String,
    @SerializedName("first_name") val first_name: Any,
    @SerializedName("id") val id: String,
    @SerializedName("isVerified") val isVerified: Boolean,
    @SerializedName("language") val language: String,
    @SerializedName("last_active") val last_active: String,
    @SerializedName("last_name") val last_name: Any,
    @SerializedName("old_id") val old_id: Int,
    @SerializedName("resetOrigin") val resetOrigin: Any,
    @SerializedName("sysadmin") val sysadmin: Boolean,
    @SerializedName("telephone_number") val telephone_number: Any,
    @SerializedName("updatedAt") val updatedAt: String,
    @SerializedName("userName") val username: String,
    @SerializedName("verifyEmail") val verifyEmail: Any,
    @SerializedName("verifyOrigin") val verifyOrigin: Any
)
