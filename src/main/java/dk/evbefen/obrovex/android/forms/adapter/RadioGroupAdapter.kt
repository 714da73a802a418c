/*
 * Shows a menu attribute as a single-choice list: each bind fills the shared header, attaches a
 * nested adapter to the menuItemsList RecyclerView and rebuilds its rows from the settings' menu
 * items. A row click writes that row's title into the attribute value.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemAdapter
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class RadioGroupAdapter(itemData: AttributeModel<MenuAttributeSettings>) :
    BasicAttributeAdapter<FlexibleViewHolder, MenuAttributeSettings>(itemData) {

 /**
  * Nested adapter owned by this item and reused across binds; it starts empty and is filled by
  * updateDataSet in bindViewHolder.
  */
 private  val listAdapter: FlexibleAdapter<MenuItemAdapter> = FlexibleAdapter(
        listOf()
    )


    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        fillHeader(holder)

        holder?.itemView.also {
            // Only a ViewGroup itemView is searched for the nested list; otherwise nothing past
            // fillHeader happens.
            if (it is ViewGroup) {
                it.findViewById<RecyclerView>(R.id.menuItemsList).apply {
                    this.adapter = listAdapter
                }

                it.findViewById<RecyclerView>(R.id.menuItemsList).apply {

                    layoutManager =

                        LinearLayoutManager(it.context)
                }

                // Returns true only when the click changes the value; a click on the already
                // selected title, or at a position with no item, leaves itemData.value untouched
                // and returns false.
                listAdapter.addListener(FlexibleAdapter.OnItemClickListener {view, position ->
                    val clickedItem = listAdapter.getItem(position)
                    if (clickedItem != null && itemData.value != clickedItem.itemData.title) {
                        itemData.value = clickedItem.itemData.title


                        true
                    } else false
                })

                // Rows are rebuilt on every bind, e.g. with items A, B, C and value B, only B's
                // row gets the selected flag true.
                listAdapter.updateDataSet( itemData.attributeSettings.menuItems
                    .map {
                        val menuAdapterItem = MenuItemAdapter.MenuAdapterItem(
                            it.value,
                            null,
                            itemData.value == it.value)
                        MenuItemAdapter(
                            menuAdapterItem
                        )
                    })

            }
        }

    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): FlexibleViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.form_attr_menu_in_list
    }

    class ViewHolder constructor(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)

}
