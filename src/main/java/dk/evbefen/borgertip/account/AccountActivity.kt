/*
 * Hosts the account flow in one fragment holder and lets AccountViewModel drive the title and the
 * fragment shown. On creation it picks the first fragment from stored prefs: the profile form when
 * one is required, otherwise login when no user login is stored, or else the profile view. When
 * the view model reports that login or sign-up has finished, it either starts MainActivity or
 * simply closes. Back and the up arrow return from sign-up to login through the view model.
 */
package dk.evbefen.borgertip.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dk.evbefen.borgertip.BaseBorgertipActivity
import dk.evbefen.borgertip.BuildConfig
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.BorgertipPrefs
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountActivity : BaseBorgertipActivity() {

    private val vm by viewModel<AccountViewModel>()
    private val prefs by inject<BorgertipPrefs>()

    /**
     * Tells onBackPressed whether back should return to the login view instead of leaving the
     * activity.
     */
    var isSignUpOpen: Boolean = false


    //
    //  LIFECYCLE ---------------------------------------
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        checkSelfNotificationPermission()

        if (BuildConfig.LOGIN_REQUIRED) { }

        // select title
        if (!prefs.isAnonymousUser.isNullOrEmpty())
            // Anonymous users always get the upgrade title, whatever name the view model emits.
            vm.activityName.observe(this) { title = getString(R.string.logged_account_upgradetitle) }
        else
            vm.activityName.observe(this) { title = it }

        // Null fragments are ignored, and a non-null one replaces whatever the holder shows.
        vm.replaceFragment.observe(this) { f ->
            f ?: return@observe
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentHolder, f)
                .commit()
        }

        // handle finish or not
        vm.onLoginSignupFinished.observe(this) { event ->
            if (true != event.getContentIfNotHandled()) return@observe

            // finalize results
            if (BuildConfig.LOGIN_REQUIRED) {
                // The check above lets only an unhandled true event through, so null or false
                // content does nothing.
                get<MainActivity.Launcher>().launch(this)
                finish()
            }
            else {
                finish()
            }
        }

        // load fragments
        if (prefs.userFormRequire.isEmpty()) {
            // An empty userFormRequire means no form is pending, so the choice falls to whether a
            // login is stored.
            if (prefs.userLogin.isEmpty()) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentHolder, get<LoginFragment.Creator>().create())
                    .commit()
            }
            else {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentHolder, get<ProfileFragment.Creator>().create(false))
                    .commit()
            }
        }
        else {
            // Here the first fragment comes from the view model instead of being added directly.
            vm.openProfileForm()
        }
    }

    private fun checkSelfNotificationPermission() {
        // The request code 1 is not read anywhere in this class.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    override fun onResume() {
        super.onResume()
    }



    //
    //  UI EVENTS ---------------------------------------
    //
    override fun onBackPressed() {
        // Leaving sign-up hides the up arrow again before the view model shows login.
        if (isSignUpOpen) {
            isSignUpOpen = false
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowHomeEnabled(false)
            vm.backToLogin()
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow goes through the same back logic, so it also leaves sign-up first.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }



    //
    //  LAUNCHER ------------------------------------------
    //
    class Launcher {
        fun launch(context: Context, noHistory: Boolean = false) {
            // CLEAR_TOP removes activities above an existing AccountActivity, and NO_HISTORY keeps
            // it off the back stack once the user leaves it.
            Intent(context, AccountActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (noHistory) addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            }.also {
                context.startActivity(it)
            }
        }
    }
}
