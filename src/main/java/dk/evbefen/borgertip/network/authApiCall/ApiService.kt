/*
 * Declares the Retrofit endpoints the app calls for version checks, login, registration, password
 * reset, account deletion, configuration, environment lookup and notifications. Every method takes
 * its full address through @Url, so the caller picks the host on each call and a base URL only
 * applies to relative values. Each method returns an unexecuted Call that the caller must enqueue
 * or execute. Most methods default their headers to a map from BorgertipApp, so Kotlin callers can
 * leave them out, while the version and config calls build their headers with the private helpers
 * at the end.
 */
package dk.evbefen.borgertip.network.authApiCall

import com.google.gson.JsonObject
import dk.obrovex.android.v2pc.dynamic_url.models.DynamicUrl
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.account.model.RegistrationResponse
import dk.evbefen.borgertip.network.model.AnonymousResponse
import dk.evbefen.borgertip.network.model.AppVersionsResponse
import dk.evbefen.borgertip.network.model.AuthLoginResponse
import dk.evbefen.borgertip.network.model.GetConfigResponse
import dk.evbefen.borgertip.network.model.ResendVerifySignUp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * Kotlin evaluates default arguments on each call, so every call that omits headers gets a
     * freshly built map from getHeaderMapForVersion.
     */
    @GET
    fun checkAppVersion(
        @Url url: String,
        @HeaderMap headers: Map<String, String> = getHeaderMapForVersion(),
    ): Call<AppVersionsResponse>

    @POST
    fun login(
        @Url url: String,
        @Body jsonObject: JsonObject,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
    ): Call<AuthLoginResponse>

    @POST
    fun resetPassword(
        @Url url: String,
        @Body jsonObject: JsonObject,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
    ): Call<String>

    @POST
    fun checkJwt(
        @Url url: String,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
        @Body jsonObject: JsonObject,
    ): Call<AuthLoginResponse>


    @DELETE
    fun deleteUserAccount(
        @Url url: String,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithOnlyBearer,
    ): Call<String>

    @DELETE
    fun deleteUserAccountOld(
        @Url url: String,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithOnlyBearer,
    ): Call<String>

    /**
     * This method has no default header: the caller must supply the whole Authorization value,
     * including any scheme prefix such as Bearer.
     */
    @GET
    fun checkAnonymous(
        @Url url: String,
        @Header("Authorization") authorization: String,
    ): Call<AnonymousResponse>

    @POST
    fun register(
        @Url url: String,
        @Body jsonObject: JsonObject,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
    ): Call<RegistrationResponse>

    /**
     * Each header is passed as a separate string instead of a map, and Retrofit encodes state and
     * appends it to the URL as a ?state= query parameter.
     */
    @GET
    fun completeWebLogin(
        @Url url: String,
        @Header("Accept") acceptHeader: String,
        @Header("Content-Type") contentTypeHeader: String,
        @Header("x-product") productHeader: String,
        @Query("state") state: String,
    ): Call<AuthLoginResponse>

    @GET
    fun getConfigId(
        @Url url: String,
        @HeaderMap headers: Map<String, String> = getHeaderForConfigId(),
    ): Call<GetConfigResponse>

    @GET
    fun getEnvironment(
        @Url url: String,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
    ): Call<DynamicUrl>

    @POST
    fun resendEmail(
        @Url url: String,
        @Body request: ResendVerifySignUp,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth,
    ): Call<String>

    @POST
    fun callNotificationApi(
        @Url url: String,
        @Body jsonObject: JsonObject,
        @HeaderMap token: Map<String, String> = BorgertipApp.notificationApiHeaders,
    ): Call<String>

    /**
     * Kotlin allows private interface methods with bodies. Being private, this helper and the next
     * one only supply the default header maps for checkAppVersion and getConfigId.
     */
    private fun getHeaderMapForVersion(): Map<String, String> {

        val headers = HashMap<String, String>()
        // These three headers identify the app build and platform to the version endpoint.
        headers["x-bundle-id"] = "dk.borgertip.ishoj"
        headers["x-app-version"] = "3.2.5"
        headers["x-platform"] = "android"
        return headers
    }

    private fun getHeaderForConfigId(): Map<String, String> {

        val headers = HashMap<String, String>()
        // This method sends only the product name and a token header and none of the shared
        // BorgertipApp headers.
        headers["x-product"] = "BorgerTip"
        headers["token"] = "YOUR_CONFIG_TOKEN"
        return headers
    }
}
