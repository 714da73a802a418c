package dk.evbefen.borgertip.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    lateinit var dialog: AlertDialog

    init {
        // Retained across configuration changes so the lateinit dialog survives; a newly created
        // instance would throw on first access.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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
