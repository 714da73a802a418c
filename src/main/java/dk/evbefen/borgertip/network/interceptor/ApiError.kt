/*
 * An IOException carrying an integer code. Its cause's message joins the code and the message with
 * no separator, so 404 and "x" give "404x".
 */
package dk.evbefen.borgertip.network.interceptor

import java.io.IOException

class ApiError(message: String, val code: Int) : IOException(message, Throwable(code.toString() + message))
