/*
 * Hosts the main screen: a toolbar, an account bar, a bottom navigation bar and three tab
 * fragments that share one container. onCreate gets creators for the tip list, dashboard and
 * profile fragments and reuses any fragment the fragment manager restored under its tag. On a
 * first start it adds all three, and on each bottom bar click it hides two and shows one. The
 * account view model's logout event sends the user to the splash screen and closes the task, and
 * the options menu opens the confirmation that starts that logout. onResume refreshes the account
 * bar from the stored preferences each time the screen comes back.
 */
package dk.evbefen.borgertip

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import dk.evbefen.borgertip.account.AccountActivity
import dk.evbefen.borgertip.account.AccountViewModel
import dk.evbefen.borgertip.account.ProfileFragment
import dk.evbefen.borgertip.dashboard.DashboardFragment
import dk.evbefen.borgertip.dialog.AlertDialogFragment
import dk.evbefen.borgertip.form.FormActivity
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.tip.TipListFragment
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.asDialogFragment
import dk.evbefen.borgertip.utils.bubblenavigation.BubbleToggleView
import dk.evbefen.borgertip.view.BottomNavbar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseBorgertipActivity() {

    /**
     * Links the logout flow: onOptionsItemSelected calls onLogoutClicked on it, and onCreate
     * observes its onLogoutCompleted event.
     */
    private val vm: AccountViewModel by viewModel()
    /**
     * Read for isAnonymousUser and userLogin, both in onCreate and in setAccountContainerData on
     * every resume.
     */
    private val prefs: BorgertipPrefs by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitle(R.string.tips_title)

        // Runs before the screen is wired up and only asks when the permission is currently
        // denied.
        checkSelfNotificationPermission()

        // Resolved lazily, so a creator is only used when the fragment manager has no fragment
        // under the matching tag.
        val fragmentCreator: TipListFragment.Creator by inject()
        val dashboardFragmentCreator: DashboardFragment.Creator by inject()
        val profileFragmentCreator: ProfileFragment.Creator by inject()

        // Only a non-null content from getContentIfNotHandled acts; null leaves the screen as it
        // is.
        vm.onLogoutCompleted.observe(this) { event ->
            when (event.getContentIfNotHandled()) {
                null -> Unit

                else -> {
                    getKoin().get<SplashScreen.Launcher>().launch(this)
                    // Closes this activity and those below it in the same task, so Back after the
                    // splash screen cannot return to the logged-in screens.
                    finishAffinity()
                }
            }
        }

        // A non-null, non-empty value of isAnonymousUser marks an anonymous account, which
        // gets the upgrade prompt as subtitle.
        if (!prefs.isAnonymousUser.isNullOrEmpty()) {
            findViewById<TextView>(R.id.accountSubTitle).text = getString(R.string.logged_account_upgradetitle)
        }


        findViewById<ImageButton>(R.id.fab_create_tips).setOnClickListener {
            GlobalScope.launch {
                getKoin().get<FormActivity.Launcher>().launch(this@MainActivity)
            }
        }
        // After a recreation these lookups return the restored fragments, and otherwise new
        // instances. The tags must match the ones used in the add transaction below, or duplicates
        // would be created.
        val tipListFragment = supportFragmentManager.findFragmentByTag(LEFT_TAG) ?: fragmentCreator.create()
        val dashboardFragment = supportFragmentManager.findFragmentByTag(CENTER_TAG) ?: dashboardFragmentCreator.create()
        val profileFragment = supportFragmentManager.findFragmentByTag(RIGHT_TAG) ?: profileFragmentCreator.create(false)

        // All three tabs live in the same holder at once and are only hidden or shown afterwards,
        // so each keeps its state while another tab is visible. After a recreation the fragment
        // manager has restored them already, and the restored ones are used instead of new ones.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.mainFragmentHolder, tipListFragment, LEFT_TAG)
                .add(R.id.mainFragmentHolder, dashboardFragment, CENTER_TAG)
                .add(R.id.mainFragmentHolder, profileFragment, RIGHT_TAG)
                .commit()
        }
        // Sets the starting tab to tips, also after a recreation whatever tab was visible before.
        // Each commitNow runs synchronously, so the visibility is settled when onCreate returns.
        supportFragmentManager.beginTransaction().hide(dashboardFragment).commitNow()
        supportFragmentManager.beginTransaction().hide(profileFragment).commitNow()
        supportFragmentManager.beginTransaction().show(tipListFragment).commitNow()
        findViewById<ImageButton>(R.id.fab_create_tips).visibility = View.VISIBLE
        setTitle(R.string.new_bottom_nav_tips)


        // Tips tab: hides the account bar, shows the create button and makes the tip list the only
        // visible fragment. Each hide or show is its own synchronous transaction with fade
        // animations.
        findViewById<BottomNavbar>(R.id.mainBottomBar).onLeftClicked = {
            findViewById<ConstraintLayout>(R.id.accountContainer).visibility = View.GONE
            findViewById<ImageButton>(R.id.fab_create_tips).visibility = View.VISIBLE
            findViewById<BottomNavbar>(R.id.mainBottomBar).findViewById<BubbleToggleView>(R.id.c_item_tips).tag
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(dashboardFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(profileFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_in_anim, R.anim.fade_out_anim,
                ).show(tipListFragment).commitNow()

            setTitle(R.string.new_bottom_nav_tips)
        }

        // Dashboard tab: same pattern as the tips tab, but the create button is hidden and the
        // title becomes "my page".
        findViewById<BottomNavbar>(R.id.mainBottomBar).onRightClicked = {
            findViewById<ConstraintLayout>(R.id.accountContainer).visibility = View.GONE
            findViewById<ImageButton>(R.id.fab_create_tips).visibility = View.GONE
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(tipListFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(profileFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_in_anim, R.anim.fade_out_anim,
                ).show(dashboardFragment).commitNow()
            setTitle(R.string.new_bottom_nav_my_page)
        }

        // Profile tab: hides the tip list and dashboard, shows the profile fragment and hides the
        // create button.
        findViewById<BottomNavbar>(R.id.mainBottomBar).onProfileClicked = {
            findViewById<ConstraintLayout>(R.id.accountContainer).visibility = View.GONE
            findViewById<ImageButton>(R.id.fab_create_tips).visibility = View.GONE
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(tipListFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_out_anim, R.anim.fade_out_anim,
                ).hide(dashboardFragment).commitNow()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fade_in_anim, R.anim.fade_out_anim,
                ).show(profileFragment).commitNow()
            title = getString(R.string.new_bottom_nav_profile)

        }

        // Opens the same form screen as the floating create button.
        findViewById<BottomNavbar>(R.id.mainBottomBar).onPlusClicked = {
            GlobalScope.launch {
                getKoin().get<FormActivity.Launcher>().launch(this@MainActivity)
            }
        }

        // Tapping the account bar opens the account screen through its launcher.
        findViewById<ConstraintLayout>(R.id.accountContainer).setOnClickListener {
            getKoin().get<AccountActivity.Launcher>().launch(this)
        }

    }


    /**
     * The inflated items are handled in onOptionsItemSelected, where R.id.logout is the only id
     * acted on.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun checkSelfNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // Uses request code 1.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                1
            )
        }
    }

    /**
     * Returns true for every item, including ids other than logout, so no selection falls through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> {

                // Logout only starts after OK. The view model then emits onLogoutCompleted, which
                // the observer in onCreate turns into the splash screen restart.
                val alertDialog = AlertDialog.Builder(this@MainActivity, R.style.BorgertipDialogStyle)
                    .setTitle(R.string.logout_dialog_title)
                    .setMessage(R.string.logout_dialog_message)
                    .setPositiveButton(android.R.string.ok) { d, _ ->
                        vm.onLogoutClicked()
                        d.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel) { d, _ -> d.dismiss() }
                    .create()

                // Wraps the built dialog in a dialog fragment from the injected creator, so the
                // fragment manager shows it under the tag "LogoutDialog".
                val dialog = alertDialog.asDialogFragment(getKoin().get<AlertDialogFragment.Creator>())
                dialog.show(supportFragmentManager, "LogoutDialog")
            }
        }

        return true
    }

    private fun showVersionDialog() {
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val builder = android.app.AlertDialog.Builder(this)
            builder.setMessage("Version: $version")
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setPositiveButton("Ok") { dialogInterface, which ->
                dialogInterface.dismiss()
            }
            val alertDialog = builder.create()
            alertDialog.setCancelable(true)
            alertDialog.show()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Refreshes on every resume, so changes made on the account screen appear when the user comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        setAccountContainerData()
    }

    /**
     * Cases are checked in order: anonymous, then logged in, then guest. The anonymous case only
     * replaces the subtitle and leaves the title as it is. Example: isAnonymousUser null and
     * userLogin "anna" gives the title "anna" with logged_account_subtitle. Both empty gives the
     * guest label and subtitle.
     */
    private fun setAccountContainerData() {
        when {
            !prefs.isAnonymousUser.isNullOrEmpty() ->{
                findViewById<TextView>(R.id.accountSubTitle).setText(R.string.logged_account_upgradetitle)
            }
            prefs.userLogin.isNotEmpty() -> {
                findViewById<TextView>(R.id.accountTitle).text = prefs.userLogin
                findViewById<TextView>(R.id.accountSubTitle).setText(R.string.logged_account_subtitle)
            }
            else -> {
                findViewById<TextView>(R.id.accountTitle).setText(R.string.guest_account_label)
                findViewById<TextView>(R.id.accountSubTitle).setText(R.string.guest_account_subtitle)
            }

        }
    }

    /**
     * Starts MainActivity from a given Context with a plain explicit intent and no extra flags or
     * extras.
     */
    class Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }
    }

    companion object {
        var addressSelected: Boolean = false
        var isFirstTime: Boolean = true

        /**
         * Tags that identify the three tab fragments, so onCreate can find the restored instances
         * again after a recreation.
         */
        private const val LEFT_TAG = "left"
        private const val CENTER_TAG = "center"
        private const val RIGHT_TAG = "right"
    }
}
