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
     * A dialog still showing is kept, so the screen shows it on resume; it is dismissed when the
     * view is destroyed. Only one no longer showing gets dismissed on pause.
     */
    override fun onPause() {
        super.onPause()
        if (lastAlertDialog != null && lastAlertDialog!!.isShowing) {
            return
        }
        if (lastAlertDialog != null) {
            lastAlertDialog!!.dismiss()
        }
        // A dialog no longer showing is cleared on pause.
        lastAlertDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lastAlertDialog?.dismiss()
        lastAlertDialog = null
    }


}
