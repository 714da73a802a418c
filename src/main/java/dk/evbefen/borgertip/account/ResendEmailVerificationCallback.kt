/*
 * Handles the result of a Retrofit call that resends the email verification. Each branch first
 * posts a stopped progress state, which is marked completed only on success. On success the user
 * sees a dialog with the registration success title and message, or a snackbar if there is no
 * view. An error response or a failed call posts the server's error text, the exception message or
 * a generic unknown-server error to the snackbar.
 */
package dk.evbefen.borgertip.account

import android.view.View

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.getUnknownServerError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResendEmailVerificationCallback(private val model: AccountViewModel, private val view: View?) : Callback<String> {
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (response.isSuccessful) {
            model.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(start = false, completed = true)))
            // Without a view there is no window for a dialog: the message goes to the snackbar instead.
            val context = view?.context
                ?: return model.snackbarError.postValue(Event(model.resources.getString(R.string.registration_success_message)))
            val alertDialog = MaterialAlertDialogBuilder(context)
                .setTitle(model.resources.getString(R.string.registration_success_title))
                .setMessage(model.resources.getString(R.string.registration_success_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { d, _ ->
                    d.dismiss()
                }
                .create()
            alertDialog.show()
        } else {
            // Reading the error body can throw, so the catch falls back to the exception message
            // and then to the generic error.
            try {
                model.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(start = false, completed = false)))
                model.snackbarError.postValue(Event(response.errorBody()?.string() ?: model.resources.getUnknownServerError()))
            } catch (exc: Exception) {
                model.snackbarError.postValue(Event(exc.message ?: model.resources.getUnknownServerError()))
            }
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        model.showActionProgress.postValue(Event(AccountViewModel.NetworkProgress(start = false, completed = false)))
        model.snackbarError.postValue(Event(t.message ?: model.resources.getUnknownServerError()))
    }

}
