/*
 * Declares one GET whose address comes from the url argument, resolved against the base URL when
 * relative. Bundle id, app version and platform travel as headers.
 */
package com.norsalia.network

import com.norsalia.model.AppVersionResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface VersionServiceApi {

    @GET
    fun callAppVersion(
        @Url url: String,
        @Header("x-bundle-id") bundleId: String,
        @Header("x-app-version") appVersion: String,
        @Header("x-platform") platform: String
    ): Call<AppVersionResponse>

}
