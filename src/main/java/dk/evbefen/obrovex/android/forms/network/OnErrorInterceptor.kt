/*
 * Application interceptor that turns HTTP and body-level failures into ApiError. It sends the
 * request, logs it, fails on 401, then parses a copy of the body as BaseResponse. A statusKode of
 * 0 passes the response through; any other value throws with the server text or a generic
 * localized message. Any other exception is also wrapped as a generic ApiError, and the response
 * is closed before rethrowing.
 */
package dk.evbefen.obrovex.android.forms.network

import android.content.res.Resources
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import dk.evbefen.obrovex.android.forms.R
import okhttp3.Interceptor
import okhttp3.Response

class OnErrorInterceptor(
    private val gson: Gson,
    private val resources: Resources
) : Interceptor {
    private var isLaunchingLogin = false
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        try {
            response = chain.proceed(chain.request())

            Log.d("API_CHECK url", "   " + chain.request().url())
            // Only header names are logged; values may carry access tokens
            Log.d("API_CHECK header", "   " + chain.request().headers().names())
            Log.d("API_CHECK request", "   " + Gson().toJson(chain.request().body()))

            // Checked before the body is read, so callers get code 401 instead of a parse result.
            if (response.code() == 401) {
                throw ApiError("401", 401)
            }

            // peekBody copies the body without consuming it, so the caller can still read the
            // original response.
            val body = response.peekBody(Long.MAX_VALUE)
            Log.d("API_CHECK raw", "   $body")
            val bodyString = body.string()
            val baseResponse = try {
                Log.d("API_CHECK response", bodyString)
                gson.fromJson(bodyString, BaseResponse::class.java)
            } catch (e: JsonSyntaxException) {
                Log.d(
                    OnErrorInterceptor::class.java.name,
                    "code: ${response.code()}\r\n$bodyString ${e.message}"
                )
                Log.d(
                    "API_CHECK error", "code: ${response.code()}\r\n$bodyString ${e.message}"
                )
                val errorMsg = resources.getString(R.string.unknown_server_error)
                // A body that is not valid JSON becomes a generic error with code 400.
                throw ApiError(errorMsg, 400)
            }

            // Example: statusKode 3 with a text gives ApiError(text, 3), while a missing
            // statusKode gives the generic message with code 400.
            if (baseResponse.code == null || baseResponse.code != 0) {
                if (baseResponse.message == null || baseResponse.code == null) {
                    Log.d(
                        "API_CHECK error", "error code: 400"
                    )
                    val errorMsg = resources.getString(R.string.unknown_server_error)
                    throw ApiError(errorMsg, 400)
                } else {
                    Log.d("API_CHECK error", baseResponse.message)
                    throw ApiError(baseResponse.message, baseResponse.code)
                }
            } else {
                return response
            }
        } catch(apiError:ApiError){
            response?.close()
            throw apiError
        }catch (e: Exception) {
            response?.close()
            Log.d(OnErrorInterceptor::class.java.name, e.message.toString())
            Log.d("API_CHECK error", e.message.toString())
            val errorMsg = resources.getString(R.string.unknown_server_error)
            throw ApiError(errorMsg, 400)
        }

    }
}
