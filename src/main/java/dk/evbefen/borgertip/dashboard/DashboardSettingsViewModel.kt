/*
 * Loads dashboard settings from the stored app config and checks an employee code against the
 * remote service. Results are published through LiveData that a screen observes.
 * fetchDashboardInfo reads the config on the background scope and posts the external links, the
 * help items and the list of special actions. verifyEmployeeCode calls the Verify endpoint, and on
 * success stores the code in prefs and posts a summary event. Progress is wrapped in Event values:
 * it is shown before the work starts and hidden again on each path the code handles.
 */
package dk.evbefen.borgertip.dashboard

import android.content.res.Resources
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.db.entitiy.AppConfig
import dk.evbefen.borgertip.db.entitiy.HelpItem
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.model.VerifyRequest
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DashboardSettingsViewModel(
    private val appConfigDao: AppConfigDao,
    private val endpoint: BorgertipEndpoint,
    private val prefs: BorgertipPrefs,
    private val logger: BorgertipLogger,
    private val resources: Resources,
) : BaseViewModel() {

    val onExternalLinksFetched = MutableLiveData<List<AppConfig.ExternalLink>>(emptyList())
    val onHelpFetched = MutableLiveData<List<HelpItem>>(emptyList())

    /**
     * Unlike the two lists above, this has no initial value, so observers get nothing until
     * fetchDashboardInfo finds a config.
     */
    val onSpecialActionFetched = MutableLiveData<List<SpecialActionType>>()

    val onShowProgress = MutableLiveData<Event<Boolean>>()
    val showError = MutableLiveData<Event<String>>()

    val onChangeTypeSummary = MutableLiveData<Event<NewSpecialActionValue>>()

    fun fetchDashboardInfo() {
        onShowProgress.postValue(Event(true))
        backgroundScope.launch {
            // Without a stored config the coroutine ends here: only the progress is hidden, and
            // none of the values below are posted.
            val appConfig = appConfigDao.getConfig() ?: run {
                onShowProgress.postValue(Event(false))
                return@launch
            }
            onExternalLinksFetched.postValue(appConfig.externalLinks)
            onHelpFetched.postValue(appConfigDao.getHelpItemsForAppConfig(appConfig.id))
            val actions = mutableListOf<SpecialActionType>()
            // EMPLOYEE_CODE is the only action that can be offered. When hasEmployeeCode is false,
            // an empty list is still posted.
            if (appConfig.hasEmployeeCode) {
                actions.add(SpecialActionType.EMPLOYEE_CODE)
            }
            onSpecialActionFetched.postValue(actions)

            onShowProgress.postValue(Event(false))
        }
    }

    fun verifyEmployeeCode(view: View, newValue: String?, type: SpecialActionType) {
        // Null or empty input returns at once, so no progress is shown and prefs stay unchanged.
        if (newValue.isNullOrEmpty())
            return
        onShowProgress.postValue(Event(true))
        backgroundScope.launch {
            // Any exception from verifyValue is treated as a rejected code. Only a normal return
            // leads to storing the value.
            try {
                endpoint.verifyValue(
                    "${prefs.endPoint}BorgerTipServiceV5/api/borgertip/Verify",
                    VerifyRequest("employeeCode", "00000000-0000-0000-0000-000000000000", newValue)
                )
            } catch (e: Exception) {
                logger.logE(e)
                onShowProgress.postValue(Event(false))
                // The dialog needs the main thread and the view's context, so it is built in a
                // separate coroutine on Dispatchers.Main. The return below ends the outer
                // coroutine, so prefs are not written.
                backgroundScope.launch(Dispatchers.Main) {
                    MaterialAlertDialogBuilder(view.context)
                        .setTitle(resources.getString(R.string.user_login_error_title))
                        .setMessage(resources.getString(R.string.incorrect_worker_code))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
                return@launch
            }
            // The code is stored only after verification succeeds, and before the summary event is
            // posted.
            prefs.employeeCode = newValue

            onShowProgress.postValue(Event(false))
            onChangeTypeSummary.postValue(Event(NewSpecialActionValue(newValue, type)))
        }
    }

    /**
     * Carries the accepted value together with the action it belongs to, so the screen can update
     * that setting's summary.
     */
    data class NewSpecialActionValue(val value: String, val action: SpecialActionType)

    /**
     * titleRes is the string resource used as the action's title.
     */
    enum class SpecialActionType(@StringRes val titleRes: Int) {
        EMPLOYEE_CODE(R.string.settings_category_special_action_employee_code)
    }
}
