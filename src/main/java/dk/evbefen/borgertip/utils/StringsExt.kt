/*
 * Wraps a string as the single argument of a TokenRequest.
 */
package dk.evbefen.borgertip.utils

import dk.evbefen.borgertip.network.model.TokenRequest

fun String.toTokenRequest() = TokenRequest(this)
