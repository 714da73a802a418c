/*
 * Holds one user account record: identity, profile, language, verification state, timestamps kept
 * as strings, and verify and reset token fields.
 */
package dk.evbefen.borgertip.splash

/**
 * Fields typed Any accept any non-null value, not only strings.
 */
data class ValidateJWT(
    val anonymous: Boolean,
    val createdAt: String,
    val email: String,
    val first_name: Any,
    val id: String,
    val isVerified: Boolean,
    val language: String,
    val last_active: String,
    val last_name: Any,
    val resetShortToken: Any,
    val resetToken: Any,
    val sysadmin: Boolean,
    val telephone_number: Any,
    val updatedAt: String,
    val username: String,
    val verifyShortToken: Any,
    val verifyToken: Any
)
