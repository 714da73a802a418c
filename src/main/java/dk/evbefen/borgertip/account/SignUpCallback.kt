/*
 * Handles the server's reply to a registration request. A successful anonymous sign-up builds a
 * login call with the returned username and hands it to the view model. A successful named sign-up
 * stores the entered credentials as the last login and shows a confirmation dialog that leads back
 * to login. Failures clear the progress indicator and report either an existing-user dialog or a
 * snackbar message.
 */
package dk.evbefen.borgertip.account

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.account.model.RegistrationResponse
import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.getUnknownServerError

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * view is dereferenced on the named success path and on the 409 path, so it must be non-null
 * there.
 */
internal class SignUpCallback(
    private val isAnonymous: Boolean,
    private val viewModel: AccountViewModel,
    private val view: View?,
    private val loginText: String,
    private val passphraseText: String
): Callback<RegistrationResponse> {

    override fun onResponse(call: Call<RegistrationResponse>, response: Response<RegistrationResponse>) {
        val code = response.code()
        if (response.isSuccessful) {
            if (isAnonymous) {
                val jsonObject = JsonObject().apply {
                    // Relies on a non-null response body carrying the generated username.
                    addProperty("username", response.body()!!.username)
                    addProperty("password", "<anonymous-password>")
                }

                RetrofitClientInstance.buildService(ApiService::class.java)
                    .login(viewModel.prefs.authBaseUrl + "/authentication", jsonObject).run {
                        viewModel.callLoginRequest(view, this, true, "", "")
                    }
            } else {
                // This branch runs only when isAnonymous is false, so both values always equal the
                // entered text.
                val emailUsed = if (isAnonymous) "" else loginText
                val pwdUsed = if (isAnonymous) "" else passphraseText

                viewModel.prefs.lastUserLoginEmail = emailUsed
                viewModel.prefs.lastUserLoginPassword = pwdUsed

                // When the view model has a context, it is cast to AccountActivity, so any other
                // context type makes the OK button throw.
                MaterialAlertDialogBuilder(view!!.context)
                    .setTitle(viewModel.resources.getString(R.string.registration_success_title))
                    .setMessage(viewModel.resources.getString(R.string.registration_success_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->

                        viewModel.context?.let { context ->
                            (context as AccountActivity).onBackPressed()
                        } ?: run {
                            // Without a context, a new login fragment is posted from the
                            // background scope instead of going back through the activity.
                            viewModel.backgroundScope.launch {
                                viewModel.replaceFragment.postValue(
                                    viewModel.loginFragmentCreator.create()
                                )
                            }
                        }
                        dialog.dismiss()
                    }
                    .create().show()
            }
        } else {
            // Progress is cleared before either error report, and an exception while reading the
            // error body becomes a snackbar message instead.
            try {
                val errorMsg = response.errorBody()?.string()

                viewModel.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, false)))

                // HTTP 409 is read as the user already existing; any other status shows the raw
                // error body, or the generic server error when there is none.
                if (code == 409) {
                    MaterialAlertDialogBuilder(view!!.context)
                        .setTitle(viewModel.resources.getString(R.string.user_information_title))
                        .setMessage(viewModel.resources.getString(R.string.user_already_exist))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create().show()
                } else {
                    viewModel.snackbarError.postValue(
                        Event(errorMsg
                            ?: viewModel.resources.getUnknownServerError())
                    )
                }
            } catch (e: Exception) {
                viewModel.snackbarError.postValue(Event(e.message ?: viewModel.resources.getUnknownServerError()))
            }
        }
    }

    /**
     * Reached when no response arrived; clears progress and shows the throwable's message or the
     * generic error.
     */
    override fun onFailure(call: Call<RegistrationResponse>, t: Throwable) {
        viewModel.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, false)))
        viewModel.snackbarError.postValue(Event(t.message ?: viewModel.resources.getUnknownServerError()))
    }
}
