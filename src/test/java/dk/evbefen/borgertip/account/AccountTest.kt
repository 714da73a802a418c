/*
 * Shared setup for the account screen tests. MainThreadCallbacks shadows Retrofit's platform so
 * that callbacks are posted to the main looper, which settle then runs. AccountTest enables that
 * shadow and builds the server's identity JSON. It also seeds a session in the Koin prefs and
 * offers lookups for profile rows, dialogs and the next started activity. A test usually calls
 * profile, or session and identity, before building a screen.
 */
package dk.evbefen.borgertip.account

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import dk.evbefen.borgertip.AppTest
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executor

/** Test host: on a device Retrofit answers its callbacks on the main thread; under the JVM it would use OkHttp's threads. */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
class MainThreadCallbacks {
    /**
     * Each callback becomes a main-looper message, so it runs only when a test idles the paused
     * looper.
     */
    @Implementation
    fun defaultCallbackExecutor(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}

/** The account screens against the MockWebServer. */
@Config(shadows = [MainThreadCallbacks::class], instrumentedPackages = ["retrofit2"])
abstract class AccountTest : AppTest() {
    val prefs get() = GlobalContext.get().get<BorgertipPrefs>()

    /**
     * Builds one identity field as JSON text, with values pasted in unescaped. With a regex set,
     * for example zip with [0-9]{4}, it adds an errorText of Wrong zip.
     */
    fun item(name: String, value: String = "", mandatory: Boolean = false, regex: String? = null, typeahead: Boolean = false, verify: Boolean = false) =
        """{"name":"$name","displayName":"$name","value":"$value","type":"text","mandatory":$mandatory,"typeaheadSupported":$typeahead,"verificationRequired":$verify""" +
            (regex?.let { ""","regex":{"regex":"$it","errorText":"Wrong $name"}""" } ?: "") + "}"

    /**
     * Answers GetUserIdentity with the fields as a JSON array. Passing no fields gives an empty
     * array.
     */
    fun identity(vararg items: String) = answer("GetUserIdentity", """{"statusKode":0,"userIdentity":[${items.joinToString()}]}""")

    /** A session as sign-in leaves it. */
    fun session(anonymous: Boolean = false) = prefs.apply {
        // Anonymous sessions are marked with Yes, other sessions with an empty string.
        acessToken = "tok"; userLogin = "a@b.dk"; customerUserId = "u1"; isAnonymousUser = if (anonymous) "Yes" else ""
        endPoint = "https://mobapp.mapservice.example/"; authBaseUrl = "https://urm.vendor.example"
        // The auth base URL is also stored in AppPrefrences, under auth_base_url.
        AppPrefrences(RuntimeEnvironment.getApplication()).setStringValue("auth_base_url", authBaseUrl)
    }

    /** The account screen of a session shows the profile, with [items] as the server's identity fields. */
    fun profile(vararg items: String, anonymous: Boolean = false): AccountActivity {
        session(anonymous)
        // With no items, whatever the test already answered for GetUserIdentity stands, or else
        // the call gets a 404.
        if (items.isNotEmpty()) identity(*items)
        // Settles so that the identity fields are loaded before the test reads any rows.
        return Robolectric.buildActivity(AccountActivity::class.java).setup().get().also { settle() }
    }

    /**
     * Rows are TextInputLayouts in the server's order, with the first field at index 0.
     */
    fun row(a: Activity, i: Int) = a.findViewById<android.view.ViewGroup>(R.id.profileItems).getChildAt(i) as TextInputLayout
    fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); settle() }
    /**
     * innerText gathers the text of the dialog's whole window, so both the title and the message
     * can be matched with contains.
     */
    fun dialogText() = shadowOf(ShadowDialog.getLatestDialog().window!!.decorView).innerText()
    /**
     * android.R.id.button1 is the dialog's positive button.
     */
    fun clickDialog() { ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick(); settle() }
    /**
     * Null when the activity started nothing. Reading the intent also consumes it.
     */
    fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
}
