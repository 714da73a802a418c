/*
 * Tests the environment switcher: ten taps on the account screen's switch button open
 * DynamicUrlActivity, which loads a list from the Environments answer, offers its groups in a
 * spinner, and on Set stores the chosen group's URLs and restarts at the splash screen. setUp
 * seeds the auth base URL in the forms library's preferences and turns on real spinner selection;
 * the After method clears that system property so later tests get Robolectric's default spinner
 * shadow again. The tests check the tap count, that the splash after a switch sends its requests
 * to the chosen hosts, that empty or failed answers leave the screen visible, and that Set with no
 * list starts nothing.
 */
package dk.evbefen.borgertip.dynamic_url

import android.Manifest.permission.POST_NOTIFICATIONS
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DynamicUrlActivityTest : AppTest() {
    /**
     * Resolved from Koin on each access, so it reads the instance the running app holds.
     */
    private val prefs get() = GlobalContext.get().get<BorgertipPrefs>()

    @Before
    fun setUp() {
        // the auth URL every screen refreshes its token against, as the splash leaves it
        AppPrefrences(RuntimeEnvironment.getApplication()).setStringValue("auth_base_url", "https://urm.vendor.example")
        // Robolectric's own spinner shadow reports a choice without selecting it; the real spinner selects as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun spinnerShadowBack() {
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    @Test
    fun tenTapsOnSwitchButtonOpenEnvironments() {
        // Notification permission is granted before the account screen starts, so it begins with
        // the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS)
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val button = account.findViewById<View>(R.id.bt_switch_environment)
        // Nine clicks must start nothing; only the tenth opens the switcher.
        repeat(9) { button.performClick() }
        assertNull(shadowOf(account).nextStartedActivity)
        button.performClick()
        assertEquals(DynamicUrlActivity::class.java.name, shadowOf(account).nextStartedActivity.component?.className)
    }

    @Test
    fun setStoresChosenEnvironmentAndSplashUsesIt() {
        // Two groups, production and test, each with one authentication URL and one server URL;
        // the spinner offers the group names.
        answer("Environments", """[{"description":"P","id":"1","type":"authentication","url":"https://urm.vendor.example","group":"production"},
            {"description":"P","id":"2","type":"server","url":"https://mobapp.mapservice.example/","group":"production"},
            {"description":"T","id":"3","type":"authentication","url":"https://testurm.vendor.example","group":"test"},
            {"description":"T","id":"4","type":"server","url":"https://mobapp.vendor-two.example/","group":"test"}]""")
        val screen = Robolectric.buildActivity(DynamicUrlActivity::class.java).setup().get()
        settle()
        val spinner = screen.findViewById<Spinner>(R.id.categorySpinner)
        // Finds the position whose item is "test" instead of assuming an order; single() throws if
        // that group appears zero or several times, so a repeated group in the spinner fails here.
        spinner.setSelection((0 until spinner.adapter.count).single { spinner.adapter.getItem(it) == "test" })
        settle()
        screen.findViewById<View>(R.id.bt_set_url).performClick()
        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, restart.component?.className)
        // The test group's server URL becomes the file service, and the notification base URL is
        // set to a test host that is not in the list.
        assertEquals(listOf("https://mobapp.vendor-two.example/", "https://testuns.notify.example/"), listOf(prefs.fileService, prefs.notificaitonBaseURL))
        answer("AppVersion", """{"update_available":false,"force_update":false}""")
        // The splash is built from the very intent the switcher started, as a restart would be.
        Robolectric.buildActivity(SplashScreen::class.java, restart).setup()
        settle()
        // The :authority header records each request's host: the version check goes to the test
        // API host, logon configuration to the test authentication URL, and the app config to the
        // test server URL.
        assertEquals(listOf("testappapi.vendor.example", "testurm.vendor.example", "mobapp.vendor-two.example"),
            listOf("AppVersion", "LogonConfiguration", "GetAppConfig").map { requested(it).single().getHeader(":authority") })
    }

    @Test
    fun emptyOrFailedAnswerShowsTheScreenAgain() {
        // A 204 with an empty body stands for an empty environment list; the layout must still be
        // shown.
        answer("Environments", "", 204)
        val empty = Robolectric.buildActivity(DynamicUrlActivity::class.java).setup().get()
        settle()
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.cl_layout).visibility)
        // no connection: the refreshing ends and the reason is shown
        answers["Environments"] = { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) }
        val failed = Robolectric.buildActivity(DynamicUrlActivity::class.java).setup().get()
        settle()
        assertEquals(false to View.VISIBLE, failed.findViewById<SwipeRefreshLayout>(R.id.jobDetailsProgress).isRefreshing to failed.findViewById<View>(R.id.cl_layout).visibility)
        assertTrue(failed.findViewById<TextView>(R.id.snackbar_text).text.isNotEmpty())
    }

    @Test
    fun setWithoutEnvironmentListDoesNothing() {
        // No Environments answer is registered in this test, so there is no list to choose from
        // and Set must not start the splash.
        val screen = Robolectric.buildActivity(DynamicUrlActivity::class.java).setup().get()
        settle()
        screen.findViewById<View>(R.id.bt_set_url).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
