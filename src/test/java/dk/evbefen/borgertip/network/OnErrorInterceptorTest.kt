/*
 * Runs OnErrorInterceptor alone in an OkHttp client built from Koin's instances and posts an empty
 * JSON object to the mock server. The tests check that an answer with no status code throws
 * ApiError after a single request, and that a 401 for an expired token still returns its
 * connection to the pool. The After method resets BorgertipApp.isLaunchingLogin so a value left by
 * one test does not carry into the next.
 */
package dk.evbefen.borgertip.network

import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.network.interceptor.ApiError
import dk.evbefen.borgertip.network.interceptor.OnErrorInterceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

class OnErrorInterceptorTest : AppTest() {
    /**
     * Built lazily, so Koin is read only once a test runs.
     */
    private val client by lazy {
        val koin = GlobalContext.get()
        OkHttpClient.Builder()
            .addInterceptor(OnErrorInterceptor(koin.get(), koin.get(), koin.get(), RuntimeEnvironment.getApplication(), koin.get(), koin.get(), koin.get()))
            .build()
    }

    private fun post(path: String) = client.newCall(
        Request.Builder().url("https://mobapp.vendor-two.example/$path")
            .post(RequestBody.create(MediaType.get("application/json"), "{}")).build()
    ).execute()

    @After
    fun clearLaunchingLogin() {
        BorgertipApp.isLaunchingLogin = false
    }

    @Test
    fun answerWithoutCodeIsAnErrorAndTheRequestIsSentOnce() {
        answer("RegisterDeviceToken", "{}")
        assertThrows(ApiError::class.java) { post("RegisterDeviceToken") }
        assertEquals(1, requested("RegisterDeviceToken").size)
    }

    @Test
    fun expiredSessionReleasesTheConnection() {
        answer("GetTips", """{"message":"jwt expired"}""", 401)
        assertThrows(ApiError::class.java) { post("GetTips") }
        // One idle connection means the error response was closed and its connection handed back
        // for reuse.
        assertEquals(1, client.connectionPool().idleConnectionCount())
    }
}
