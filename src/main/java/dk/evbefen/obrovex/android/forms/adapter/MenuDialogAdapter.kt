/*
 * Binds a menu-type form attribute row by showing the stored value in a text field and opening a
 * chooser dialog when the field or its end icon is tapped. The dialog comes from the injected
 * creator and receives the attribute's header, menu items and current value. Its callback writes
 * the chosen value back into itemData.value. Dialog launches run as coroutines on the main
 * dispatcher, and only the latest launch is tracked, so a new tap cancels one that has not yet
 * shown its dialog.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemChooserDialog
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MenuDialogAdapter(
    itemData: AttributeModel<MenuAttributeSettings>,
    private val menuDialogCreator: MenuItemChooserDialog.Creator
) :
    BasicAttributeAdapter<MenuDialogAdapter.ViewHolder, MenuAttributeSettings>(itemData) {

    /**
     * Main-dispatcher scope, so the dialog is created and shown on the UI thread; individual
     * launches are cancelled through previousWatchdogJob, not through the scope.
     */
    private val watcherService =
        CoroutineScope(Dispatchers.Main)
    /**
     * Handle to the most recent dialog launch; it is replaced on every tap.
     */
    private var previousWatchdogJob: Job? = null

    override fun getLayoutRes(): Int = R.layout.form_attr_menu

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ViewHolder?,
        position: Int,
        payloads: List<Any>
    ) {
        fillHeader(holder)
        // The same handler is wired to both the end icon and the text field, so either one opens
        // the chooser.
        holder?.let { viewHolder ->
            viewHolder.itemView?.let { view ->
                view.findViewById<TextInputLayout>(R.id.menuItemContainer)
                    .setEndIconOnClickListener { onClickHandler(viewHolder) }
                view.findViewById<AutoCompleteTextView>(R.id.menuItemButton)
                    .setText(itemData.value)
                view.findViewById<AutoCompleteTextView>(R.id.menuItemButton)
                    .setOnClickListener { onClickHandler(viewHolder) }
            }
        }
    }

    private fun onClickHandler(viewHolder: ViewHolder) {
        // Cancels a launch still waiting in its delay, so a quick double tap shows one dialog
        // instead of two.
        previousWatchdogJob?.cancel()
        previousWatchdogJob = watcherService.launch {
            // A null value is passed as an empty string, and the lambda stores the user's
            // selection into itemData.value.
            val dialog = menuDialogCreator.create(
                itemData.header,
                itemData.attributeSettings.menuItems,
                itemData.value ?: "",
                { itemData.value = it })
            // delay is a suspension point, so a cancel from a later tap during these 300 ms stops
            // this job before show runs.
            delay(300)
            // The item view's context must be an AppCompatActivity, or this cast throws.
            dialog.show(
                (viewHolder.itemView.context as AppCompatActivity).supportFragmentManager,
                "MenuItemDialog"
            )
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ViewHolder = ViewHolder(view, adapter)

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
