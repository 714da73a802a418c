package dk.evbefen.borgertip.splash

import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.account.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashScreenTest : AppTest() {

    @Test
    fun freshInstallWithLogonRequiredRoutesToSignIn() {
        answer("AppVersion", """{"update_available":false,"force_update":false}""")
        answer("LogonConfiguration", """{"id":"cfg","customerId":"cust"}""")
        answer("GetAppConfig", """{"statusKode":0,"appConfig":{"name":"Town","version":3,"hasLogonRequired":true,"hasEmployeeCode":false,"externalLinks":[],"help":[]},"userIdentity":[]}""")
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        settle()
        assertEquals(AccountActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }
}
