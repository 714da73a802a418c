package dk.evbefen.borgertip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

abstract class BaseBorgertipFragment : Fragment() {
    protected var lastAlertDialog: AlertDialog? = null

    /**
     * Inflated with attachToRoot false, because the fragment manager attaches the view itself.
     */
    @get:LayoutRes
    protected abstract val resID: Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(resID, container, false)
    }

    /**
     * A dialog still showing is released without dismiss(). Only one no longer showing gets
     * dismissed.
     */
    override fun onPause() {
        super.onPause()
        if (lastAlertDialog != null && lastAlertDialog!!.isShowing) {
            lastAlertDialog = null
        }
        if (lastAlertDialog != null) {
            lastAlertDialog!!.dismiss()
        }
        // The reference is always cleared on pause.
        lastAlertDialog = null
    }


}
