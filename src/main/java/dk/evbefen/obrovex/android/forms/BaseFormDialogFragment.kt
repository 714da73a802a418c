/*
 * Base dialog for hosting forms. It builds a full-screen dialog with no title bar from the
 * full_screen_dialog style. On every start it sizes the window to layoutWidth by layoutHeight,
 * which default to match-parent width and wrap-content height and can be changed before the dialog
 * starts.
 */
package dk.evbefen.obrovex.android.forms

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

abstract class BaseFormDialogFragment : DialogFragment() {
    var dialogTag: String = "DefaultTag"
        protected set

    companion object {
        const val DEFAULT_LAYOUT_HEIGHT = FrameLayout.LayoutParams.WRAP_CONTENT
        const val DEFAULT_LAYOUT_WIDTH = FrameLayout.LayoutParams.MATCH_PARENT
    }

    protected open var layoutWidth = DEFAULT_LAYOUT_WIDTH
    protected open var layoutHeight = DEFAULT_LAYOUT_HEIGHT

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.full_screen_dialog)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return dialog

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(layoutWidth, layoutHeight)
    }

    override fun onDestroyView() {
        // For a retained instance, a null dismiss message means no dismiss callback is sent when
        // the dialog is dismissed as its view is torn down.
        if (retainInstance && dialog != null) dialog!!.setDismissMessage(null)
        super.onDestroyView()
    }
}
