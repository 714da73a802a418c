/*
 * An IOException for server failures whose cause text joins the code and the message.
 */
package dk.evbefen.obrovex.android.forms.network

import java.io.IOException

class ApiError(message: String, code: Int) : IOException(message, Throwable("$code$message"))
