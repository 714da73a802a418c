package dk.evbefen.obrovex.android.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class FormFragmentDialog : BaseFormDialogFragment() {

    companion object FragmentCreator {
        /**
         * Use this factory rather than the constructor. fragmentToDisplay is set only here, and
         * onViewCreated reads it on first creation only.
         */
        fun createWithFragment(fragment: BaseFormFragment,
                               layoutHeight: Int = DEFAULT_LAYOUT_HEIGHT,
                               layoutWidth: Int = DEFAULT_LAYOUT_WIDTH): FormFragmentDialog {
            val newDialog = FormFragmentDialog()
            newDialog.fragmentToDisplay = fragment
            newDialog.layoutHeight = layoutHeight
            newDialog.layoutWidth = layoutWidth
            return newDialog
        }
    }

    private lateinit var fragmentToDisplay: BaseFormFragment

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form fragment is placed in fragmentHolder inside this dialog's own layout, using the
        // child fragment manager, which restores it itself when the dialog is recreated.
        if (savedInstanceState == null) childFragmentManager.beginTransaction()
                .replace(R.id.fragmentHolder, fragmentToDisplay).commit()

    }
}
