/*
 * Shows a menu attribute as a list of checkable rows and stores the checked titles in the
 * attribute value as a JSON array. The selection is parsed once into contentList when the item is
 * built. Each bind gives the settings' menu items to a nested FlexibleAdapter and marks the rows
 * whose value is in contentList. A row click toggles that title and rewrites the stored value.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemAdapter
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class CheckboxGroupInList(itemData: AttributeModel<MenuAttributeSettings>,
                          private val gson: Gson) :
        BasicAttributeAdapter<FlexibleViewHolder, MenuAttributeSettings>(itemData) {
    /**
     * The layout must contain the RecyclerView with id menuItemsList that bindViewHolder looks up.
     */
    override fun getLayoutRes(): Int =
            R.layout.form_attr_menu_in_list

    /**
     * The nested adapter for the menu rows starts empty and is refilled on each bind, so one
     * instance serves every bind of this item.
     */
    private val listAdapter =
            FlexibleAdapter<MenuItemAdapter>(emptyList())
    /**
     * The stored value is a JSON array of strings, and a null or empty value parses as an empty
     * list. Selected entries are kept in this list, and it is rewritten on every toggle.
     */
    private val contentList: MutableList<String> =
            gson.fromJson<List<String>>(itemData.value
                    ?: "[]", object : TypeToken<List<String>>() {

            }.type)?.toMutableList() ?: mutableListOf()


    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: FlexibleViewHolder?, position: Int, payloads: MutableList<Any>?) {
        fillHeader(holder)
        (holder?.itemView as? ViewGroup)?.apply {
            findViewById<RecyclerView>(R.id.menuItemsList).adapter = listAdapter
            // A RecyclerView shows no rows without a layout manager, so one is set next to the
            // adapter.
            findViewById<RecyclerView>(R.id.menuItemsList).layoutManager = LinearLayoutManager(context)
            // A click looks up the row by position and toggles its title; returning false when no
            // item is there reports the click as unhandled.
            listAdapter.addListener(FlexibleAdapter.OnItemClickListener { _, position ->
                listAdapter.getItem(position)?.let {
                    updateCheckboxData(it.itemData.title)
                    true
                } ?: false
            })
            // Rows are rebuilt from the settings' menu items on every bind, and the third flag is
            // the checked state read from contentList, so rows keep toggles made earlier.
            listAdapter.updateDataSet(itemData.attributeSettings.menuItems.map {
                MenuItemAdapter(MenuItemAdapter.MenuAdapterItem(
                        it.value,
                        null,
                        checkAvailability(it.value),
                        true,
                        false))
            })
        }
    }

    /**
     * Toggles a title in or out of the selection and writes it back. For example, with ["A"],
     * toggling "B" stores ["A","B"]; toggling "A" and then "B" empties the list, and the value is
     * then written as an empty string rather than [].
     */
    private fun updateCheckboxData(title: String) {
        if (contentList.contains(title))
            contentList.remove(title)
        else
            contentList.add(title)
        itemData.value = if (contentList.size > 0) gson.toJson(contentList) else ""
    }

    /**
     * Pre-checks a row when its exact title is already selected.
     */
    private fun checkAvailability(title: String): Boolean = contentList.contains(title)

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): FlexibleViewHolder {
        return ViewHolder(view, adapter)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>)
        : FlexibleViewHolder(view, adapter)
}
