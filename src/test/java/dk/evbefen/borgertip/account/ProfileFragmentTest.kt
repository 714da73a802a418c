/*
 * Tests for the profile view of the account screen. They cover field hints, validation, saving,
 * typeahead and verification, the anonymous upgrade, account deletion, an expired session and the
 * logout paths. Each test seeds fields through profile, or through session and identity, and
 * answers the server calls it expects. It then drives the views, settles, and checks the recorded
 * request bodies, dialog texts, preferences and the next started activity.
 */
package dk.evbefen.borgertip.account

import android.os.Bundle
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.view.PopupAheadEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ProfileFragmentTest : AccountTest() {
    /**
     * A reply that the saving tests use as a successful save. Its statusTekst is the text later
     * shown to the user.
     */
    private val saved = """{"statusKode":0,"statusTekst":"Profile saved","employeeCodeLegal":false}"""

    @Test
    fun editedProfileIsSavedAndConfirmed() {
        val a = profile(item("name", "Bo", mandatory = true), item("zip", "2800", regex = "[0-9]{4}"))
        // A mandatory field's hint gets the suffix (required).
        assertEquals("name (required)", row(a, 0).hint)
        row(a, 0).editText!!.setText("Ann")
        answer("UpdateUserIdentity", saved)
        click(a, R.id.updateProfileButton)
        // The body lists every field in order with its current value, including the unchanged zip.
        assertTrue(requested("UpdateUserIdentity")[0].body.readUtf8().contains("""[{"name":"name","value":"Ann"},{"name":"zip","value":"2800"}]"""))
        // The reply's statusTekst is shown in a dialog.
        assertTrue(dialogText().contains("Profile saved"))
    }

    @Test
    fun formBoundAgainShowsRequiredOnce() {
        session()
        identity(item("name", "Bo", mandatory = true))
        val c = Robolectric.buildActivity(AccountActivity::class.java).setup().also { settle() }
        // Reloading now fails with a 500, so after recreation the row must keep the state bound
        // earlier without doubling the suffix.
        answer("GetUserIdentity", "", 500)
        c.recreate()
        settle()
        assertEquals("name (required)", row(c.get(), 0).hint)
    }

    @Test
    fun emptyRequiredOrFailingRegexShowsErrorsAndSendsNothing() {
        val a = profile(item("name", "Bo", mandatory = true), item("zip", "2800", regex = "[0-9]{4}"))
        row(a, 0).editText!!.setText("")
        row(a, 1).editText!!.setText("12")
        click(a, R.id.updateProfileButton)
        // An empty mandatory field shows required, a value failing the regex shows the field's
        // errorText, and no save request goes out.
        assertEquals("required", row(a, 0).error)
        assertEquals("Wrong zip", row(a, 1).error)
        assertTrue(requested("UpdateUserIdentity").isEmpty())
    }

    @Test
    fun typeaheadFieldShowsServerSuggestions() {
        val a = profile(item("city", typeahead = true))
        answer("Typeahead", """{"statusKode":0,"match":["Holte","Hornbæk"]}""")
        val edit = row(a, 0).editText as PopupAheadEditText
        // The field is focused before text is typed. The request carries the field name and the
        // typed text.
        edit.requestFocus()
        edit.setText("Ho")
        settle()
        assertTrue(requested("Typeahead")[0].body.readUtf8().contains(""""name":"city","appID":"YOUR_TYPEAHEAD_ACCESS_TOKEN","value":"Ho""""))
        assertTrue(edit.popup!!.isShowing)
        // The match array becomes popup items, in the same order.
        assertEquals(listOf("Holte", "Hornbæk"), edit.adapter.currentItems.map { it.displayText })
    }

    @Test
    fun verifiedFieldFillsRelatedFieldOrShowsServerError() {
        val a = profile(item("code", verify = true), item("department"))
        answer("Verify", """{"statusKode":0,"statusTekst":"OK","result":[{"name":"code","value":"X1"},{"name":"department","value":"Roads"}]}""")
        row(a, 0).editText!!.setText("X1")
        settle()
        // The result of the verified reply fills the other field by its name.
        assertEquals("Roads", row(a, 1).editText!!.text.toString())
        // The code written back is the verified one: it is not sent again
        assertEquals(1, requested("Verify").size)
        answer("Verify", """{"statusKode":1,"statusTekst":"Unknown code"}""")
        row(a, 0).editText!!.setText("X2")
        settle()
        // A nonzero statusKode puts the statusTekst on the verified field as its error.
        assertEquals("Unknown code", row(a, 0).error)
    }

    @Test
    fun anonymousUpgradeLogsOutAfterConfirmation() {
        val a = profile(item("email", mandatory = true), anonymous = true)
        // An anonymous session turns the screen into an upgrade form with its own title and button
        // text.
        assertEquals(a.getString(R.string.logged_account_upgradetitle), a.title)
        assertEquals(a.getString(R.string.logged_account_upgrade), a.findViewById<android.widget.Button>(R.id.updateProfileButton).text)
        row(a, 0).editText!!.setText("new@b.dk")
        answer("UpdateUserIdentity", saved)
        click(a, R.id.updateProfileButton)
        // After the save the user is told to log in again, and confirming leads to the splash.
        assertTrue(dialogText().contains(a.getString(R.string.upgrade_profile_anonymouse)))
        clickDialog()
        assertEquals(SplashScreen::class.java.name, started(a))
    }

    @Test
    fun alreadyPresentAnswerShowsServerTextAndKeepsSession() {
        val a = profile(item("email", mandatory = true), anonymous = true)
        row(a, 0).editText!!.setText("old@b.dk")
        answer("UpdateUserIdentity", """{"statusKode":1208,"statusTekst":"old@b.dk er allerede tilstede. Venligst log ud og login med email"}""")
        click(a, R.id.updateProfileButton)
        // This reply's text is shown on the screen, the anonymous flag stays Yes, and no activity
        // starts.
        assertTrue(shadowOf(a.window.decorView).innerText().contains("old@b.dk er allerede tilstede"))
        assertEquals("Yes", prefs.isAnonymousUser)
        assertEquals(null, started(a))
    }

    @Test
    fun deletedAccountLogsOutAfterDelay() {
        val a = profile(item("name", "Bo"))
        answer("DeleteAccount", "Account deleted")
        click(a, R.id.btnDeleteAccount)
        // The quiet window is longer, 2500 ms, so that the logout that follows the deletion after
        // a delay is reached.
        settle(quietMillis = 2500)
        // The DELETE carries the stored token as a Bearer header, and the /Users/ prefix picks out
        // this one call.
        assertEquals("Bearer tok", requested("/Users/DeleteAccount").single { it.method == "DELETE" }.getHeader("Authorization"))
        assertEquals("", prefs.acessToken)
        assertEquals(SplashScreen::class.java.name, started(a))
    }

    @Test
    fun expiredSessionAsksToSignInAgain() {
        // The 401 is answered before the screen is built, because profile with no items answers
        // nothing itself.
        answer("GetUserIdentity", """{"message":"jwt expired"}""", 401)
        val a = profile()
        assertTrue(dialogText().contains(a.getString(R.string.jwt_expire_message)))
        clickDialog()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, next.component?.className)
        // The splash is started with IS_JWT_FAILED set to true.
        assertTrue(next.getBooleanExtra("IS_JWT_FAILED", false))
    }

    @Test
    fun mainMenuLogoutClearsSessionAndUnregisters() {
        session()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        shadowOf(main).clickMenuItem(R.id.logout)
        settle()
        assertTrue(dialogText().contains(main.getString(R.string.logout_dialog_message)))
        clickDialog()
        // Confirming the logout clears both the token and the login.
        assertEquals("" to "", prefs.acessToken to prefs.userLogin)
        // The DELETE body names the stored customer user id.
        assertTrue(requested("DeviceRegistration").single { it.method == "DELETE" }.body.readUtf8().contains("u1"))
        assertEquals(SplashScreen::class.java.name, started(main))
    }

    @Test
    fun logoutDialogRestoredAfterProcessDeathCloses() {
        session()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
        shadowOf(c.get()).clickMenuItem(R.id.logout)
        settle()
        // State is saved the way it is before the process is killed: pause, stop, then save.
        val state = Bundle().also { c.pause().stop().saveInstanceState(it) }
        // A new activity built from that bundle stands for the restarted process.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        settle()
        // No LogoutDialog fragment may remain after the restore.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("LogoutDialog"))
    }

    @Test
    fun anonymousProfileLogoutWarnsFirst() {
        val a = profile(item("email"), anonymous = true)
        shadowOf(a).clickMenuItem(R.id.logout)
        settle()
        // For an anonymous user the logout warns first, because the anonymous account is left
        // behind.
        assertTrue(dialogText().contains(a.getString(R.string.anonymous_logout_message)))
        clickDialog()
        // Confirming the logout clears the anonymous flag.
        assertEquals("", prefs.isAnonymousUser)
        assertEquals(SplashScreen::class.java.name, started(a))
    }
}
