/*
 * An OkHttp interceptor that leaves traffic untouched: requests are not rewritten and responses
 * are not inspected.
 */
package dk.evbefen.borgertip.network

import android.content.res.Resources
import okhttp3.Interceptor
import okhttp3.Response

class PassThroughInterceptor(
    val resources: Resources,

    ) : Interceptor {

    /**
     * Passes each request on unchanged and returns the real response.
     */
    override fun intercept(chain: Interceptor.Chain?): Response {
        return chain!!.proceed(chain.request())
    }
}
