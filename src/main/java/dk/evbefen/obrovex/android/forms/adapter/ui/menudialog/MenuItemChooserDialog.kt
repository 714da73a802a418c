/*
 * Lists menu choices in a full-screen fragment and returns the tapped choice to a callback.
 * Creator fills the fragment's title, items, current value and callback before it is shown.
 * onViewCreated sets up the toolbar and RecyclerView, then builds MenuItemAdapter rows from those
 * fields. A tap passes the row's title, which is the menu item's value, to the callback and closes
 * the fragment only when it is running as a dialog.
 */
package dk.evbefen.obrovex.android.forms.adapter.ui.menudialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import dk.evbefen.obrovex.android.forms.BaseFormDialogFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration

import kotlinx.android.synthetic.main.menu_item_chooser_dialog.view.*

class MenuItemChooserDialog : BaseFormDialogFragment() {
    override var layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    override var layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
    // These fields are set only by Creator and read once, in onViewCreated, so they must be set
    // before the view is created.
    private var onValueSelected: ((String) -> Unit)? = null
    private var title: String = ""
    private var menuItems: List<MenuAttributeSettings.MenuItem> = emptyList()
    private var selectedValue: String = ""

    // Starts empty; updateList fills it once the list view exists.
    private val adapter = FlexibleAdapter<MenuItemAdapter>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FormFullScreenDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_item_chooser_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar is only shown when displayed as a dialog
        if (dialog == null) {
            view.menuDialogToolbar.visibility = View.GONE
        } else {
            view.menuDialogToolbar.title = title
            // Closes without calling onValueSelected, so the caller gets no value.
            view.menuDialogToolbar.setNavigationOnClickListener {
                dismiss()
            }
        }

        view.dialogMenuItemsList.apply {
            layoutManager = LinearLayoutManager(this@MenuItemChooserDialog.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }

            adapter = this@MenuItemChooserDialog.adapter
            // The divider is sized from the menu_item layout even though these rows, built with
            // isMenu left false, inflate checkbox_item_updated.
            addItemDecoration(
                FlexibleItemDecoration(
                    view.dialogMenuItemsList.context
                ).withDefaultDivider(R.layout.menu_item)
            )
        }
        // Returning true marks the click as handled. If no item exists at the position, false is
        // returned and nothing is reported.
        adapter.addListener(OnItemClickListener { _, position ->
            val item = adapter.getItem(position) ?: return@OnItemClickListener false
            onValueSelected?.invoke(item.itemData.title)
            if (dialog != null) {
                dismiss()
            }
            true

        })

        updateList()
    }

    private fun updateList() {
        // Each menu item becomes one row whose title is its value; an empty icon URI becomes null
        // so the row hides its icon. Only a row whose value equals selectedValue is selected. For
        // example, with values A, B, C and selectedValue "B", only B is highlighted. isCheckbox
        // and isMenu keep their false defaults.
        adapter.updateDataSet(menuItems.map {
            val menuItem = MenuItemAdapter.MenuAdapterItem(
                it.value,
                if (it.iconUri.isNullOrEmpty()) null else it.iconUri,
                selectedValue == it.value
            )
            return@map MenuItemAdapter(menuItem)
        })
    }

    class Creator {
        /**
         * Returns a configured but not yet shown instance; a null title becomes an empty toolbar
         * title.
         */
        fun create(
            title: String?,
            menuItems: List<MenuAttributeSettings.MenuItem>,
            selectedValue: String,
            finishListener: (String) -> Unit
        ): MenuItemChooserDialog = MenuItemChooserDialog().apply {
            this.title = title ?: ""
            this.menuItems = menuItems
            this.selectedValue = selectedValue
            this.onValueSelected = finishListener
        }
    }


}
