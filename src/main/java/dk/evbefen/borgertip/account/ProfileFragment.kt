/*
 * Shows and edits the user's profile by binding an activity-scoped AccountViewModel to the layout
 * and reacting to its one-shot events: a top progress bar, the update button's loading animation,
 * result dialogs, error snackbars and the move to the splash screen after logout. A user marked as
 * anonymous in BorgertipPrefs gets an upgrade wording on the button, a forced logout after a
 * successful upgrade and their own logout dialog. The registration flag travels in the arguments
 * bundle that Creator fills and is handed to the view model once the view exists.
 */
package dk.evbefen.borgertip.account

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelStoreOwner

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar

import dk.evbefen.borgertip.BaseBorgertipFragment
import dk.evbefen.borgertip.BR
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.databinding.ProfileBinding
import dk.evbefen.borgertip.splash.SplashScreen
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.asDialogFragment
import dk.evbefen.borgertip.utils.failed
import dk.evbefen.borgertip.utils.hideTopAnimation
import dk.evbefen.borgertip.utils.runTopAnimation
import dk.evbefen.borgertip.utils.success

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class ProfileFragment(
    private val layoutId: Int = R.layout.profile
) : BaseBorgertipFragment() {

    /**
     * An instance property, not a constant, so Creator has to build the fragment before it can
     * read the key; the same key is read back in onViewCreated.
     */
    val IS_REGISTRATION = "is_Registration"


    /**
     * Scoped to the hosting activity, so every fragment of that activity that asks the same way
     * gets this instance. The first access needs an attached activity, which onAttach satisfies
     * after super.onAttach.
     */
    private val vm: AccountViewModel by lazy {
        getSharedViewModel(owner = { ViewModelOwner.from(activity as ViewModelStoreOwner) })
    }

    class Creator {
        /**
         * The default value of layoutId gives the class a no-argument constructor, which the
         * framework needs to recreate the fragment; the flag lives in arguments so it survives
         * that recreation.
         */
        fun create(isRegistration: Boolean): ProfileFragment {
            val f = ProfileFragment()
            val fb = Bundle()
            fb.putBoolean(f.IS_REGISTRATION,isRegistration)
            f.arguments = fb
            Log.d("IS_REGISTRATION", "create: $isRegistration")
            return f
        }

    }

    override val resID: Int
        get() = layoutId

    /**
     * Without this, onCreateOptionsMenu is not called and the logout item never appears.
     */
    init {
        setHasOptionsMenu(true)
    }

    private val prefs: BorgertipPrefs by lazy { getKoin().get() }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any non-null, non-empty isAnonymousUser value marks an anonymous user. The button is
        // relabelled before binding, so the upgrade text is set here rather than in the layout.
        if(!prefs.isAnonymousUser.isNullOrEmpty()) {
            requireView().findViewById<CircularProgressButton>(R.id.updateProfileButton).text =
                getString(R.string.logged_account_upgrade)
        }

        ProfileBinding.bind(view).apply {
            setVariable(BR.viewmodel, vm)
        }

        // A null event payload is skipped by the ?.let, so only delivered values move the progress
        // bar.
        vm.showProgress.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { toShow ->
                if (toShow) view.findViewById<MaterialProgressBar>(R.id.progressIndicator).runTopAnimation()
                else view.findViewById<MaterialProgressBar>(R.id.progressIndicator).hideTopAnimation()

            }
        }

        // Each event either starts the button spinner or ends it with a result. isSuccess is
        // compared with true, so a null result takes the failure path.
        vm.showActionProgress.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { toShow ->
                if (toShow.showProgress) {
                    view.findViewById<CircularProgressButton>(R.id.updateProfileButton).startAnimation { }
                } else {
                     // After a successful upgrade the anonymous user cannot dismiss the dialog; OK
                     // logs them out, which later reaches onLogoutCompleted and the splash screen.
                     if(!prefs.isAnonymousUser.isNullOrEmpty()) {
                         if(toShow.isSuccess == true) {
                             val dialog =
                                 MaterialAlertDialogBuilder(view.context)
                                     .setTitle(getString(R.string.user_information_title))
                                     .setMessage(getString(R.string.upgrade_profile_anonymouse))
                                     .setCancelable(false)
                                     .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                         vm.onLogoutClicked()
                                         dialog.dismiss()
                                     }.create()
                             // The shown dialog is kept in the base fragment's lastAlertDialog.
                             lastAlertDialog = dialog
                             dialog.show()
                             view.findViewById<CircularProgressButton>(R.id.updateProfileButton).success()

                         }else{
                             view.findViewById<CircularProgressButton>(R.id.updateProfileButton).failed()
                         }
                     }else {
                         // For a registered user the title and message come from the event, and OK
                         // reloads the profile so the screen shows the saved values.
                         if (toShow.isSuccess == true) {
                             val dialog = MaterialAlertDialogBuilder(view.context)
                                 .setTitle(toShow.title)
                                 .setMessage(toShow.message)
                                 .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                     vm.fetchProfileItems()
                                     dialog.dismiss()
                                 }.create()
                             lastAlertDialog = dialog
                             dialog.show()
                             view.findViewById<CircularProgressButton>(R.id.updateProfileButton).success()
                         } else {
                             view.findViewById<CircularProgressButton>(R.id.updateProfileButton).failed()
                         }
                     }


                }
            }
        }

        vm.showProgress.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { toShow ->
                if (toShow) view.findViewById<MaterialProgressBar>(R.id.progressIndicator).runTopAnimation()
                else view.findViewById<MaterialProgressBar>(R.id.progressIndicator).hideTopAnimation()

            }
        }

        vm.snackbarError.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { toShow ->
                // Coroutine cancellation messages are not shown to the user
                if (!toShow.toString().contains("StandaloneCoroutine")) {
                    // LENGTH_INDEFINITE keeps the message up until the user taps OK. The empty
                    // action still dismisses it, because a Snackbar closes when its action is
                    // clicked.
                    Snackbar.make(view, toShow, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok) {
                        }
                        .show()
                }
            }
        }

        // Starts the splash screen, then finishAffinity closes this activity and those below it in
        // the task that share its affinity, so Back cannot return to the logged-out profile.
        vm.onLogoutCompleted.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let {
                val screen = getKoin().get<SplashScreen.Launcher>()
                screen.launch(view.context)
                activity?.finishAffinity()
            }
        }

        // Shows a fixed success title over whatever message the view model sends.
        vm.showDialogInfo.observe(viewLifecycleOwner) { it ->
            it.contentIfNotHandled?.let {
                val dialog = MaterialAlertDialogBuilder(view.context)
                    .setTitle(resources.getString(R.string.account_success_title))
                    .setMessage(it)
                    .setPositiveButton(android.R.string.ok, { dialog, _ ->
                        dialog.dismiss()
                    }).create()
                lastAlertDialog = dialog
                dialog.show()
            }

        }

        // With no arguments, for example when the fragment was built without Creator, setRegister
        // is not called. A bundle missing the key yields false.
        arguments?.let {
            vm.setRegister(it.getBoolean(IS_REGISTRATION))
        }

        // The installed package's versionName is shown with a v prefix, so 1.2 becomes v1.2.
        var appVersion = requireActivity().packageManager.getPackageInfo(requireActivity().packageName,0).versionName
        view.findViewById<TextView>(R.id.app_version).text = "v$appVersion"


        // Runs after every observer is registered, so the progress and error events this load
        // emits reach the screen.
        vm.fetchProfileItems()


    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflated before the super call, so the profile_menu items come first in the menu.
        inflater.inflate(R.menu.profile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both branches ask for confirmation before vm.onLogoutClicked; only the texts differ.
            // The AlertDialog is wrapped in a DialogFragment with a Koin-resolved dependency and
            // shown under the tag LogoutDialog in the child fragment manager. The item returns
            // false when no activity is attached.
            R.id.logout -> {
                if(!prefs.isAnonymousUser.isNullOrEmpty()) {
                    val context = activity ?: return false
                    AlertDialog.Builder(context, R.style.BorgertipDialogStyle)
                        .setTitle(R.string.anonymous_logout_title).setMessage(R.string.anonymous_logout_message)
                        .setPositiveButton(R.string.anonymous_logout_positive_but) { dialog, _ ->
                            vm.onLogoutClicked()
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.anonymous_logout_negative_but) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create().asDialogFragment(getKoin().get())
                        .show(childFragmentManager, "LogoutDialog")
                }else {
                    val context = activity ?: return false
                    AlertDialog.Builder(context, R.style.BorgertipDialogStyle)
                        .setTitle(R.string.logout_dialog_title).setMessage(R.string.logout_dialog_message)
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            vm.onLogoutClicked()
                            dialog.dismiss()
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create().asDialogFragment(getKoin().get())
                        .show(childFragmentManager, "LogoutDialog")
                }
                // Returning true marks the logout click as handled, so the item is not passed on
                // to other handlers.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is the first use of vm, which creates it. postValue hands the profile title to the
        // activity-scoped LiveData, which the host can read.
        vm.activityName.postValue(getString(R.string.profile_edit_activity_title))
    }
}
