/*
 * Robolectric tests for device registration with the notification service and for push-token
 * sending, run against the AppTest mock server. launchMain seeds a signed-in session in the
 * Koin-held prefs and answers the tips, push-token and device-registration calls. It then builds
 * MainActivity and settles. The tests drive sign-in, logout, a missing network, a second main
 * screen and the permission prompt, and check the recorded requests, toasts and the next started
 * activity.
 */
package com.cysazo

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.FirebaseMessaging
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.account.AccountViewModel
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class NotificationServiceTest : AppTest() {
    /**
     * These are getters, so each use reads the current application and the current Koin graph
     * rather than one captured before setup.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = GlobalContext.get().get<BorgertipPrefs>()

    // the auth URL every screen refreshes its token against, as the splash leaves it
    @Before
    fun storedUrls() = AppPrefrences(app).setStringValue("auth_base_url", "https://urm.vendor.example")

    private fun launchMain(): MainActivity {
        prefs.acessToken = "jwt"
        prefs.userLogin = "ann"
        prefs.customerUserId = "u1"
        // Every call the main screen makes on start gets an answer, so none falls through to a
        // 404.
        answer("GetTips", """{"statusKode":0,"tips":[]}""")
        answer("RegisterDeviceToken", """{"statusKode":0}""")
        answer("DeviceRegistration", "\"ok\"")
        // The screen settles after setup, so its start-up requests have gone out before a test
        // inspects them.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    @Test
    fun signInRegistersDeviceAndTellsUser() {
        prefs.configId = "cfg"
        answer("CompleteLogin", """{"accessToken":"jwt"}""")
        answer("IsAnonymous", """{"anonymous":false,"id":"u7"}""")
        answer("DeviceRegistration", "\"ok\"")
        val web = Robolectric.buildActivity(AccountActivity::class.java).setup().get().findViewById<WebView>(R.id.loginWebview)
        // The login page's return to completelogin with a state is simulated by calling the
        // WebViewClient directly; no page loads.
        shadowOf(web).webViewClient.onPageFinished(web, "https://app.auth.portal.example/completelogin?state=s1")
        settle()
        // Only the POST counts. Its JSON body must carry the id from IsAnonymous, u7, not a stored
        // id.
        assertEquals("u7", JSONObject(requested("DeviceRegistration").single { it.method == "POST" }.body.readUtf8()).getString("userIdent"))
        // The expected toast is the two strings joined by a newline.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.device_registration) + "\n" + app.getString(R.string.device_registration_desc)))
    }

    @Test
    fun logOutRemovesDevice() {
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.logout)
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // single fails unless exactly one DELETE was sent. Its body must name the stored customer
        // user id, u1.
        val delete = requested("DeviceRegistration").single { it.method == "DELETE" }
        assertEquals("u1", JSONObject(delete.body.readUtf8()).getString("userIdent"))
        // Once logged out, the app's next started activity is the splash screen.
        assertEquals(SplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun registeringWithoutNetworkTellsUser() {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Called directly, with no screen involved, so the toast is the only visible outcome.
        AccountViewModel.registerDeregisterDeviceWithNotificationLibrary(true, "u1", "https://notifications.example/")
        settle()
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_internet_connection) + "\n" + app.getString(R.string.no_internet_connection_desc)))
    }

    @Test
    fun tipsListSendsNewPushTokenOnce() {
        launchMain()
        // A second MainActivity is built after the first. single() below then proves that the push
        // token was sent only once across both.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val sent = requested("RegisterDeviceToken").single()
        // The expected token is whatever FirebaseMessaging yields in this test environment.
        assertEquals(FirebaseMessaging.getInstance().token.result, JSONObject(sent.body.readUtf8()).getString("deviceToken"))
    }

    @Test
    fun mainAndAccountAskForNotificationPermissionWhileDenied() {
        val main = launchMain()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // While the permission is not granted, both screens request exactly POST_NOTIFICATIONS.
        for (activity in listOf(main, account))
            assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Once the permission is granted, a fresh account screen requests nothing, so
        // lastRequestedPermission stays null.
        assertNull(shadowOf(Robolectric.buildActivity(AccountActivity::class.java).setup().get()).lastRequestedPermission)
    }
}
