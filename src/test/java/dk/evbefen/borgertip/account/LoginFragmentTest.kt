/*
 * Tests for the sign-in flow. The private signIn answers the app version, logon configuration and
 * app config calls and starts from the splash. It builds AccountActivity from the splash's intent
 * and checks that the WebView loaded the login page with the configuration id. It then fakes the
 * page's return to completelogin, so the app completes the login and asks whether the user is
 * anonymous. The tests check where the user lands: the main screen, an anonymous confirmation, or
 * the profile when a required field is empty.
 */
package dk.evbefen.borgertip.account

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.splash.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginFragmentTest : AccountTest() {

    /** From the launcher to the sign-in page; the page's return to completelogin carries the state. */
    private fun signIn(anonymous: Boolean): AccountActivity {
        answer("AppVersion", """{"update_available":false,"force_update":false}""")
        // The id cfg comes back as the configuration query parameter of the login URL checked
        // below.
        answer("LogonConfiguration", """{"id":"cfg","customerId":"cust"}""")
        answer("GetAppConfig", """{"statusKode":0,"appConfig":{"name":"Town","version":3,"hasLogonRequired":true,"hasEmployeeCode":false,"externalLinks":[],"help":[]},"userIdentity":[]}""")
        answer("CompleteLogin", """{"accessToken":"tok"}""")
        answer("IsAnonymous", """{"anonymous":$anonymous,"id":"u1"}""")
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        settle()
        // The account screen is built from the very intent the splash started, as in the real
        // flow.
        val account = Robolectric.buildActivity(AccountActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle()
        val web = account.findViewById<WebView>(R.id.loginWebview)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/login?returnUrl=https://app.auth.portal.example/completelogin&configuration=cfg"))
        // The state in this URL is passed on to CompleteLogin, where it appears as ?state=abc.
        web.webViewClient.onPageFinished(web, "https://app.auth.portal.example/completelogin?state=abc")
        settle()
        return account
    }

    @Test
    fun webSignInOpensMainScreen() {
        identity(item("email", "a@b.dk", mandatory = true))
        val account = signIn(anonymous = false)
        assertEquals("/CompleteLogin?state=abc", requested("CompleteLogin")[0].path)
        // userLogin is taken from the identity's email field.
        assertEquals("a@b.dk", prefs.userLogin)
        assertEquals(MainActivity::class.java.name, started(account))
    }

    @Test
    fun anonymousIdentityIsConfirmedFirst() {
        identity()
        val account = signIn(anonymous = true)
        assertTrue(dialogText().contains(account.getString(R.string.anonymous_message)))
        assertTrue(requested("GetUserIdentity").isEmpty())
        // Until the user confirms, no identity is fetched and no device is registered.
        assertTrue(requested("DeviceRegistration").isEmpty())
        clickDialog()
        assertEquals("Yes", prefs.isAnonymousUser)
        // Confirming registers the device exactly once.
        assertEquals(1, requested("DeviceRegistration").count { it.method == "POST" })
        assertEquals(MainActivity::class.java.name, started(account))
    }

    @Test
    fun resetDialogRecreatedWithScreenStillSends() {
        // The session is seeded, but its login is emptied as for a signed-out user.
        session().userLogin = ""
        val c = Robolectric.buildActivity(AccountActivity::class.java).setup().also { settle() }
        c.get().findViewById<View>(R.id.forgotPassword).performClick()
        settle()
        // Recreation must restore the reset dialog under the tag ResetPassDialog, and the dialog
        // must still send the request.
        c.recreate()
        settle()
        val dialog = c.get().supportFragmentManager.findFragmentByTag("ResetPassDialog") as ResetPasswordDialog
        dialog.requireView().findViewById<EditText>(R.id.resetPasswordEmail).setText("a@b.dk")
        dialog.requireView().findViewById<View>(R.id.resetPasswordButton).performClick()
        settle()
        assertTrue(requested("SendPasswordResetEmail").isNotEmpty())
    }

    @Test
    fun emptyRequiredFieldOpensProfileBeforeMainScreen() {
        identity(item("email", "a@b.dk"), item("name", mandatory = true))
        val account = signIn(anonymous = false)
        assertEquals("Yes", prefs.userFormRequire)
        // An empty mandatory field sets userFormRequire to Yes and keeps the user on the profile,
        // so nothing is started.
        assertEquals(null, started(account))
        row(account, 1).editText!!.setText("Ann")
        answer("UpdateUserIdentity", """{"statusKode":0,"statusTekst":"Saved","employeeCodeLegal":false}""")
        click(account, R.id.updateProfileButton)
        // Only the edited field's entry is checked in the sent body.
        assertTrue(requested("UpdateUserIdentity")[0].body.readUtf8().contains("""{"name":"name","value":"Ann"}"""))
        // Saving clears the flag, and only then does the main screen open.
        assertEquals("", prefs.userFormRequire)
        assertEquals(MainActivity::class.java.name, started(account))
    }
}
