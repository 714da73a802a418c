/*
 * Renders a menu-type attribute as an inline list instead of a dialog. Each bind installs a nested
 * FlexibleAdapter of MenuItemAdapter rows into the row's RecyclerView and rebuilds its data from
 * the attribute's menu items. The row whose value equals the current selection is marked as
 * selected. Tapping a row stores its title in itemData.value. Before filling the list, binding
 * tries to close the soft keyboard.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemAdapter
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

open class MenuInListAdapter(
    val context: Context?,
    itemData: AttributeModel<MenuAttributeSettings>
) :
    BasicAttributeAdapter<FlexibleViewHolder, MenuAttributeSettings>(itemData) {
    /**
     * One nested adapter per attribute adapter, reused across binds; it starts empty and is filled
     * by updateDataSet during bindViewHolder.
     */
    private val listAdapter: FlexibleAdapter<MenuItemAdapter> = FlexibleAdapter(emptyList())

    override fun getLayoutRes(): Int = R.layout.form_attr_menu_in_list

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: List<Any>
    ) {
        fillHeader(holder)
        (holder?.itemView as? ViewGroup)?.let { view ->
            try {
                // The keyboard is hidden only while the input method is accepting text. Any
                // exception, such as a context that is not an Activity or a window with no focused
                // view, is caught and ignored so binding continues.
                val imm =
                    holder?.itemView?.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isAcceptingText) {
                    imm.hideSoftInputFromWindow(
                        (holder?.itemView?.context as Activity).currentFocus!!.windowToken,
                        0
                    )
                }
            } catch (e: Exception) {
            }
            view.findViewById<RecyclerView>(R.id.menuItemsList).adapter = listAdapter
            view.findViewById<RecyclerView>(R.id.menuItemsList).layoutManager =
                LinearLayoutManager(view.context)
            // Returns true only when the selection changes. For example, with value "A", tapping
            // the row titled "B" sets value to "B" and returns true, while tapping "A" again
            // returns false. A position with no item also returns false.
            listAdapter.addListener(FlexibleAdapter.OnItemClickListener { view, position ->
                listAdapter.getItem(position)?.let {
                    if (itemData.value == it.itemData.title) {
                        false
                    } else {
                        itemData.value = it.itemData.title
                        true
                    }
                } ?: false
            })
            // Each menu item becomes a row. An empty or null iconUri is normalised to null. The
            // selected flag is true only for the item whose value equals itemData.value, so a null
            // value normally selects no row.
            listAdapter.updateDataSet(itemData.attributeSettings.menuItems.map {
                MenuItemAdapter(
                    MenuItemAdapter.MenuAdapterItem(
                        it.value,
                        if (it.iconUri.isNullOrEmpty()) null else it.iconUri,
                        itemData.value == it.value
                    )
                )
            })
        }
    }

    private fun getIconUrlForFlavour(urlBase: String, url: String): String {
        return if (AppPrefrences(context!!).getStringValue("applcation_id")
                .equals("dk.borgertip.aab", true)
        ) {
            if (url.contains("?")) {
                "$urlBase" + url.split('?')[1]
            } else {
                "$urlBase$url"
            }
        } else {
            if (url.contains("files.obrovex") || url.contains("testfiles.obrovex")) {
                url
            } else {
                if (url.contains("?")) {
                    "$urlBase" + url.split('?')[1]
                } else {
                    "$urlBase$url"
                }
            }
        }
    }

    /**
     * Returns the nested ViewHolder, typed as its FlexibleViewHolder parent to match the adapter's
     * generic parameter.
     */
    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): FlexibleViewHolder = ViewHolder(view, adapter)

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
