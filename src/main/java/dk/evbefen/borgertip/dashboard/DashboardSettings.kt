/*
 * Builds a settings screen from an XML preference layout, then fills it with entries that arrive
 * as LiveData from a view model shared with the hosting activity. Once the view exists, two
 * categories for external links and help topics are added to the screen, and observers rebuild
 * their entries on each delivery. A third category, for special actions, is created or removed
 * depending on whether any actions arrive. Link entries open their address in a Custom Tab, help
 * entries start a help text screen, and special action entries hand typed values to the view model
 * for checking. The fetch is requested last, after every observer is attached.
 */
package dk.evbefen.borgertip.dashboard

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.snackbar.Snackbar
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DashboardSettings : PreferenceFragmentCompat() {

    private val vm: DashboardSettingsViewModel by sharedViewModel()

    /**
     * Both categories are created and added to the screen in onViewCreated before any observer is
     * registered, so the observers' null checks skip work only when that setup has not run.
     */
    private var externalLinkPrefs: PreferenceCategory? = null
    private var helpCategory: PreferenceCategory? = null

    private val helpTextLauncher: HelpTextActivity.Launcher by inject()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.dashboard, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        externalLinkPrefs = PreferenceCategory(view.context).apply {
            setTitle(R.string.links_category_title)
            layoutResource = R.layout.setting_prefrence_text
            isIconSpaceReserved = false
        }
        helpCategory = PreferenceCategory(view.context).apply {
            setTitle(R.string.help_category_title)
            layoutResource = R.layout.setting_prefrence_text
            isIconSpaceReserved = false
        }
        preferenceScreen.apply {
            addPreference(externalLinkPrefs!!)
            addPreference(helpCategory!!)
        }

        vm.onExternalLinksFetched.observe(this) {
            externalLinkPrefs?.let { linkCategory ->
                // The cached list is delivered again to a recreated view before a new fetch
                // delivers it once more, so each delivery replaces the entries of the one before.
                linkCategory.removeAll()
                // An empty list hides the category, so no bare title is left on the screen.
                linkCategory.isVisible = it.isNotEmpty()
                it.forEach { externalLink ->
                    Preference(view.context).apply {
                        setOnPreferenceClickListener {

                            try {
                                val builder = CustomTabsIntent.Builder()
                                    .setToolbarColor(
                                        ContextCompat.getColor(
                                            view.context,
                                            R.color.colorPrimary
                                        )
                                    )
                                    .setShowTitle(true)
                                    .enableUrlBarHiding()
                                    .build()

                                val url = externalLink.url!!
                                val httpUrl =
                                    if (url.startsWith("http")) url else {
                                        "http://$url"
                                    }

                                builder.launchUrl(activity!!, Uri.parse(httpUrl))
                            } catch (e: Exception) {
                                // Any failure while building the intent or launching it, including
                                // a null url or a missing activity, is logged and its message is
                                // shown in a snackbar; the click still counts as handled.
                                get<BorgertipLogger>().logE(e)
                                Snackbar.make(view, "${e.message}", Toast.LENGTH_SHORT).show()
                            }
                            true
                        }
                        isIconSpaceReserved = false
                        title = externalLink.name
                    }.also { pref -> linkCategory.addPreference(pref) }
                }
            }
        }
        vm.onHelpFetched.observe(this) {
            helpCategory?.let { helpCategory ->
                helpCategory.removeAll()
                it.forEach { item ->
                    Preference(view.context).apply {
                        setOnPreferenceClickListener {
                            // Only the item's title is passed to the help screen.
                            helpTextLauncher.launch(view.context, item.title)

                            true
                        }
                        isIconSpaceReserved = false
                        title = item.title
                    }.also { pref -> helpCategory.addPreference(pref) }
                }
            }
        }
        vm.onSpecialActionFetched.observe(this) { actions ->
            if (actions.isEmpty()) {
                preferenceScreen.removePreferenceRecursively(
                    SPECIAL_ACTION_KEY
                )
            } else {
                // Any earlier special action category is removed before a new one is built, so
                // repeated deliveries never stack categories; an empty list only removes it.
                preferenceScreen.removePreferenceRecursively(SPECIAL_ACTION_KEY)
                PreferenceCategory(view.context).apply {
                    key = SPECIAL_ACTION_KEY
                    setTitle(R.string.settings_category_special_action_title)
                    isIconSpaceReserved = false
                    layoutResource = R.layout.setting_prefrence_text
                }.also { category ->
                    preferenceScreen.addPreference(category)
                    actions.forEach {
                        EditTextPreference(view.context).apply {
                            // The key is the action's enum name, which is how the
                            // onChangeTypeSummary observer finds this entry again with
                            // findPreference.
                            key = it.name
                            setTitle(it.titleRes)
                            isIconSpaceReserved = false
                            val p = this
                            // The listener returns false, so the preference never stores the typed
                            // value itself. The value goes to verifyEmployeeCode, and the summary
                            // changes only when onChangeTypeSummary later reports a value.
                            onPreferenceChangeListener =
                                Preference.OnPreferenceChangeListener { _, newValue ->
                                    vm.verifyEmployeeCode(view, newValue as String, it)
                                    false
                                }

                            when (it) {
                                DashboardSettingsViewModel.SpecialActionType.EMPLOYEE_CODE -> {
                                    // For the employee code, the stored value is shown as the
                                    // summary and also set as the default value.
                                    get<BorgertipPrefs>().employeeCode.let {
                                        p.summary = it
                                        p.setDefaultValue(it)
                                    }
                                }
                                else -> {}
                            }
                        }.also { category.addPreference(it) }
                    }
                }
            }
        }
        vm.onChangeTypeSummary.observe(this) {
            // Work is done only when contentIfNotHandled gives a non-null value. The entry whose
            // key equals the action name gets the new summary and default, and if no such entry
            // exists, only the snackbar step below still runs.
            it.contentIfNotHandled?.let { p ->
                preferenceScreen.findPreference<Preference>(p.action.name)?.let { pref ->
                    pref.summary = p.value
                    pref.setDefaultValue(p.value)
                }

                when (p.action) {
                    DashboardSettingsViewModel.SpecialActionType.EMPLOYEE_CODE -> {
                        Snackbar.make(view, R.string.worker_code_changed, Toast.LENGTH_SHORT).show()
                    }
                    else -> {}
                }
            }
        }
        // Requested after all observers are attached, so every fetched list reaches a registered
        // observer.
        vm.fetchDashboardInfo()
    }

    /**
     * Each call to create returns a new, separate fragment instance.
     */
    class Creator {
        fun create() = DashboardSettings()
    }

    companion object {
        /**
         * Key of the special action category, used both to add it and to remove it recursively
         * from the screen.
         */
        const val SPECIAL_ACTION_KEY = "specialActions"

    }
}
