package dk.evbefen.borgertip.dashboard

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
import dk.evbefen.borgertip.network.model.GetAppConfigResponse
import dk.evbefen.borgertip.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DashboardSettingsTest : AppTest() {
    private lateinit var main: MainActivity

    private val settings get() = main.supportFragmentManager.findFragmentByTag("center")!!.childFragmentManager.fragments.single() as DashboardSettings

    private fun pref(title: String, group: PreferenceGroup = settings.preferenceScreen): Preference? = (0 until group.preferenceCount)
        .map { group.getPreference(it) }.firstNotNullOfOrNull { if (it.title == title) it else (it as? PreferenceGroup)?.let { g -> pref(title, g) } }

    @Before
    fun setUp() {
        signIn()
        runBlocking {
            GlobalContext.get().get<AppConfigModel>().storeAppConfig(Gson().fromJson("""{"userIdentity":[],"appConfig":{"name":"Town","version":3,
                "hasEmployeeCode":true,"hasLogonRequired":true,"confirmText":"","externalLinks":[{"name":"About","url":"https://town.example/about"},
                {"name":"Contact","url":"town.example/contact"}],"help":[{"title":"How to","text":"<p>Version {VERSION}</p>"}]}}""", GetAppConfigResponse::class.java))
        }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.c_item_my_page).performClick()
        settle()
    }

    @Test
    fun linksOpenInACustomTabAndHelpInItsScreen() {
        pref("Contact")!!.performClick()
        assertEquals("http://town.example/contact", shadowOf(main).nextStartedActivity.dataString)
        pref("How to")!!.performClick()
        val help = Robolectric.buildActivity(HelpTextActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settle()
        assertEquals("How to", help.title)
        assertEquals("<p>Version 3.2.5(3020500)</p>", shadowOf(help.findViewById<WebView>(R.id.helpWebView)).lastLoadData.data)
    }

    @Test
    fun employeeCodeIsKeptOnlyWhenVerified() {
        val code = settings.findPreference<EditTextPreference>("EMPLOYEE_CODE")!!
        answer("Verify", """{"statusKode":1,"statusTekst":"Ugyldig medarbejderkode"}""")
        code.callChangeListener("0000")
        settle()
        assertEquals("The employee code is not correct.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        answer("Verify", """{"statusKode":0,"statusTekst":"Vej og Park","result":[{"name":"employeeCode","value":"4711"}]}""")
        code.callChangeListener("4711")
        settle()
        assertEquals("4711", code.summary)
        assertEquals(listOf(""""value":"0000"}""", """"value":"4711"}"""), requested("Verify").map { it.body.readUtf8().substringAfterLast(',') })
    }
}
