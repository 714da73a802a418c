package dk.evbefen.borgertip.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    lateinit var dialog: AlertDialog

    init {
        // Retained across configuration changes; the dialog it holds belongs to the old activity,
        // so onCreateDialog does not show it again.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated (after a configuration change or process death), the fragment has no dialog
        // that can show on this activity: it closes itself
        if (savedInstanceState != null) return super.onCreateDialog(savedInstanceState).also { showsDialog = false; dismiss() }
        dialog.setOnDismissListener { dismiss() }
        return dialog
    }

    class Creator {
        /**
         * Use this instead of the constructor, because onCreateDialog needs dialog set first.
         */
        fun create(dialog: AlertDialog): AlertDialogFragment {
            return AlertDialogFragment()
                .apply { this.dialog = dialog }
        }
    }
}
