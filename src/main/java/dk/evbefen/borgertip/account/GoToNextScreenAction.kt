/*
 * Routes the user once login or signup is done. A named user who still needs a profile is flagged
 * and sent to the profile form. Anyone else gets the app config fetched: its comment permission is
 * stored in prefs as "Y" or "N" and the response goes to the app config model. Anonymous users are
 * also marked as such and logged in under the guest label. Only these config paths reach the end,
 * which closes the progress indicator as completed and posts the finished-login event.
 */
package dk.evbefen.borgertip.account

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.model.GetAppConfigRequest
import dk.evbefen.borgertip.utils.Event

internal class GoToNextScreenAction(
    private val anonymous: Boolean,
    private val model: AccountViewModel,
    private val needProfile: Boolean,
    private val name: String,
) {
    suspend fun run() {
        if (!anonymous) {
            if (needProfile) {
                model.prefs.userFormRequire = "Yes"
                model.openProfileForm()
                // The profile form takes over; login is finished once it is filled in
                return
            } else {
                model.prefs.userLogin = name
                // getAppConfig is awaited here, so a thrown error skips both the
                // completed-progress and finished-login events at the end of run.
                val appConfigResponse = model.endpoint.getAppConfig(
                    model.prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetAppConfig",
                    GetAppConfigRequest("YOUR_APP_CONFIG_ID")
                )
                model.prefs.allowComment = if (appConfigResponse.appConfig!!
                        .allowComment
                ) "Y" else "N"
                model.appConfigModel.storeAppConfig(appConfigResponse)

            }
        } else {
            model.prefs.isAnonymousUser = "Yes"
            model.prefs.userLogin = model.resources.getString(R.string.guest_account_label)
            val appConfigResponse = model.endpoint.getAppConfig(
                model.prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetAppConfig",
                GetAppConfigRequest("YOUR_APP_CONFIG_ID")
            )
            model.prefs.allowComment = if (appConfigResponse.appConfig!!
                    .allowComment
            ) "Y" else "N"
            model.prefs.confirmText = appConfigResponse.appConfig!!.confirmText ?: ""
            model.appConfigModel.storeAppConfig(appConfigResponse)
        }
        model.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(start = false, completed = true)))
        model.onLoginSignupFinished.postValue(Event(true))
    }
}
