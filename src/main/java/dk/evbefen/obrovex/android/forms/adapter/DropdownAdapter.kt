/*
 * Binds one dropdown form attribute: an inner list of menu options with an optional search box
 * above it. On bind, bindViewHolder fills the inner list from the attribute's menu items, shows or
 * hides the search box, and attaches a text watcher. Typing either filters the local menu items
 * or, for searchable attributes, waits half a second and calls searchTextAndShowToList, which
 * posts the query to the form service and fills the list from the reply. Picking an item writes
 * its title and text into itemData. Every path shares listAdapter, so each one replaces or clears
 * the whole data set instead of merging.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemAdapter
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.DropDownSearchRequest
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import dk.evbefen.obrovex.android.forms.model.SearchDropdownResponse
import dk.evbefen.obrovex.android.forms.network.normalApi.FormNormalApiService
import dk.evbefen.obrovex.android.forms.network.normalApi.FormNormalRetrofitClientInstance

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * isSearchable selects a remote search over a local filter, and isTypeahead decides whether the
 * search box is shown at all. attributeID must be non-null for a remote search to run.
 */
class DropdownAdapter(
    itemData: AttributeModel<MenuAttributeSettings>,
    val isSearchable: Boolean = false,
    private val isTypeahead: Boolean = false,
    private val isMultiChoice: Boolean = false,
    private val gson: Gson,
    var attributeID: String? = null
) : BasicAttributeAdapter<FlexibleViewHolder, MenuAttributeSettings>(itemData) {

    /**
     * True while a delayed search is pending, so keystrokes in that window start no second search.
     * It belongs to the adapter, not to the view, so it is shared by every bind of this item.
     */
    var isWaiting = false

    /**
     * One inner adapter per dropdown item, created empty and attached again to the RecyclerView on
     * each bind. Its contents change through updateDataSet and clear only.
     */
    val listAdapter: FlexibleAdapter<MenuItemAdapter> = FlexibleAdapter(listOf())
    /**
     * Adds nothing to FlexibleViewHolder.
     */
    class ViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter) {

    }

    /**
     * Runs on every bind of the row, so each listener it sets is set again with every bind.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The header comes from the base class and is filled before the dropdown parts.
        fillHeader(holder)

        (holder?.itemView as? ViewGroup)?.let { root ->
            root.findViewById<RecyclerView>(R.id.menuItemsList).adapter = listAdapter
            root.findViewById<RecyclerView>(R.id.menuItemsList)
                .layoutManager = LinearLayoutManager(root.context)

            // Only isTypeahead decides visibility: both typeahead branches show the box, and
            // isSearchable without isTypeahead hides it. The shared static FormFragment.isEditView
            // is set to match.
            if (isSearchable && isTypeahead) {
                holder?.itemView?.findViewById<LinearLayout>(R.id.ll_search_layout)?.visibility =
                    View.VISIBLE
                FormFragment.isEditView = true
            } else if (isTypeahead) {
                holder?.itemView?.findViewById<LinearLayout>(R.id.ll_search_layout)?.visibility =
                    View.VISIBLE
                FormFragment.isEditView = true
            } else {
                holder?.itemView?.findViewById<LinearLayout>(R.id.ll_search_layout)?.visibility =
                    View.GONE
                FormFragment.isEditView = false
            }

            // Losing focus hides the soft keyboard for the search field. Gaining focus asks for
            // focus again.
            holder?.let {
                it.itemView.findViewById<AppCompatEditText>(R.id.edSearchDrop)
                    .setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            val imm: InputMethodManager = holder.itemView.context
                                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(
                                it.itemView.findViewById<AppCompatEditText>(R.id.edSearchDrop)
                                    .windowToken,
                                0
                            )
                        } else {
                            it.itemView.findViewById<AppCompatEditText>(R.id.edSearchDrop)
                                .requestFocus()
                        }
                    }
            }


            // Returning false when the clicked title already equals itemData.value leaves the
            // stored value untouched. A different item overwrites both value and text.
            listAdapter.addListener(FlexibleAdapter.OnItemClickListener { view, pos ->
                val item = listAdapter.getItem(pos) ?: return@OnItemClickListener false
                if (itemData.value == item.itemData.title) return@OnItemClickListener false
                itemData.value = item.itemData.title
                itemData.text = item.itemData.text
                return@OnItemClickListener true
            })

            itemData.attributeSettings.menuItems?.let { menu ->
                // Numeric entries come first in numeric order, followed by the rest unchanged
                val numericValues = menu.filter { it.text.toIntOrNull() != null }
                // Example: texts "10", "2", "Apple", "3" become "2", "3", "10", "Apple".
                // toIntOrNull treats "-1" as numeric, so it sorts first. Text too large for Int,
                // or with spaces, counts as non-numeric.
                val sortedNumericValues = numericValues.sortedWith(compareBy { it.text.toInt() })
                val nonNumericValues = menu.filter { it.text.toIntOrNull() == null }

                val sortedMenu = sortedNumericValues + nonNumericValues

                // isSelected compares each option's value with the current itemData.value, so the
                // chosen option stays marked after a rebind.
                listAdapter.updateDataSet(sortedMenu.map {
                    MenuItemAdapter(
                        MenuItemAdapter.MenuAdapterItem(
                            it.value,
                            imageURL = null,
                            isSelected = itemData.value == it.value,
                            isSearchDropdown = true,
                            text = it.text
                        )
                    )
                })
            }

            // The watcher of an earlier bind of this view is removed first, so a keystroke runs
            // only this bind's watcher.
            holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)?.apply {
                // The tag is keyed by the field's own id and holds the watcher that was added at
                // the end of the previous bind.
                removeTextChangedListener(getTag(R.id.edSearchDrop) as? TextWatcher)
            }
            holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)
                ?.addTextChangedListener(object : TextWatcher {
                    // This watcher reads the field's current text rather than the Editable
                    // argument. It picks one of three outcomes: search or filter when text is
                    // present, the full menu when empty, or an empty list when there are no menu
                    // items.
                    override fun afterTextChanged(p0: Editable?) {
                        if (holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)?.text.toString().length > 0) {
                            // A searchable attribute asks the server. Otherwise the local menu
                            // items are filtered.
                            if (isSearchable) {
                                if(!isWaiting) {
                                    // Wait briefly so that fast typing triggers only one search
                                    GlobalScope.launch {
                                        // The flag is set inside the coroutine, after launch, and
                                        // cleared once the delay ends.
                                        isWaiting = true
                                        delay(500)

                                        isWaiting = false

                                        // View changes must happen on the main thread, so the
                                        // search starts from a coroutine on Dispatchers.Main.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            // Perform network call here

                                            if (attributeID != null) {
                                                // The query is read when the delay ends, not at the
                                                // keystroke, so it holds whatever was typed during
                                                // the wait. The search is skipped when attributeID
                                                // is null.
                                                searchTextAndShowToList(
                                                    holder?.itemView?.findViewById<AppCompatEditText>(
                                                        R.id.edSearchDrop
                                                    )
                                                        ?.text.toString(),
                                                    holder?.itemView!!, attributeID!!
                                                )

                                            }

                                        }
                                    }
                                }
                            } else {
                                // Matching uses the default String.contains, which is
                                // case-sensitive. Example: "ap" matches "grape" but not "Apple".
                                itemData.attributeSettings.menuItems?.let {
                                        it.filter { item ->
                                            item.text.contains(holder?.itemView?.findViewById<AppCompatEditText>(
                                                R.id.edSearchDrop
                                            )
                                                ?.text.toString())
                                        }
                                    }?.let { filteredList ->

                                        if (filteredList.size > 0) {
                                            // A non-empty match hides the error text and replaces
                                            // the list. No match keeps the old list on screen and
                                            // shows the message.
                                            holder?.itemView?.findViewById<AppCompatTextView>(R.id.dropdown_error_text)
                                                ?.visibility = View.GONE
                                            listAdapter.clear()
                                            listAdapter.updateDataSet(filteredList.map {
                                                MenuItemAdapter(
                                                    MenuItemAdapter.MenuAdapterItem(
                                                        it.value,
                                                        imageURL = null,
                                                        isSelected = itemData.value == it.value,
                                                        isSearchDropdown = true,
                                                        text = it.text
                                                    )
                                                )
                                            })
                                        } else {
                                            holder?.itemView?.findViewById<AppCompatTextView>(R.id.dropdown_error_text)
                                                ?.visibility = View.VISIBLE
                                            holder?.itemView?.findViewById<AppCompatTextView>(R.id.dropdown_error_text)
                                                ?.text = "No data available"
                                        }


                                    }
                            }
                        } else if (itemData.attributeSettings.menuItems != null) {

                            // Empty text puts back every menu item in its stored order, without
                            // the numeric-first sort used at bind.
                            itemData.attributeSettings.menuItems?.let {
                                listAdapter.updateDataSet(it.map { it1 ->
                                    MenuItemAdapter(
                                        MenuItemAdapter.MenuAdapterItem(
                                            it1.value,
                                            imageURL = null,
                                            isSelected = itemData.value == it1.value,
                                            isSearchDropdown = true,
                                            text = it1.text
                                        )
                                    )
                                })
                            }

                        } else if (listAdapter != null) {
                            // With no menu items to put back, the list is emptied.
                            listAdapter.clear()
                        }


                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        // This checks the text before the edit, so it fires when the first
                        // character is about to be typed into an empty field. It flags edit mode
                        // and empties the list.
                        if (holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)?.text.toString().length <= 0)
                        {
                            FormFragment.isEditView = true
                            if (listAdapter != null) {
                                listAdapter.clear()
                            }
                        }
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        // This checks the text after the edit, so deleting the last character
                        // clears the list. afterTextChanged then refills it with the full menu.
                        if (holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)?.text.toString().length <= 0)
                        {
                            if (listAdapter != null) {
                                listAdapter.clear()
                            }
                        }
                    }
                }.also {
                    // The watcher is stored on the field so the next bind can find and remove it.
                    holder?.itemView?.findViewById<AppCompatEditText>(R.id.edSearchDrop)
                        ?.setTag(R.id.edSearchDrop, it)
                })

        }
    }


    /**
     * Called from the text watcher on the main thread. The request is queued, and the reply
     * updates the list, the progress bar and the error text inside the given view.
     */
    internal fun searchTextAndShowToList(query:String,view: View,attributeID: String){
        val progressBar = view.findViewById<MaterialProgressBar>(R.id.searchProgress)
        // The progress bar stays visible until onResponse or onFailure hides it.
        progressBar.visibility = View.VISIBLE
        var req = DropDownSearchRequest(attributeID,query)

        val headers = HashMap<String, String>()
        // The stored token is sent as a bearer token. Each header value comes from a new
        // AppPrefrences read using the keys as written.
        headers["Authorization"] = "Bearer " + AppPrefrences(view.context).getStringValue("auth_toke")
        headers["Client-product"] = "<CLIENT_PRODUCT_ID>"

        val applicationId = AppPrefrences(view.context).getStringValue("applcation_id")
        // If no application id is stored, this !! throws before any request is made.
        headers["x-bundle-id"] = applicationId!!
        headers["x-platform"] = "android"

        // A service is built on each search. The full URL is the stored "endpoints" value followed
        // by the fixed path.
        val service = FormNormalRetrofitClientInstance.buildService(FormNormalApiService::class.java)
        service.searchDropdown(AppPrefrences(view.context).getStringValue("endpoints") + "FormServiceV1/api/form/SearchAttributeValue",headers,req).enqueue(
            object : Callback<SearchDropdownResponse> {

                // Every failure inside this handler falls into the catch below, including a null
                // body hitting !!. The exception's message is then shown as the error text.
                override fun onResponse(
                    call: Call<SearchDropdownResponse>,
                    response: Response<SearchDropdownResponse>
                ) {
                    view.findViewById<MaterialProgressBar>(R.id.searchProgress).visibility =
                        View.INVISIBLE
                    try {
                        // Only statusKode 0 is handled as success. Any other code shows "No data
                        // available" and leaves the list as it was.
                        if (response.body()!!.statusKode == 0) {
                            view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).visibility =
                                View.GONE
                            // A null or empty data list clears the list and shows the message. A
                            // non-empty one replaces the list, with the current itemData.value
                            // marked as selected.
                            if (response.body()!!.data != null && response.body()!!.data!!.size > 0) {
                                if (listAdapter != null) {
                                    listAdapter.clear()
                                }
                                listAdapter.updateDataSet(
                                    response.body()!!.data!!.map {
                                        MenuItemAdapter(
                                            MenuItemAdapter.MenuAdapterItem(
                                                it.value,
                                                imageURL = null,
                                                isSelected = itemData.value == it.value,
                                                isSearchDropdown = true,
                                                text = it.text
                                            )
                                        )
                                    }
                                )
                            } else {
                                if (listAdapter != null) {
                                    listAdapter.clear()
                                }
                                view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).visibility =
                                    View.VISIBLE
                                view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).text =
                                    "No data available"
                            }
                        } else {
                            view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).visibility =
                                View.VISIBLE
                            view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).text =
                                "No data available"
                        }
                    }
                    catch (ex:Exception){
                        view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).visibility =
                            View.VISIBLE
                        view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).text =
                            ex.message
                    }
                }

                // A transport failure hides the progress bar and shows the throwable's message, or
                // the fixed fallback text when the message is null.
                override fun onFailure(call: Call<SearchDropdownResponse>, t: Throwable) {
                    view.findViewById<MaterialProgressBar>(R.id.searchProgress).visibility =
                        View.INVISIBLE
                    view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).visibility =
                        View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.dropdown_error_text).text =
                        t.message ?: "Unkonwn Error"
                }
            })
    }

    /**
     * Creates the plain ViewHolder. All wiring happens in bindViewHolder.
     */
    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): FlexibleViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * This layout must contain every id looked up above: menuItemsList, ll_search_layout,
     * edSearchDrop, dropdown_error_text and searchProgress.
     */
    override fun getLayoutRes(): Int {
        return R.layout.form_attr_dropdown_new
    }
}
