package dk.evbefen.borgertip.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import dk.evbefen.borgertip.BaseBorgertipDialogFragment
import dk.evbefen.borgertip.R

/**
 * A dialog asking the user for an email address to reset the password for.
 *
 * This dialog ensures a non-empty email address has been given.
 */
class ResetPasswordDialog : BaseBorgertipDialogFragment() {
    /**
     * Set through Creator.create, and again by the login screen on a dialog the framework has
     * recreated (e.g. on a configuration change). When this is null, a non-empty email still
     * closes the dialog but no action runs.
     */
    internal var onPasswordReset: ((String) -> Unit)? = null // lambda set by caller (action to run with the given email)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reset_password_dialog, container, false)
    }

    /**
     * Hook up events
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.cancelDialogButton).setOnClickListener { dismiss() }

        view.findViewById<Button>(R.id.resetPasswordButton).setOnClickListener { _ ->
            val email = view.findViewById<TextInputEditText>(R.id.resetPasswordEmail).text.toString()
            // Only an empty field is rejected. Whitespace is neither trimmed nor refused. On
            // rejection the dialog stays open and shows the error.
            if (email.isEmpty()) {
                view.findViewById<TextInputLayout>(R.id.resetPasswordEmailWrapper).error = getString(R.string.login_reset_dialog_empty_email_error)
                return@setOnClickListener
            }

            // The caller's action runs first, then the dialog closes. It only closes here after a
            // non-empty email.
            onPasswordReset?.invoke(email)
            dismiss()
        }
    }

    class Creator {
        /**
         * Creates a new instance of this view
         */
        fun create(onPasswordReset: (String) -> Unit): ResetPasswordDialog {
            val res = ResetPasswordDialog()
            res.onPasswordReset = onPasswordReset
            return res
        }
    }
}
