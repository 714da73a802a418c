/*
 * Drives the dashboard settings screen inside MainActivity under Robolectric. setUp signs in,
 * stores an app config whose help text holds a {VERSION} placeholder plus a % and a #, launches
 * the activity and taps the my-page tab so the settings fragment exists. The helpers find
 * preferences by title through nested groups, replace the stored config, and open the help screen
 * from the intent the settings screen last started. The tests check link and help clicks, a
 * recreated screen after the config changes, the progress indicator when no config is stored, and
 * the employee-code check against canned Verify answers, whose recorded request bodies are
 * compared in order.
 */
package dk.evbefen.borgertip.dashboard

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.google.gson.Gson
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.db.AppConfigModel
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.network.model.GetAppConfigResponse
import dk.evbefen.borgertip.signIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class DashboardSettingsTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    /**
     * Walks from the fragment tagged "center" to its child fragment manager, which must hold
     * exactly one fragment; single() throws if there is none or more than one, so each access
     * needs setUp's click and settle to have run first.
     */
    private val settings get() = main.supportFragmentManager.findFragmentByTag("center")!!.childFragmentManager.fragments.single() as DashboardSettings

    /**
     * Depth-first search by title: a child is returned if its title matches, otherwise any nested
     * group is searched with this same function, and the first hit wins; null comes back when
     * nothing anywhere has that title. Example: "How to" sits inside the "Help" group, so it is
     * found on the recursive call for that group.
     */
    private fun pref(title: String, group: PreferenceGroup = settings.preferenceScreen): Preference? = (0 until group.preferenceCount)
        .map { group.getPreference(it) }.firstNotNullOfOrNull { if (it.title == title) it else (it as? PreferenceGroup)?.let { g -> pref(title, g) } }

    /**
     * Parses a fixed config JSON with Gson and stores it through AppConfigModel, blocking until
     * done; only the help text varies. The text is put into the JSON raw, so it must not hold a
     * quote or backslash. The second link's URL has no scheme, which the first test relies on.
     */
    private fun store(help: String) = runBlocking {
        GlobalContext.get().get<AppConfigModel>().storeAppConfig(Gson().fromJson("""{"userIdentity":[],"appConfig":{"name":"Town","version":3,
            "hasEmployeeCode":true,"hasLogonRequired":true,"confirmText":"","externalLinks":[{"name":"About","url":"https://town.example/about"},
            {"name":"Contact","url":"town.example/contact"}],"help":[{"title":"How to","text":"$help"}]}}""", GetAppConfigResponse::class.java))
    }

    /**
     * Builds HelpTextActivity from the intent the settings screen last started, then pairs its
     * title with the data last loaded into the help web view. Prefixing "data:text/html," and
     * parsing with Uri decodes percent escapes, and an unescaped # would end the scheme-specific
     * part there, so the assertions see the page as the web view would read it.
     */
    private fun openHelp() = Robolectric.buildActivity(HelpTextActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        .also { settle() }.let { it.title to Uri.parse("data:text/html," + shadowOf(it.findViewById<WebView>(R.id.helpWebView)).lastLoadData.data) }

    @Before
    fun setUp() {
        // Sign-in and the stored config come before the activity is built, so it starts with a
        // session and a config already present; the my-page click then brings in the settings
        // fragment.
        signIn()
        store("<p>Version {VERSION}: 100% #1</p>")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.findViewById<View>(R.id.c_item_my_page).performClick()
        settle()
    }

    @Test
    fun linksOpenInACustomTabAndHelpInItsScreen() {
        pref("Contact")!!.performClick()
        assertEquals("http://town.example/contact", shadowOf(main).nextStartedActivity.dataString)
        pref("How to")!!.performClick()
        // the web view reads the page as a data URL, where a bare % or # garbles or cuts it
        val (title, page) = openHelp()
        // The title comes from the help entry, and {VERSION} is replaced by the app's version
        // while the % and # come through whole.
        assertEquals("How to" to "text/html,<p>Version 3.2.5(3020500): 100% #1</p>", title to page.schemeSpecificPart)
    }

    @Test
    fun recreatedScreenListsEachEntryOnceAndShowsTheNewHelpText() {
        // The new config is stored before recreate, so the rebuilt screen must show it and not the
        // help text from setUp.
        store("<p>Changed</p>")
        controller.recreate()
        settle()
        val screen = settings.preferenceScreen
        // Each group must appear once with its own entry count: two links, one help entry and one
        // special action; entries added again on recreate would show as repeated groups or larger
        // counts.
        assertEquals(listOf("Links" to 2, "Help" to 1, "Special actions" to 1),
            (0 until screen.preferenceCount).map { (screen.getPreference(it) as PreferenceGroup).let { g -> "${g.title}" to g.preferenceCount } })
        pref("How to")!!.performClick()
        assertEquals("text/html,<p>Changed</p>", openHelp().second.schemeSpecificPart)
    }

    @Test
    fun progressEndsWithoutAStoredConfig() {
        // Clears the stored config on the IO dispatcher, then builds a new activity that starts
        // with none; its progress indicator must still end GONE.
        runBlocking(Dispatchers.IO) { GlobalContext.get().get<AppConfigDao>().clearConfigs() }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val progress = main.supportFragmentManager.findFragmentByTag("center")!!.requireView().findViewById<View>(R.id.progressIndicator)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun employeeCodeIsKeptOnlyWhenVerified() {
        val code = settings.findPreference<EditTextPreference>("EMPLOYEE_CODE")!!
        // A nonzero status must bring up the dialog with the app's own message rather than the
        // server's status text.
        answer("Verify", """{"statusKode":1,"statusTekst":"Ugyldig medarbejderkode"}""")
        code.callChangeListener("0000")
        settle()
        assertEquals("The employee code is not correct.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // A zero status with a result accepts the code, and the preference summary then shows it.
        answer("Verify", """{"statusKode":0,"statusTekst":"Vej og Park","result":[{"name":"employeeCode","value":"4711"}]}""")
        code.callChangeListener("4711")
        settle()
        assertEquals("4711", code.summary)
        // Both codes were sent to Verify in order; the body text after its last comma holds the
        // value field, so only that part is compared.
        assertEquals(listOf(""""value":"0000"}""", """"value":"4711"}"""), requested("Verify").map { it.body.readUtf8().substringAfterLast(',') })
    }
}
