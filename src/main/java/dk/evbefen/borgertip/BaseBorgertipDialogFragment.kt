/*
 * Lets subclasses override the dialog's width, height and optional theme. The theme is applied in
 * onCreate before super runs, and the size is applied in onStart, once the dialog's window exists.
 */
package dk.evbefen.borgertip

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

abstract class BaseBorgertipDialogFragment: DialogFragment() {

    protected open val height = ViewGroup.LayoutParams.WRAP_CONTENT
    protected open val width = ViewGroup.LayoutParams.MATCH_PARENT
    protected open val dialogTheme: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        dialogTheme?.let {
            setStyle(STYLE_NORMAL, it)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(width, height)
    }


}
