/*
 * Builds a dashboard screen by placing an injected settings fragment into a holder view, then
 * reacting to two event streams from a view model shared with the hosting activity. One stream
 * toggles a top progress bar and the other raises error snackbars; each acts only on a non-null
 * contentIfNotHandled.
 */
package dk.evbefen.borgertip.dashboard

import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.Snackbar
import dk.evbefen.borgertip.BaseBorgertipFragment
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.hideTopAnimation
import dk.evbefen.borgertip.utils.runTopAnimation
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DashboardFragment(
    override val resID: Int = R.layout.dashboard
) : BaseBorgertipFragment() {

    /**
     * Resolved through sharedViewModel, so this instance is scoped to the hosting activity rather
     * than this fragment.
     */
    private val vm: DashboardSettingsViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dashboardSettingsCreator: DashboardSettings.Creator by inject()

        // Using replace means that when the view is recreated, the settings fragment already in
        // the holder is swapped out instead of stacked.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.dashboardFragmentHolder, dashboardSettingsCreator.create())
            .commit()

        vm.onShowProgress.observe(this) { event ->
            event.contentIfNotHandled?.let { isProcessing ->
                if (isProcessing) view.findViewById<MaterialProgressBar>(R.id.progressIndicator).runTopAnimation()
                else view.findViewById<MaterialProgressBar>(R.id.progressIndicator).hideTopAnimation()
            }
        }

        vm.showError.observe(this) { event ->
            event.contentIfNotHandled?.let {
                // Messages from cancelled coroutine jobs are not shown
                if (!it.toString().contains("StandaloneCoroutine")) {
                    // With indefinite length, the message stays until the user dismisses it; the
                    // OK action's empty handler only closes the bar.
                    Snackbar.make(
                        view,
                        it,
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(android.R.string.ok, {})
                        .show()
                }
            }
        }
    }

    class Creator {

        fun create(): DashboardFragment = DashboardFragment()
    }
}
