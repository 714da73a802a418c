package dk.evbefen.borgertip.network.model

/**
 * Asks the auth server to send the verification e-mail again: action "resendVerifySignup" with the
 * user's e-mail in value.
 */
data class ResendVerifySignUp(val action: String, val value: Map<String, String>)
