/*
 * Fetches the app's version status with one GET and hands the caller an AppVersionResponse whose
 * isSuccess says whether the exchange worked. Every outcome, failures included, reaches the
 * callback exactly once through sendCallback, which sets isSuccess before invoking it.
 */
package com.norsalia

import com.norsalia.model.AppVersionResponse
import com.norsalia.network.VersionServiceApi
import com.norsalia.utils.Utility
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val TAG = "AppVersionService"

class VersionService {

    private val api: VersionServiceApi

    init {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // BODY level logs every request and reply, including the bundle id and version
            // headers, on all builds.
            level = HttpLoggingInterceptor.Level.BODY
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .build()
        // Utility.BASE_URL is read only here, so changing it affects only services constructed
        // afterwards.
        api = Retrofit.Builder()
            .baseUrl(Utility.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(VersionServiceApi::class.java)
    }

    fun callAppVersionAPI(baseUrl: String,
                          bundleId: String,
                          versionName: String,
                          platform: String,
                          responseCallback: (AppVersionResponse) -> Unit) {
        api.callAppVersion(baseUrl + "AppVersion", bundleId, versionName, platform).enqueue(object : Callback<AppVersionResponse> {
            override fun onResponse(call: Call<AppVersionResponse>, response: Response<AppVersionResponse>) {
                // A 2xx reply with an empty body becomes force_update false and update_available
                // false, so the caller sees "no update". A non-2xx status or a transport failure
                // gives all flags false, including isSuccess.
                if (response.isSuccessful) {
                    response.body()?.let {
                        sendCallback(true, responseCallback, it)
                    } ?: sendCallback(true, responseCallback, AppVersionResponse(false, true, false))
                } else {
                    sendCallback(false, responseCallback, AppVersionResponse(false, false, false))
                }
            }

            override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {
                sendCallback(false, responseCallback, AppVersionResponse(false, false, false))
            }
        })
    }

    private fun sendCallback(
        isSuccess: Boolean,
        responseCallback: (AppVersionResponse) -> Unit,
        appVersionResponse: AppVersionResponse
    ) {
        // Overwrites any isSuccess Gson parsed from the body, so the flag always reflects the HTTP
        // outcome.
        appVersionResponse.isSuccess = isSuccess
        responseCallback(appVersionResponse)
    }
}
