/*
 * Tests where SplashScreen routes: launch registers canned AppVersion, LogonConfiguration and
 * GetAppConfig answers, builds the splash and settles, and the tests then read which activity it
 * started. A fresh install goes to sign-in, a stored session goes to MainActivity and registers
 * the device for notifications, an offered update shows one of two panels and starts nothing, and
 * no network shows a panel whose retry continues once a network is back.
 */
package dk.evbefen.borgertip.splash

import android.net.ConnectivityManager
import android.view.View
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.network.model.GetAppConfigResponse
import dk.evbefen.borgertip.utils.BorgertipPrefs
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashScreenTest : AppTest() {
    /**
     * Logon required, with no links or help; used by launch and stored directly in the
     * stored-session test.
     */
    private val config = """{"statusKode":0,"appConfig":{"name":"Town","version":3,"hasLogonRequired":true,"hasEmployeeCode":false,"externalLinks":[],"help":[]},"userIdentity":[]}"""
    private val prefs get() = GlobalContext.get().get<BorgertipPrefs>()

    /**
     * By default no update is offered, so the splash goes on to routing.
     */
    private fun launch(version: String = """{"update_available":false,"force_update":false}"""): SplashScreen {
        answer("AppVersion", version)
        answer("LogonConfiguration", """{"id":"cfg","customerId":"cust"}""")
        answer("GetAppConfig", config)
        return Robolectric.buildActivity(SplashScreen::class.java).setup().get().also { settle() }
    }

    @Test
    fun freshInstallWithLogonRequiredRoutesToSignIn() {
        val splash = launch()
        assertEquals(AccountActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // the default URLs filled on a fresh install are the ones the app then uses
        assertEquals("urm.vendor.example", requested("LogonConfiguration").single().getHeader(":authority"))
        assertTrue(prefs.imageEndPoint.isNotEmpty() && prefs.fileService.isNotEmpty())
    }

    @Test
    fun storedSessionRoutesToMainAndRegistersDevice() {
        // A stored access token, login and user id make the splash treat the user as signed in.
        prefs.acessToken = "jwt"
        prefs.userLogin = "ann"
        prefs.customerUserId = "u1"
        // the config an earlier start stored is replaced by the new one
        runBlocking { GlobalContext.get().get<AppConfigModel>().storeAppConfig(Gson().fromJson(config, GetAppConfigResponse::class.java)) }
        // The session refresh answers with a new access token.
        answer("authentication", """{"accessToken":"jwt2"}""")
        answer("DeviceRegistration", "\"ok\"")
        val splash = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        val device = requested("DeviceRegistration").single()
        // Method, host and Authorization header are checked in one string, so a mismatch shows all
        // three at once.
        assertEquals("POST notifications.example YOUR_AUTHORIZATION_TOKEN", "${device.method} ${device.getHeader(":authority")} ${device.getHeader("Authorization")}")
        val body = JSONObject(device.body.readUtf8())
        // The body pairs the stored user id with the platform, the current Firebase token and the
        // app's bundle id and name.
        assertEquals(listOf("u1", "Android", FirebaseMessaging.getInstance().token.result, "dk.borgertip.sampletown", "Sample Municipality"),
            listOf("userIdent", "platform", "tokens", "bundleId", "appName").map { body.getString(it) })
    }

    @Test
    fun offeredUpdateShowsNormalPanelAndForcedOneTheForcePanel() {
        // Each pass launches a fresh splash; exactly the matching panel must be visible and no
        // activity may start.
        for ((force, panel) in listOf(false to R.id.rl_update_app_normal, true to R.id.rl_update_app_force)) {
            val splash = launch("""{"update_available":true,"force_update":$force}""")
            assertEquals(listOf(panel), listOf(R.id.rl_update_app_normal, R.id.rl_update_app_force).filter { splash.findViewById<View>(it).visibility == View.VISIBLE })
            assertNull(shadowOf(splash).nextStartedActivity)
        }
    }

    @Test
    fun noNetworkShowsPanelAndRetryGoesOnOnceConnected() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The active network is saved and then cleared, so the splash sees no connection and must
        // not even ask for the app version.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launch()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.rl_no_network).visibility)
        assertTrue(requested("AppVersion").isEmpty())
        // Restoring the saved network before the retry lets the same splash go on to sign-in.
        shadowOf(cm).setActiveNetworkInfo(network)
        splash.findViewById<View>(R.id.bt_try_again).performClick()
        settle()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.rl_no_network).visibility)
        assertEquals(AccountActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
