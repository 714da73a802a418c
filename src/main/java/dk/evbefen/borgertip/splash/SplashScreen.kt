/*
 * Decides where the app goes at launch. It fills missing service endpoints into two preference
 * stores and checks the network. It then asks a version service whether an update exists, and lets
 * SplashViewModel validate the session and configuration before routing to the main screen or to
 * authentication. onCreate only wires LiveData observers; onResume and the try-again button start
 * the flow with manageAppVersion. An offered update shows a normal or forced update panel in place
 * of continuing. The view model's events, together with the login fields in BorgertipPrefs, pick
 * the screen that follows.
 */
package dk.evbefen.borgertip.splash

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.norsalia.VersionService

import dk.evbefen.borgertip.BaseBorgertipActivity
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.info.InfoActivity
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

private const val TAG = "SplashScreen"

class SplashScreen : BaseBorgertipActivity() {
    private val vm: SplashViewModel by viewModel()
    private val prefs: BorgertipPrefs by inject()
    /**
     * Lazy because the store takes the activity as its context; its first use is checkAllUrls in
     * onCreate.
     */
    val formPrefrence: AppPrefrences by lazy { AppPrefrences(this) }
    /**
     * Created in onCreate; the safe call in manageAppVersion skips the version request while it is
     * null.
     */
    private var appVersionService: VersionService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appVersionService = VersionService()
        window.statusBarColor = Color.WHITE
        setContentView(R.layout.activity_splash)
        try {
            val bundle = intent.extras
            // With no extras at all the !! throws and the empty catch skips the reset; with extras
            // but no such key, getBoolean gives false.
            val isFailed = bundle?.getBoolean("IS_JWT_FAILED")!!
            if (isFailed){
                // A failed-JWT launch wipes every stored credential, including the device token
                // and the generic token, which the expired-session path below leaves in place.
                BorgertipApp.isLaunchingLogin = false
                prefs.userLogin = ""
                prefs.userFormRequire = ""
                prefs.acessToken = ""
                prefs.userId = ""
                prefs.isAnonymousUser = ""
                prefs.deviceToken=""
                prefs.token = ""
            }
        }catch (e : Exception){

        }

        // Runs before onResume so that the endpoints read later by the version check and the view
        // model are already filled.
        checkAllUrls()
        findViewById<TextView>(R.id.version).text = "3.2.5(3020500)"

        setUpInAppUpdate()

        // Retrying repeats only the version step; vm.getConfigId is called from onResume, not
        // here.
        findViewById<TextView>(R.id.bt_try_again).setOnClickListener {
            if (isNetworkConnected()) {
                findViewById<ConstraintLayout>(R.id.rl_no_network).visibility = View.GONE
                manageAppVersion()
            } else findViewById<ConstraintLayout>(R.id.rl_no_network).visibility = View.VISIBLE
        }


        // Any non-null validation result moves on to the configuration check, whose outcome
        // arrives through onFinished.
        vm.onJWTValidation.observe(this) {
            it?.let {
                vm.checkConfiguration()
            }
        }

        // true shows only the forced panel, which has no cancel button; false shows the normal
        // panel, whose cancel continues the flow. The value is posted only by manageAppVersion
        // when an update is available.
        vm.autoIsForceUpdate.observe(this) {
            it?.let {
                if (it) {
                    findViewById<RelativeLayout>(R.id.rl_update_app_normal).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rl_update_app_force).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_update_app_normal).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.rl_update_app_force).visibility = View.GONE
                }
            }
        }


        vm.onJWTValidationError.observe(this) {
            // Only content not yet handled is acted on; anything else is ignored.
            it.getContentIfNotHandled()?.let { msg ->
                if(msg == "jwt expired"){
                    // Expired session: clear the stored login and go back to authentication
                    GlobalScope.launch(Dispatchers.Main) {
                            prefs.userLogin = ""
                            prefs.userFormRequire = ""
                            prefs.acessToken = ""
                            prefs.userId = ""
                            prefs.isAnonymousUser = ""
                        launchAuth()
                    }
                }else{
                    // Any other message stays on screen until Reload, which restarts this activity
                    // with the same intent, so its extras such as IS_JWT_FAILED apply again.
                    Snackbar
                        .make(findViewById(R.id.splashContainer), msg, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.reload) {
                            finish()
                            startActivity(intent)
                        }
                        .show()
                }

            }
        }

        // Routing example: appConfig with hasLogonRequired true and an empty userLogin goes to
        // authentication, and a stored login goes to the main screen. With logon not required, an
        // empty access token goes to authentication, otherwise the user is marked anonymous and
        // goes to main. A null event is ignored.
        vm.onFinished.observe(this) {
            it ?: return@observe

            if (it.appConfig!=null) {
                if (it.appConfig!!.hasLogonRequired) {
                    prefs.hasLogonRequired = "YES"
                    if(prefs.userLogin.isEmpty()){
                        launchAuth()
                    }else{
                        getKoin().get<MainActivity.Launcher>().launch(this)
                    }
                    // The splash is closed in both branches so Back does not return to it.
                    finish()
                }else{
                    prefs.hasLogonRequired = "NO"
                    // No finish here because launchAuth closes the splash itself.
                    if(prefs.acessToken.isNullOrEmpty()){
                        launchAuth()
                    }else{
                        // Stored as the text "Yes"; the branches below only test this field for
                        // empty or null.
                        prefs.isAnonymousUser="Yes"
                        getKoin().get<MainActivity.Launcher>().launch(this)
                        finish()
                    }
                }
            }
            else {
                    // Without appConfig, an empty anonymous flag means a logged-in flow that
                    // checks userLogin. A set flag means an anonymous flow that checks the access
                    // token.
                    if(prefs.isAnonymousUser.isNullOrEmpty()){
                    if(prefs.userLogin.isEmpty()){
                        launchAuth()
                    }else{
                        getKoin().get<MainActivity.Launcher>().launch(this)
                    }
                    finish()
                }
                else {
                    if (prefs.acessToken.isNullOrEmpty()) {
                        launchAuth()
                    } else {
                        prefs.isAnonymousUser="Yes"
                        getKoin().get<MainActivity.Launcher>().launch(this)
                        finish()
                    }
                }

            }
        }

        vm.error.observe(this) {
            it.getContentIfNotHandled()?.let { msg ->
                Snackbar
                    .make(findViewById(R.id.splashContainer), msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.reload) {
                        finish()
                        startActivity(intent)
                    }
                    .show()
            }
        }

    }

    private fun manageAppVersion() {
        // The callback gets the service's answer for this package id, version and platform.
        // Example: update_available true with force_update false shows the normal panel, and the
        // flow waits until the user cancels there.
        appVersionService?.callAppVersionAPI(
            getAppVersionBaseURL(),
            "dk.borgertip.ishoj",
            "3.2.5","android"
        ) {
            Log.d("SplashScreen", "manageAppVersion: " + Gson().toJson(it))
            if (it != null && it.update_available) {
                vm.autoIsForceUpdate.postValue(it.force_update)
            } else {
                // Reached when the answer is null or reports no update, so a failed version call
                // does not block the launch.
                vm.nextStep(this, formPrefrence)
            }
        }
    }

    /**
     * Any environment type other than DEVELOPMENT or TEST, empty included, selects the production
     * host.
     */
    private fun getAppVersionBaseURL(): String {
        if (prefs.environmentType == "DEVELOPMENT") {
            return "https://devappapi.vendor.example/"
        } else if (prefs.environmentType == "TEST") {
            return "https://testappapi.vendor.example/"
        } else {
          return "https://appapi.vendor.example/"
        }
    }

    /**
     * Opens the info screen only when the package id matches the second string, otherwise the
     * account screen, and then closes the splash.
     */
    internal fun launchAuth() {
        if ("dk.borgertip.ishoj".equals("dk.evbefen.borgertip.naturstyrelsen", true)) {
            getKoin().get<InfoActivity.Launcher>().launch(this, false)
        } else {
            getKoin().get<AccountActivity.Launcher>().launch(this, false)
        }
        finish()
    }


    class Launcher {
        fun launch(context: Context) {
            // NEW_TASK lets a non-activity context start it; CLEAR_TOP removes activities above an
            // existing splash in the task.
            context.startActivity(Intent(context, SplashScreen::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }


    private fun setUpInAppUpdate() {
        // Each update text is a format string filled with the app name.
        findViewById<TextView>(R.id.tv_normal_heading).text = String.format(
            Locale.getDefault(),
            getString(R.string.update_title_normal),
            getString(R.string.app_name)
        )
        findViewById<TextView>(R.id.tv_normal_message).text = String.format(
            Locale.getDefault(),
            getString(R.string.update_message_normal),
            getString(R.string.app_name)
        )
        findViewById<TextView>(R.id.tv_force_title).text = String.format(
            Locale.getDefault(),
            getString(R.string.update_title_force),
            getString(R.string.app_name)
        )
        findViewById<TextView>(R.id.tv_force_message).text = String.format(
            Locale.getDefault(),
            getString(R.string.update_message_force),
            getString(R.string.app_name)
        )
        findViewById<TextView>(R.id.bt_start_update_normal).setOnClickListener {
            navigateToPlayStore()
        }
        findViewById<TextView>(R.id.bt_start_update_force).setOnClickListener {
            navigateToPlayStore()
        }
        // Only the normal panel can be dismissed; dismissing it resumes the same next step as the
        // no-update path.
        findViewById<TextView>(R.id.bt_cancel_update).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_update_app_normal).visibility = View.GONE
            vm.nextStep(this, formPrefrence)
        }
    }

    fun navigateToPlayStore() {
        val appPackageName = "dk.borgertip.ishoj"

        val intent = Intent(Intent.ACTION_VIEW)
        // The market scheme opens the store listing for this package id.
        intent.data = Uri.parse(
            PLAY_STORE_URL + appPackageName
        )
        startActivity(intent)
    }


    /**
     * Only empty fields get defaults, so values already stored are kept. Each default is written
     * to both prefs and formPrefrence so the forms library sees the same endpoints.
     */
    private fun checkAllUrls() {
        if (prefs.environment.isNullOrEmpty()) prefs.environment="production"
        if (prefs.endPoint.isNullOrEmpty()) {
            prefs.endPoint = MOB_APP_DEFAULT_URL
            formPrefrence.setStringValue(
                "endpoints",
                MOB_APP_DEFAULT_URL
            )
        }
        if (prefs.authBaseUrl.isNullOrEmpty()) {
            prefs.authBaseUrl = MOB_AUTH_BASE_URL
            formPrefrence.setStringValue(
                "auth_base_url",
                MOB_AUTH_BASE_URL
            )
        }
        if (prefs.imageEndPoint.isNullOrEmpty()) {
            // Compares the fixed package id against the second string to choose which
            // download-handler base is stored.
            if("dk.borgertip.ishoj".equals("dk.borgertip.aab",true)){
                prefs.imageEndPoint = MOB_APP_DEFAULT_URL_DECRP
                formPrefrence.setStringValue(
                    "image_endpoint",
                    MOB_APP_DEFAULT_URL_DECRP
                )
            }else {
                prefs.imageEndPoint = MOB_APP_DEFAULT_IMAGE_ENDPOINT_URL
                formPrefrence.setStringValue(
                    "image_endpoint",
                    MOB_APP_DEFAULT_IMAGE_ENDPOINT_URL
                )
            }
        }
        if (prefs.fileService.isNullOrEmpty()) {
            prefs.fileService = MOB_APP_DEFAULT_URL
            formPrefrence.setStringValue(
                "file_service",
                MOB_APP_DEFAULT_URL
            )
        }

        // These entries are rewritten on every launch. The colours are stored as resource ids, not
        // resolved colour values.
        formPrefrence.setIntValue(
            "primary_color",R.color.colorPrimary )

        formPrefrence.setStringValue(
            "applcation_id","dk.borgertip.ishoj" )

        formPrefrence.setIntValue(
            "MAP_LOCATION_SELECT_BUTTON_COLOR", R.color.colorAccent)

    }

    /**
     * Runs on each return to the activity, so the version check and the config fetch repeat every
     * time.
     */
    override fun onResume() {
        super.onResume()
        if (isNetworkConnected()) {
            findViewById<ConstraintLayout>(R.id.rl_no_network).visibility = View.GONE
            manageAppVersion()
            // Started alongside the version check rather than after its answer.
            vm.getConfigId(prefs)
        } else findViewById<ConstraintLayout>(R.id.rl_no_network).visibility = View.VISIBLE
    }

    companion object {
        private const val MOB_APP_DEFAULT_URL = "https://mobapp.mapservice.example/"
        private const val MOB_APP_DEFAULT_URL_DECRP = "https://mobapp.mapservice.example/FileServiceV1/DownloadHandler.ashx?reference="
        private const val MOB_APP_DEFAULT_IMAGE_ENDPOINT_URL =
            "https://files.mapservice.example/FileServiceV1/DownloadHandler.ashx?reference="
        private const val MOB_AUTH_BASE_URL = "https://urm.vendor.example"
        private const val PLAY_STORE_URL = "market://details?id="
    }

    private fun isNetworkConnected(): Boolean {
        val cm: ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when no active network exists, which shows the offline panel with its retry
        // button.
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }
}
