/*
 * Base for form fragments shown as dialogs. A subclass may supply a theme, which onCreate applies
 * before calling super, and onStart sizes the window to width by height.
 */
package dk.evbefen.obrovex.android.forms

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

abstract class BaseFormFragment : DialogFragment() {
    protected open val dialogTheme: Int? = null

    // set width to MatchParent
    protected open val width = ViewGroup.LayoutParams.MATCH_PARENT
    protected open val height = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onCreate(savedInstanceState: Bundle?) {
        dialogTheme?.let { setStyle(DialogFragment.STYLE_NORMAL, it) }
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        getDialog()?.window?.setLayout(width, height)

    }
}
