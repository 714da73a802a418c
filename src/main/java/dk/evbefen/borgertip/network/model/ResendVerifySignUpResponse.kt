/*
 * Verification resend response. With no SerializedName annotations, Gson matches JSON keys to
 * these property names.
 */
package dk.evbefen.borgertip.network.model

data class ResendVerifySignUpResponse(val anonymous: Boolean, val email: String, val username: String)
