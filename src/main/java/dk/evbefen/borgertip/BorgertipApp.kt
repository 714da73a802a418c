/*
 * Sets up the application process. At start it hands itself to the forms library's context
 * holders, keeps itself as the shared instance, starts Koin with the app's four modules and
 * registers a receiver for upload-completed broadcasts that only this app can send. The companion
 * exposes request header maps built from the access token in the prefs, a JWT decoder and lookups
 * forwarded to the forms fragment.
 */
package dk.evbefen.borgertip

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.util.Base64

import androidx.core.content.ContextCompat

import dk.evbefen.borgertip.di.appModule
import dk.evbefen.borgertip.di.fragmentCreatorModule
import dk.evbefen.borgertip.di.launcherModule
import dk.evbefen.borgertip.di.viewModelModule
import dk.evbefen.borgertip.form.UploadCompletedBroadcast
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.FormContextProvider
import dk.evbefen.obrovex.android.forms.FormFragment

import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.startKoin

class BorgertipApp : Application(), KoinComponent {

    override fun onCreate() {
        super.onCreate()
        FormContextProvider.appContext = this
        FormContextProvider.outsideContext = this
        // The forms' preference helpers (used by the tip list too) read through this context.
        FormFragment.mContext = this
        instance = this
        // Koin has to be running before the receiver below is built, because its four constructor
        // arguments come from get().
        startKoin {
            androidContext(this@BorgertipApp)
            modules(appModule, launcherModule, fragmentCreatorModule, viewModelModule)
        }
        // The forms' UploadService announces each uploaded form; the receiver then submits the tip.
        ContextCompat.registerReceiver(
            this, UploadCompletedBroadcast(get(), get(), get(), get()),
            IntentFilter("onUploadCompleted"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    companion object {
        lateinit var instance: BorgertipApp

        var systemContext: Context? = null
        var isLaunchingLogin = false

        /**
         * Read from the Koin-provided prefs on each access, so onCreate must already have set
         * instance and started Koin; a token saved at login appears in the next header map built.
         */
        private val acessToken get() = instance.get<BorgertipPrefs>().acessToken

        // Built anew on every read: each carries the current token, and callers may change their copy.
        val headersWithoutAuth: Map<String, String> get() = hashMapOf("x-product" to "BorgerTip")
        val headers: Map<String, String> get() = headersWithoutAuth + ("Authorization" to "Bearer $acessToken")
        val headersWithOnlyBearer: Map<String, String> get() = hashMapOf("Authorization" to "Bearer $acessToken")
        /**
         * Uses the build-time token exactly as it is, with no Bearer prefix and no x-product
         * header.
         */
        val notificationApiHeaders: Map<String, String> get() = hashMapOf("Authorization" to BuildConfig.STATIC_AUTHORIZATION_TOKEN)

        // The decoded header and payload of a JWT, one JSON object per line.
        fun extractJwt(jwt: String): String =
            jwt.split(".").take(2).joinToString("\n") { String(Base64.decode(it, Base64.URL_SAFE)) }

        fun getSearchableDetails(key: String) = FormFragment.getSearchableDetails(key)

        fun getIsTypeahead(key: String) = FormFragment.getIsTypeahead(key)

        fun getSearchText(key: String) = FormFragment.getSearchText(key)
    }
}
