/*
 * Sends a password-reset request for an email address and reports the outcome through the view
 * model's LiveData events and dialogs. A JSON body holding the username goes through Retrofit to
 * the SendPasswordResetEmail endpoint under the auth base URL, and the callback handles the reply.
 * Success posts NetworkProgress(false, true) and then resetPasswordSuccess. A 403 or 404 shows a
 * blocking dialog on the given view's context, and other codes post the error text to
 * snackbarError. Each non-success path, including transport failure and exceptions while building
 * the call, ends with a NetworkProgress(false, false) event.
 */
package dk.evbefen.borgertip.account

import android.content.DialogInterface
import android.util.Log
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.authApiCall.ApiService
import dk.evbefen.borgertip.network.authApiCall.RetrofitClientInstance
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.getUnknownServerError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun AccountViewModel.resetPassword(
    emailToReset: String,
    view: View?
) {
    // This block covers only building and enqueuing the call. Exceptions thrown later inside the
    // callbacks are not caught here.
    try {
        val body = JsonObject()
        body.addProperty("username", emailToReset)
        val service: ApiService = RetrofitClientInstance.buildService(ApiService::class.java)
        // The cast throws if the shared header map is not a HashMap, and the outer catch turns
        // that into a snackbar error.
        val headersWithoutAuth = BorgertipApp.headersWithoutAuth as HashMap<String, String>
        headersWithoutAuth["Authorization"] = "YOUR_API_KEY"
        // The full URL is built for each call, so the endpoint follows prefs.authBaseUrl as it
        // stands when the reset is requested.
        val call =
            service.resetPassword(prefs.authBaseUrl + "/Users/SendPasswordResetEmail", body, headersWithoutAuth)
        call.enqueue(object : Callback<String?> {
            override fun onResponse(
                call: Call<String?>,
                response: Response<String?>
            ) {
                val code = response.code()
                Log.d("TAG", "onResponse: RESPONSE CODE: " + response.code())
                // isSuccessful covers any 2xx code, and the response body is never read.
                if (response.isSuccessful) {
                    showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, true)))
                    resetPasswordSuccess.postValue(Event(true))
                } else {
                    try {
                        // Any code other than 403 and 404 posts the raw error body text, or the
                        // generic unknown-server-error string when there is no body.
                        when (code) {
                            // The dialog cannot be cancelled, so only its buttons close it. The
                            // negative button calls resendEmailForVerification with the same view
                            // before dismissing.
                            403 -> {
                                // A null view throws here and lands in the inner catch, which
                                // posts the exception message instead of showing a dialog.
                                MaterialAlertDialogBuilder(view!!.context)
                                    .setTitle(resources.getString(R.string.user_information_title))
                                    .setMessage(resources.getString(R.string.reset_user_not_verified))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok,
                                        DialogInterface.OnClickListener { dialog, which ->
                                            dialog.dismiss()
                                        })
                                    .setNegativeButton(R.string.user_login_resend, DialogInterface.OnClickListener { dialog, which ->
                                        resendEmailForVerification(view!!)
                                        dialog.dismiss()
                                    })
                                    .create()
                                    .show()
                            }
                            // Shows the user-does-not-exist message with only an OK button.
                            404 -> {
                                MaterialAlertDialogBuilder(view!!.context)
                                    .setTitle(resources.getString(R.string.user_information_title))
                                    .setMessage(resources.getString(R.string.reset_user_not_exist))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok,
                                        DialogInterface.OnClickListener { dialog, which ->
                                            dialog.dismiss()
                                        })
                                    .create()
                                    .show()
                            }
                            else -> snackbarError.postValue(
                                Event(response.errorBody()?.string() ?: resources.getUnknownServerError())
                            )
                        }
                    } catch (e: Exception) {
                        // Catches failures from building the dialogs or reading the error body.
                        // Without this catch, the progress reset below would be skipped.
                        snackbarError.postValue(
                            Event(
                                e.message
                                    ?: resources.getUnknownServerError()
                            )
                        )
                    }
                    // Runs after every non-2xx branch, so a finished-progress event follows each
                    // error even while a dialog stays open.
                    showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, false)))
                }
            }

            override fun onFailure(
                call: Call<String?>,
                t: Throwable
            ) {
                // No response code exists here, so only the throwable's message, or the generic
                // string, can be shown.
                showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, false)))
                snackbarError.postValue(Event(t.message ?: resources.getUnknownServerError()))
            }
        })
    } catch (e: Exception) {
        // Logs and reports setup failures right away, because no callback will run for a call that
        // was never enqueued.
        logger.logE(e)
        snackbarError.postValue(Event(e.message ?: resources.getString(R.string.unknown_server_error)))
        showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(false, false)))
    }
}
