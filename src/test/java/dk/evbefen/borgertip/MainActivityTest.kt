/*
 * Tests for the main screen: its tab bar, the account header, recreation, and the token refresh on
 * resume. The top-level helpers are shared with other tests. They write a signed-in state straight
 * into preferences, collect the shown texts of a view tree, and fire a SwipeRefreshLayout's
 * refresh listener. Each test signs in first, builds MainActivity, and checks titles, the visible
 * fragments by tag, and the next started activity.
 */
package dk.evbefen.borgertip

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The state a sign-in leaves behind, for the screens behind the splash. */
fun signIn(login: String = "anna@example.dk", anonymous: String = "") = RuntimeEnvironment.getApplication().let { app ->
    AppPrefrences(app).setStringValue("auth_base_url", "https://urm.vendor.example")
    // Writes to the preferences file named borgertip_prefs in private mode, through a new
    // BorgertipPrefs rather than the Koin instance.
    BorgertipPrefs(app.getSharedPreferences("borgertip_prefs", 0)).apply {
        // An empty anonymous flag means a normal account. Tests pass Yes for an anonymous one.
        endPoint = "https://mobapp.mapservice.example/"; acessToken = "token"; userLogin = login; isAnonymousUser = anonymous
    }
}

fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    // Unlike AppStart's texts, blank texts are kept here, so an empty TextView contributes an
    // empty string.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOfNotNull((view as? TextView)?.text?.toString())
}

/**
 * Reads the private mListener field by reflection and calls it, as a user's pull would, without
 * any touch gesture.
 */
fun pullToRefresh(layout: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

class MainActivityTest : AppTest() {

    @Test
    fun tabsSwitchAndPlusOpensTheForm() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The header shows the stored login and a prompt to open the profile.
        assertEquals(listOf("anna@example.dk", "Tap to see your profile"), texts(main.findViewById(R.id.accountContainer)))
        main.findViewById<View>(R.id.c_item_my_page).performClick()
        // A pair lets one assertEquals check the title and the hidden create button together.
        assertEquals("My page" to View.GONE, main.title to main.findViewById<View>(R.id.fab_create_tips).visibility)
        // The three tabs are fragments tagged left, center and right.
        assertTrue(main.supportFragmentManager.findFragmentByTag("center")!!.isVisible)
        main.findViewById<View>(R.id.c_item_profile).performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("right")!!.isVisible)
        main.findViewById<View>(R.id.c_item_tips).performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("left")!!.isVisible)
        main.findViewById<View>(R.id.formAction).performClick()
        // settle lets the start of FormActivity be recorded before it is read.
        settle()
        assertEquals(FormActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun recreatedScreenKeepsOneSetOfTabs() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.c_item_my_page).performClick()
        val main = controller.recreate().get()
        // After recreation only the left tab is shown, even though the center tab was selected
        // before.
        assertEquals(listOf("left"), main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.tag })
        main.findViewById<View>(R.id.c_item_my_page).performClick()
        assertEquals(listOf("center"), main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.tag })
        // Exactly three fragments exist, so recreation added no second set.
        assertEquals(3, main.supportFragmentManager.fragments.size)
    }

    @Test
    fun headerShowsGuestAndAnonymousTexts() {
        signIn(login = "")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("Guest", "Tap to log in or create an account"), texts(main.get().findViewById(R.id.accountContainer)))
        signIn(anonymous = "Yes")
        // The anonymous flag is read again on resume, so pausing and resuming picks up the change.
        assertEquals("Create an account", main.pause().resume().get().findViewById<TextView>(R.id.accountSubTitle).text.toString())
    }

    @Test
    fun resumeStoresTheRefreshedTokenAndAnExpiredSessionRestartsAtTheSplash() {
        val prefs = signIn()
        answer("authentication", """{"accessToken":"fresh"}""")
        // The token refresh succeeds, but the tips call then fails with a 401 and a jwt expired
        // message.
        answer("GetTips", """{"message":"jwt expired"}""", 401)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // The fresh token lands in both stores: BorgertipPrefs, and AppPrefrences under auth_toke.
        assertEquals("fresh" to "fresh", prefs.acessToken to AppPrefrences(RuntimeEnvironment.getApplication()).getStringValue("auth_toke"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val restart = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The restart goes to the splash with IS_JWT_FAILED set to true.
        assertEquals(SplashScreen::class.java.name to true, restart.component?.className to restart.getBooleanExtra("IS_JWT_FAILED", false))
    }

    /** A restarted process starts with the flag cleared. */
    @After
    fun clearLaunchingLogin() {
        // The flag is held on the class, not on an activity, so it outlives a test within the same
        // JVM unless it is reset.
        BorgertipApp.isLaunchingLogin = false
    }
}
