/*
 * Shows a form as a list of attribute pages in a RecyclerView, either paged sideways with arrow
 * controls or as one vertical list, and ties it to a shared FormViewModel. Once the view exists,
 * the fragment observes the ViewModel's LiveData streams to replace, insert or remove pages,
 * switch the arrows on and off, add or drop a trailing summary page, and show errors, progress and
 * completion dialogs. It then asks the ViewModel to load either a new or an existing form. Each
 * attribute page gets a change listener that sends edits back to the ViewModel with a snapshot of
 * the current pages. A companion object keeps process-wide state and stores small JSON maps in app
 * preferences, and FragmentCreator builds configured instances on the main thread.
 */
package dk.evbefen.obrovex.android.forms

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.takusemba.multisnaprecyclerview.MultiSnapHelper

import dk.evbefen.obrovex.android.forms.adapter.BasicAttributeAdapter
import dk.evbefen.obrovex.android.forms.adapter.SummaryAdapter
import dk.evbefen.obrovex.android.forms.di.FormKoinComponent
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.mapbox.MapBoxDialogFragment
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.AttributeValuesModel
import dk.evbefen.obrovex.android.forms.model.MapStyle
import dk.evbefen.obrovex.android.forms.network.model.FormAttribute

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.Payload

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * All configuration fields below are set by FragmentCreator before the view is created, and
 * onViewCreated reads them once to pick the layout mode and which form to load.
 */
class FormFragment : BaseFormFragment(), FormKoinComponent {

    /**
     * ViewModel instantiated via Koin
     */
    private val vm: FormViewModel by sharedViewModel(owner = { ViewModelOwner.from(this) })

    /**
     * Set only in horizontal mode; in vertical mode it stays null, so every layoutManager?.run
     * block (navigation, title, arrow state) does nothing.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * FlexibleAdapter: Handles Attribute-MetaData in the end
     */
    private val adapter = FlexibleAdapter<BasicAttributeAdapter<*, *>>(emptyList())
    /**
     * Compared with maxScrollIndex in logs and copied into maxScrollIndex when the required flag
     * turns false; nothing in this class changes it from 0.
     */
    private var currentPosition = 0
    /**
     * Incremented each time formIsRequire emits true and reset to currentPosition when it emits
     * false.
     */
    private var maxScrollIndex = 0
    /**
     * Chooses between the paged horizontal layout with arrows and snapping, and the plain vertical
     * list; it also controls whether a summary page is ever added.
     */
    private var isHorizontalScroll = false
    /**
     * Holds the last horizontal scroll delta; a positive value means the pages were moving
     * forward.
     */
    private var scrollValue = 0
    /**
     * Index of the last page the user was allowed to reach; a blocked forward scroll jumps back to
     * it.
     */
    private var scrollCurrentPos = 0
    /**
     * Passed to vm.fetchForm when no formUUID is set.
     */
    private var firstAttributeID: String = ""
    /**
     * Called with the result once the form is finished, uploaded, acknowledged in a thanks dialog
     * or closed from the toolbar.
     */
    private var onFormFinish: ((success: Boolean, reason: String) -> Unit)? = null
    /**
     * When null, the toolbar is hidden entirely.
     */
    private var formTitle: String? = null
    private var token: String? = null
    private var appID: String? = null
    /**
     * A non-empty value means an existing form is edited: the ViewModel loads it with
     * fetchEditForm, and the delete menu deletes it instead of just leaving.
     */
    private var formUUID: String? = null
    /**
     * Result of vm.checkIfRequire for the current page; when false, forward scrolling is undone.
     */
    private var isRequireItem = false
    /**
     * The one confirmation or thanks dialog this fragment currently owns, kept so onPause and
     * onDestroyView can dismiss it.
     */
    private var lastDialog: AlertDialog? = null

    /**
     * Passed on to the SummaryAdapter when the summary page is built.
     */
    private var shortText: String? = null

    init {
        // Keeps this instance and its configuration fields across configuration changes, since
        // they are set through properties and not arguments.
        retainInstance = true
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)
    }

    /**
     * Static state shared by every FormFragment instance and by code outside it; it outlives any
     * one view, so values stay from one form to the next unless overwritten.
     */
    companion object {
        var isEditView: Boolean = false
        /**
         * Set to the hosting activity in onViewCreated; the save and get helpers below dereference
         * it with !!, so they need a fragment view to have been created first.
         */
        var mContext: Context? = null

        var projectDesList: HashMap<String, Boolean> = HashMap<String, Boolean>()
        var projectTypeaheadList: HashMap<String, Boolean> = HashMap<String, Boolean>()
        var projectSearchList: HashMap<String, String> = HashMap<String, String>()
        var attributeValueList: ArrayList<AttributeValuesModel> = arrayListOf()
        var mapStyleList: ArrayList<MapStyle> = arrayListOf()
        /**
         * Position of the most recent entry passed to addAttributeToList.
         */
        var lastPosition: Int = 0
        var responseAllAttributes: List<FormAttribute>? = null

        var rightNavigation: ImageView? = null
        var textInputEditText: TextInputEditText? = null
        var textInputLayout: TextInputLayout? = null
        var mapboxStyle: String? = null
        /**
         * Separate from the instance field of the same name; inside instance methods an
         * unqualified lastDialog refers to the instance AlertDialog.
         */
        var lastDialog: MapBoxDialogFragment? = null
        var formProgressbar: MaterialProgressBar? = null
        /**
         * Updated to scrollCurrentPos whenever horizontal scrolling comes to rest.
         */
        var currentAttributePosition = 0
        var currentAttributePositionScroll = 0
        /**
         * Set to true whenever an arrow starts a smooth scroll; this class never resets it.
         */
        var isButtonClicked: Boolean = false
        var isDialogShowing: Boolean = false
        const val IS_SEARCHABLE: String = "SearchableDetails"
        const val IS_TYPEAHEAD: String = "isTypeAged"
        const val SEARCHED_TEXT: String = "Searched_text"


        /**
         * Merges the key into the in-memory map, then rewrites the whole map as JSON under
         * IS_SEARCHABLE.
         */
        fun saveSearchableDetails(key: String, value: Boolean) {
            // Because the map is shared, a key written earlier in the process is rewritten to
            // storage again on each save.
            projectDesList.put(key, value)
            val json: String = Gson().toJson(projectDesList)
            AppPrefrences(mContext!!).setStringValue(IS_SEARCHABLE, json)
        }

        /**
         * Replaces the in-memory map with the stored one and looks up the key. A missing key,
         * missing or unreadable JSON, or a null mContext all end in the catch and give false, so
         * false also means "unknown".
         */
        fun getSearchableDetails(key: String): Boolean {
            try {
                // The map is cleared before it is read, so if the read fails it is left empty, and
                // the next saveSearchableDetails writes only its own key to storage.
                projectDesList.clear()
                val responseString: String? = AppPrefrences(mContext!!).getStringValue(IS_SEARCHABLE)
                val token = object : TypeToken<HashMap<String?, Boolean?>?>() {}.type
                projectDesList = Gson().fromJson(responseString, token)
                return projectDesList[key]!!
            } catch (e: Exception) {
                return false
            }

        }

        /**
         * Same pattern as saveSearchableDetails, stored under SEARCHED_TEXT.
         */
        fun saveSearchText(key: String, value: String) {
            projectSearchList.put(key, value)
            val json: String = Gson().toJson(projectSearchList)
            AppPrefrences(mContext!!).setStringValue(SEARCHED_TEXT, json)
        }

        /**
         * Works like getSearchableDetails but returns null, not false, when the key or stored data
         * is missing.
         */
        fun getSearchText(key: String): String? {
            return try {
                projectSearchList.clear()
                val responseString: String? = AppPrefrences(mContext!!).getStringValue(SEARCHED_TEXT)
                val token = object : TypeToken<HashMap<String?, String?>?>() {}.type
                projectSearchList = Gson().fromJson(responseString, token)
                projectSearchList[key]!!
            } catch (e: Exception) {
                null
            }

        }

        /**
         * Same pattern as saveSearchableDetails, stored under IS_TYPEAHEAD.
         */
        fun saveIsTypeahead(key: String, value: Boolean) {
            projectTypeaheadList.put(key, value)
            val json: String = Gson().toJson(projectTypeaheadList)
            AppPrefrences(mContext!!).setStringValue(IS_TYPEAHEAD, json)
        }

        /**
         * Same contract as getSearchableDetails, reading IS_TYPEAHEAD.
         */
        fun getIsTypeahead(key: String): Boolean {
            try {
                projectTypeaheadList.clear()
                val responseString: String? = AppPrefrences(mContext!!).getStringValue(IS_TYPEAHEAD)
                val token = object : TypeToken<HashMap<String?, Boolean?>?>() {}.type
                projectTypeaheadList = Gson().fromJson(responseString, token)
                return projectTypeaheadList[key]!!
            } catch (e: Exception) {
                return false
            }

        }

        /**
         * Keeps attributeValueList ordered by position as a trail of values. Every entry at or
         * after the new position is dropped before the new one is added, so changing an earlier
         * page discards values from later pages. Example: entries at 2, 5 and 7 plus a new one at
         * 5 leave 2 and the new 5.
         */
        fun addAttributeToList(position: Int, attributeModel: AttributeModel<*>) {
            try {
                if (attributeValueList.size > 0) {
                    // Any error while pruning is ignored, and the new entry is still added.
                    attributeValueList.removeAll { valueModel -> valueModel.positions >= position }
                }
            } catch (e: Exception) {

            }

            val model = AttributeValuesModel(
                positions = position,
                attributeModel = attributeModel
            )

            // Records the most recent position even when it is lower than earlier ones.
            lastPosition = position

            // model.attributeModel was just set from a non-null parameter, so the !! holds here.
            Log.d("API_CHECK", "Added in List " + model.attributeModel!!.header + " " + position)

            attributeValueList.add(model)
        }

        /**
         * Stores map style lists per attributeID as one JSON array under "mapurls". A stored entry
         * with that id gets the new styles; a new entry is appended only when none has it.
         * attributeID must be non-null whenever an entry is appended.
         */
        fun addToMap(context: Context, attributeID: String?, mapStyleList: ArrayList<MapStyle>) {

            // The mapStyleList parameter hides the companion field of the same name, so only the
            // passed list is stored.
            val appPrefrences: AppPrefrences = AppPrefrences(context)

            var draftList: ArrayList<DraftMapUrls> = arrayListOf()
            val responseString: String? = appPrefrences.getStringValue("mapurls")

            var isUpdate = false

            if (!responseString.isNullOrEmpty()) {
                draftList = Gson().fromJson(
                    responseString,
                    object : TypeToken<ArrayList<DraftMapUrls?>?>() {}.type
                )
                // Every stored entry with a matching id is updated, not only the first one. The
                // stored list's contents are replaced with the new styles, so the same list object
                // is kept.
                draftList.forEach {
                    if (it.attributeID == attributeID) {
                        it.mapStyleList.apply { clear(); addAll(mapStyleList) }
                        isUpdate = true
                    }
                }
                // A null attributeID that matches no entry makes the !! throw here.
                if (!isUpdate) {
                    draftList.add(DraftMapUrls(attributeID!!, mapStyleList))
                }

                // The whole array is always written back, even when only an existing entry
                // changed.
                appPrefrences.setStringValue("mapurls", Gson().toJson(draftList))

            } else {

                val model = DraftMapUrls(
                    attributeID = attributeID!!,
                    mapStyleList = mapStyleList
                )
                draftList.add(model)

                appPrefrences.setStringValue("mapurls", Gson().toJson(draftList))
            }
        }

        /**
         * Returns the style list of the first stored entry whose id equals attributeID, or a new
         * empty list when nothing is stored or nothing matches. Callers get a freshly parsed list,
         * so changing it does not change storage.
         */
        fun getFromMap(context: Context, attributeID: String?): ArrayList<MapStyle> {
            val appPrefrences: AppPrefrences = AppPrefrences(context)

            val responseString: String? = appPrefrences.getStringValue("mapurls")

            if (!responseString.isNullOrEmpty()) {
                val draftList: ArrayList<DraftMapUrls> = Gson().fromJson(
                    responseString,
                    object : TypeToken<ArrayList<DraftMapUrls?>?>() {}.type
                )
                draftList.forEach {
                    if (it.attributeID == attributeID) {
                        return it.mapStyleList
                    }
                }
            }

            return arrayListOf()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stored statically so code outside this view can reach the progress bar.
        formProgressbar = view.findViewById<MaterialProgressBar>(R.id.formProgress)

        mContext = activity

        // In horizontal mode each attribute is a full page: a snap helper with an interval of one
        // lets a fling move exactly one page, and the arrow buttons move past "action" pages.
        if (isHorizontalScroll) {
            MultiSnapHelper(interval = 1).apply {
                attachToRecyclerView(view.findViewById(R.id.formAttributesList))
            }
            view.findViewById<RecyclerView>(R.id.formAttributesList).layoutManager =
                LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
                    .also { layoutManager = it }

            // Sets the arrow state once before any scroll happens.
            setNavigationIcons(view)

            /**
             * Toggle needed variables on swiping through attributes as well as navigation through navigation controls
             */
            view.findViewById<RecyclerView>(R.id.formAttributesList)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Acts as a gate on forward movement. The current page is checked with the
                    // ViewModel; if the check returns false while the list moves forward (dx > 0),
                    // the list jumps back to scrollCurrentPos. Otherwise the arrows, the menu and
                    // the title are refreshed, and the page that is now first visible becomes the
                    // new allowed position.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        checkKeyboard()
                        Log.d("Scroll_CHECK1 scroll values", "" + scrollCurrentPos)

                        try {
                            // A missing item (bad index or empty adapter) or a failing check falls
                            // back to vm.byPassRequire.
                            val currentValue =
                                adapter.getItem(scrollCurrentPos)!!.itemData
                            isRequireItem = vm.checkIfRequire(currentValue)
                        } catch (e: Exception) {
                            isRequireItem = vm.byPassRequire()
                        }

                        scrollValue = dx

                        // Moving backward (dx < 0) or no horizontal motion is always allowed; only
                        // forward motion is checked.
                        if (scrollValue > 0 && !isRequireItem) {
                            view.findViewById<RecyclerView>(R.id.formAttributesList)
                                .scrollToPosition(scrollCurrentPos)
                        } else {

                            setNavigationIcons(view)

                            Log.d(
                                "Scroll_CHECK scr free",
                                "    " + currentPosition + " max " + maxScrollIndex
                            )

                            // Rebuilds the options menu, whose upload button depends on which page
                            // is visible.
                            activity?.invalidateOptionsMenu()

                            // Title and scrollCurrentPos advance only on scrolls that were allowed,
                            // so a snap-back returns to the last valid page.
                            layoutManager?.run {
                                // Each allowed scroll step updates the title to the visible page's
                                // screenTitle and then checks whether that new page lets forward
                                // motion continue.
                                val currentPosition = findFirstVisibleItemPosition()
                                adapter.getItem(currentPosition)?.itemData?.screenTitle?.let {
                                    activity?.setTitle(it)
                                }
                                scrollCurrentPos = currentPosition

                                try {
                                    val currentValue =
                                        adapter.getItem(currentPosition)!!.itemData
                                    isRequireItem = vm.checkIfRequire(currentValue)
                                } catch (e: Exception) {
                                    isRequireItem = vm.byPassRequire()
                                }
                            }
                        }
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)

                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The shared position is published only once motion stops, so readers
                            // never see the in-between pages of a smooth scroll.
                            currentAttributePosition = scrollCurrentPos
                            Log.d(
                                "Scroll_CHECK1",
                                "SCROLL_STATE_IDLE " + scrollCurrentPos + " $isRequireItem" + " $scrollValue"
                            )
                        }

                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            Log.d("Scroll_CHECK1", "SCROLL_STATE_DRAGGING")
                        }

                        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            Log.d("Scroll_CHECK1", "SCROLL_STATE_SETTLING")
                        }
                    }
                })


            // Goes back to the nearest earlier page that is not of type "action", and clears focus
            // first so the keyboard state does not follow the old page.
            view.findViewById<ImageView>(R.id.leftNavigation).setOnClickListener {
                textInputEditText?.let {
                    if (it.hasFocus()) {
                        it.clearFocus()
                    }
                }

                textInputLayout?.let {
                    if (it.hasFocus()) {
                        it.clearFocus()
                    }
                }

                layoutManager?.run {
                    val currentPosition = findFirstVisibleItemPosition()

                    // The pages before the visible one are reversed so that the index found counts
                    // backward from the current page. Example: pages [a, action, action, current
                    // at 3] give the reversed list [action, action, a], index 2, and a target of 3
                    // - 1 - 2 = 0. If every earlier page is an action, the index is -1 and the
                    // target is the current page.
                    val items = adapter.currentItems.subList(0, currentPosition)
                    val middlePosition = getIndexOfFirstNonActionType(items.reversed())


                    isButtonClicked = true

                    view.findViewById<RecyclerView>(R.id.formAttributesList)
                        .smoothScrollToPosition(currentPosition - 1 - middlePosition)
                }
            }

            // Goes forward to the next page that is not of type "action". Example: current page 0
            // and pages [current, action, b] give the sublist [action, b], index 1, and a target
            // of 0 + 1 + 1 = 2. If only actions follow, the index is -1 and the target is the
            // current page.
            view.findViewById<ImageView>(R.id.rightNavigation).setOnClickListener {

                layoutManager?.run {
                    val currentPosition = findFirstVisibleItemPosition()
                    val items = adapter.currentItems
                    val middleValue =
                        getIndexOfFirstNonActionType(items.subList(currentPosition + 1, adapter.currentItems.size))
                    val position = currentPosition + 1 + middleValue

                    Log.d("Scroll_CHECK1 position button", "" + position)

                    isButtonClicked = true

                    view.findViewById<RecyclerView>(R.id.formAttributesList)
                        .smoothScrollToPosition(position)
                }
            }
        } else {
            // Vertical mode shows every attribute in one scrolling column and hides both arrows,
            // so the navigation and scroll gating above are not used.
            view.findViewById<RecyclerView>(R.id.formAttributesList).setHorizontalScrollBarEnabled(
                false
            )
            view.findViewById<RecyclerView>(R.id.formAttributesList).layoutManager =
                LinearLayoutManager(view.context)

            view.findViewById<ImageView>(R.id.leftNavigation).visibility = View.GONE
            view.findViewById<ImageView>(R.id.rightNavigation).visibility = View.GONE
        }

        // The same FlexibleAdapter instance lives as long as the fragment, so data from earlier
        // emissions stays until it is replaced.
        view.findViewById<RecyclerView>(R.id.formAttributesList).adapter = adapter

        /**
         * Appends the input listener to each new attribute and then replaces the adapter's current dataset.
         */
        vm.attributes.observe(viewLifecycleOwner) {
            attachChangeListenerToAttribute(it)
            showAdapterData(it)
        }

        // Removes the emitted item positions from the adapter; a null emission is ignored.
        vm.removeItemFromListViaPosition.observe(viewLifecycleOwner) {
            it?.let {

                adapter.removeItems(it.toList())
            }
        }

        // Inserts new attribute pages at startingPosition, with listeners attached first so edits
        // on them reach the ViewModel.
        vm.addItemsToList.observe(viewLifecycleOwner) {
            it?.run {
                attachChangeListenerToAttribute(itemsToAdd)
                adapter.addItems(
                    startingPosition,
                    itemsToAdd
                )
                // Posting waits until the inserted pages are laid out; in horizontal mode the
                // simulated arrow tap then moves forward to the first non-action page after the
                // current one.
                view.findViewById<RecyclerView>(R.id.formAttributesList)
                    .post {
                        if (isHorizontalScroll) {
                            view.findViewById<ImageView>(R.id.rightNavigation).performClick()
                        }
                    }
            }
        }


        // Keeps the trailing summary page in line with upload readiness: it is added when the form
        // is ready and removed when the form stops being ready.
        vm.formReadyToUpload.observe(viewLifecycleOwner) { readyToUpload ->
            activity?.invalidateOptionsMenu()

            if (readyToUpload) {
                addSummaryPageIfPossible()
            } else {
                if (adapter.currentItems.isNotEmpty()) {
                    // Only a last item that uses the summary layout is removed, so ordinary
                    // attribute pages are never dropped here.
                    if (adapter.currentItems.last().layoutRes == R.layout.summary) {
                        adapter.removeItem(adapter.currentItems.lastIndex)
                    }
                }
            }
        }

        rightNavigation = view.findViewById<ImageView>(R.id.rightNavigation)

        // Switches the right arrow on or off as the ViewModel reports whether the current page
        // allows moving on. It then forces the arrow off again when the last page is showing, even
        // if the flag is true.
        vm.formIsRequire.observe(viewLifecycleOwner, { isRequire ->
            if (isRequire) {
                maxScrollIndex++

                view.findViewById<ImageView>(R.id.rightNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.enabledNavigationColor
                    )
                )
                view.findViewById<ImageView>(R.id.rightNavigation).imageAlpha = 255
                view.findViewById<ImageView>(R.id.rightNavigation).isFocusable = true
                view.findViewById<ImageView>(R.id.rightNavigation).isClickable = true
            } else {
                maxScrollIndex = currentPosition
                view.findViewById<ImageView>(R.id.rightNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.disabledNavigationColor
                    )
                )
                // The disabled look uses an alpha from resources, while the enabled look uses full
                // opacity (255).
                view.findViewById<ImageView>(R.id.rightNavigation).imageAlpha =
                    resources.getInteger(
                        R.integer.navigationArrowDisabledAlpha
                    )
                view.findViewById<ImageView>(R.id.rightNavigation).isFocusable = false
                view.findViewById<ImageView>(R.id.rightNavigation).isClickable = false
            }

            disableRightNavForLastScreen(view)
        })

        // A null value is ignored; any Boolean ends the form with reason "OK".
        vm.onFormCompleted.observe(viewLifecycleOwner) { success ->
            if (success != null) {
                onFormFinish?.invoke(success, "OK")
            }
        }

        // Upload completion goes through showThanksDialog, which may wait for the user before
        // reporting the result.
        vm.onFormCompletedForUpload.observe(viewLifecycleOwner) { success ->
            if (success != null) {
                showThanksDialog(success)
            }
        }

        vm.showError.observe(viewLifecycleOwner) { errorMessage ->

            if (!errorMessage.isNullOrEmpty()) {
                // The snackbar stays until dismissed; the OK action has an empty body because
                // tapping it closes the snackbar.
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) {
                    }
                    .show()
            }
        }

        // Both arrows are disabled while the ViewModel works, so no page change can start in the
        // middle of a request.
        vm.showProgress.observe(viewLifecycleOwner) { showProgress ->

            if (showProgress) {
                view.findViewById<ImageView>(R.id.leftNavigation).isEnabled = false
                view.findViewById<ImageView>(R.id.rightNavigation).isEnabled = false

                showProgress()
            } else {
                view.findViewById<ImageView>(R.id.leftNavigation).isEnabled = true
                view.findViewById<ImageView>(R.id.rightNavigation).isEnabled = true

                hideProgress()
            }
        }

        // true moves one page forward and false one page back; only content returned by
        // getContentIfNotHandled is acted on. This ignores action pages and the forward gate's
        // decision until the scroll listener runs.
        vm.smoothScroll.observe(viewLifecycleOwner) { direction ->
            direction.getContentIfNotHandled()?.let { smoothScroll ->
                val currentPosition = layoutManager?.findFirstVisibleItemPosition()
                currentPosition?.let {
                    view.findViewById<RecyclerView>(R.id.formAttributesList)
                        .smoothScrollToPosition(if (smoothScroll) it + 1 else it - 1)
                }
            }
        }

        // Closing from the toolbar reports failure with an empty reason.
        view.findViewById<Toolbar>(R.id.formFragmentToolbar).setNavigationOnClickListener {
            onFormFinish?.invoke(
                false,
                ""
            )
        }

        // Without a title there is no toolbar at all, so its navigation button cannot end the form
        // either.
        if (formTitle == null) {
            view.findViewById<Toolbar>(R.id.formFragmentToolbar).visibility = View.GONE
        }
        formTitle?.run { setFormTitle(this) }

        // A missing or empty formUUID starts a new form from firstAttributeID, otherwise the
        // stored form is loaded for editing. Both need an attached activity.
        if (formUUID.isNullOrEmpty()) {
            vm.fetchForm(firstAttributeID, token, isHorizontalScroll, activity!!)
        } else {
            vm.fetchEditForm(formUUID ?: "", token, isHorizontalScroll, activity!!)
        }
    }

    /**
     * Returns the index of the first item whose attributeType is not "action", or -1 if every item
     * is an action or the list is empty; callers add it to a base position as an offset.
     */
    private fun getIndexOfFirstNonActionType(items: List<BasicAttributeAdapter<*, *>>): Int {
        items.forEachIndexed { index, attribute ->
            if (attribute.itemData.attributeType != "action") {
                return index
            }
        }
        return -1
    }

    /**
     * Builds the summary page for the horizontal pager and, when addItem is true, appends it
     * straight to the adapter. It returns null in vertical mode, for empty data, when any item is
     * "skipsummary", or when the form is known not to be ready. Any existing summary at the end of
     * the live adapter is always removed first, so at most one is kept.
     */
    private fun addSummaryPageIfPossible(
        adapterData: List<BasicAttributeAdapter<*, *>> = adapter.currentItems,
        addItem: Boolean = true
    ): SummaryAdapter? {
        if (!isHorizontalScroll || adapterData.isEmpty()) return null
        if (adapterData.any { it.itemData.attributeType == "skipsummary" }) return null

        // This cleanup acts on the live adapter even when adapterData is a different list passed
        // in by showAdapterData.
        if (adapter.currentItems.isNotEmpty()) {
            if (adapter.currentItems.last().layoutRes == R.layout.summary) {
                adapter.removeItem(adapter.currentItems.lastIndex)
            }
        }

        // Only an explicit false stops here; a null readiness value still lets the summary be
        // built.
        if (vm.formReadyToUpload.value == false) return null

        // The lambda runs when submit is tapped on the summary page; the submit path depends on
        // the application id stored in preferences.
        val summaryAdapter = SummaryAdapter(getKoin().get(), shortText) {
            if (AppPrefrences(activity!!).getStringValue("applcation_id") == "dk.borgertip.hillerod") {
                // The last item is the summary page itself, so it is removed from the copy before
                // the pages are uploaded.
                val items = adapter.currentItems.toMutableList()
                items.removeAt(items.lastIndex)
                vm.onFormUploadClicked(items)
            } else {

                // For every other application id, the upload waits for a confirmation dialog; the
                // neutral button just closes it.
                lastDialog = MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.submit_tip_dialog_title)
                    .setNeutralButton(R.string.submit_tip_dialog_neutral_button) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.submit_tip_dialog_positive_button) { dialog, _ ->
                        val items = adapter.currentItems.toMutableList()
                        items.removeAt(items.lastIndex)
                        vm.onFormUploadClicked(items)
                        dialog.dismiss()
                    }
                    .create()

                lastDialog!!.show()
            }
        }

        // showAdapterData passes addItem = false so it can add the summary in the same dataset
        // update.
        if (addItem) adapter.addItem(summaryAdapter)
        return summaryAdapter
    }

    /**
     * Reports the upload result to onFormFinish. For two stored application ids this happens only
     * after the user taps OK in a thanks dialog; for any other id it happens at once.
     */
    private fun showThanksDialog(success: Boolean) {
        if (AppPrefrences(activity!!).getStringValue("applcation_id") == "dk.evbefen.borgertip.svendborg") {

            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.thanks_dialog_title)

            lastDialog = MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.thanks_dialog_message)
                .setPositiveButton("ok") { dialog, _ ->
                    onFormFinish?.invoke(success, "OK")
                    dialog.dismiss()
                }
                .create()

            lastDialog!!.show()
        } else if (AppPrefrences(activity!!).getStringValue("applcation_id") == "dk.borgertip.hillerod") {
            val builder = AlertDialog.Builder(activity!!)
            builder
                .setMessage(R.string.thanks_dialog_message_hillored)
                .setTitle(R.string.thanks_dialog_title_hillored)

            // setCancelable(false) means back or outside taps cannot close the dialog, so
            // onFormFinish is reached only through OK.
            val alert = builder
                .setMessage(R.string.thanks_dialog_message_hillored)
                .setCancelable(false)
                .setPositiveButton(
                    "OK"
                ) { dialog, _ ->
                    onFormFinish?.invoke(success, "OK")
                    dialog.dismiss()
                }.create()

            alert.setTitle(R.string.thanks_dialog_title_hillored)

            alert.setCancelable(false)
            alert.show()
        } else {
            onFormFinish?.invoke(success, "OK")
        }
    }

    //if Last Screen is reached disable right navigation
    private fun disableRightNavForLastScreen(view: View) {
        // Can only switch the right arrow off; switching it back on is left to setNavigationIcons
        // and the formIsRequire observer.
        layoutManager?.run {
            val currentPosition = findFirstVisibleItemPosition()
            val lastScreenIndex = adapter.currentItems.size - 1
            val navigationDisabledAlpha = resources.getInteger(
                R.integer.navigationArrowDisabledAlpha
            )
            if (currentPosition == lastScreenIndex) {
                view.findViewById<ImageView>(R.id.rightNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.disabledNavigationColor
                    )
                )
                view.findViewById<ImageView>(R.id.rightNavigation).imageAlpha =
                    navigationDisabledAlpha
                view.findViewById<ImageView>(R.id.rightNavigation).isFocusable = false
                view.findViewById<ImageView>(R.id.rightNavigation).isClickable = false
            }
        }
    }

    /**
     * Sets both arrows from the first visible position. Example with five pages (last index 4): at
     * 0 the left arrow is off and the right one on; at 4 the left arrow is on and the right one
     * off. -1, meaning nothing is visible, also turns the left arrow off.
     */
    private fun setNavigationIcons(view: View) {
        layoutManager?.run {
            val currentPosition = findFirstVisibleItemPosition()
            val lastScreenIndex = adapter.currentItems.size - 1
            val navigationDisabledAlpha = resources.getInteger(R.integer.navigationArrowDisabledAlpha)

            if (currentPosition != 0 && currentPosition != -1) {
                view.findViewById<ImageView>(R.id.leftNavigation)
                    .setColorFilter(
                        ContextCompat.getColor(
                            view.context,
                            R.color.enabledNavigationColor
                        )
                    )
                view.findViewById<ImageView>(R.id.leftNavigation).imageAlpha = 255
                view.findViewById<ImageView>(R.id.leftNavigation).isFocusable = true
                view.findViewById<ImageView>(R.id.leftNavigation).isClickable = true
            } else {
                view.findViewById<ImageView>(R.id.leftNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.disabledNavigationColor
                    )
                )
                view.findViewById<ImageView>(R.id.leftNavigation).imageAlpha = navigationDisabledAlpha
                view.findViewById<ImageView>(R.id.leftNavigation).isFocusable = false
                view.findViewById<ImageView>(R.id.leftNavigation).isClickable = false
            }

            // This turns the right arrow on for every page before the last, regardless of the
            // required state, until the next formIsRequire emission.
            if (currentPosition < lastScreenIndex) {
                view.findViewById<ImageView>(R.id.rightNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.enabledNavigationColor
                    )
                )
                view.findViewById<ImageView>(R.id.rightNavigation).imageAlpha = 255
                view.findViewById<ImageView>(R.id.rightNavigation).isFocusable = true
                view.findViewById<ImageView>(R.id.rightNavigation).isClickable = true
            } else {
                view.findViewById<ImageView>(R.id.rightNavigation).setColorFilter(
                    ContextCompat.getColor(
                        view.context,
                        R.color.disabledNavigationColor
                    )
                )
                view.findViewById<ImageView>(R.id.rightNavigation).imageAlpha = navigationDisabledAlpha
                view.findViewById<ImageView>(R.id.rightNavigation).isFocusable = false
                view.findViewById<ImageView>(R.id.rightNavigation).isClickable = false
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // A dialog still showing is kept, so the form shows it on resume; it is dismissed when the
        // view is destroyed.
        if (lastDialog?.isShowing == true) {
            return
        }
        lastDialog?.dismiss()
        lastDialog = null
    }

    /**
     * Any dialog kept through onPause is closed here, so none stays tied to a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lastDialog?.dismiss()
        lastDialog = null
    }

    /**
     * The upload item shows only in vertical mode when the ViewModel reports the form ready. Since
     * readyToUpload already needs !isHorizontalScroll, the extra check that needs
     * isHorizontalScroll is always false there, and showUploadButton equals readyToUpload.
     * Horizontal mode submits from the summary page instead.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.form_menu, menu)

        menu.findItem(R.id.upload)?.run {
            // ?: binds tighter than &&, so a null readiness value counts as false.
            val readyToUpload =
                !isHorizontalScroll && vm.formReadyToUpload.value ?: false
            val showUploadButton =
                readyToUpload &&
                    !((layoutManager?.run { this.findFirstVisibleItemPosition() == adapter.currentItems.lastIndex } ?: false) &&
                        !adapter.currentItems.any { it.itemData.attributeType == "skipsummary" } &&
                        isHorizontalScroll)
            this.isVisible = showUploadButton
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Saving a draft sends every current item, including a summary page if one is present.
            R.id.tempSave -> {
                lastDialog = MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.menu_item_save_draft_dialog_title)
                    .setMessage(R.string.menu_item_save_draft_dialog_message)
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        vm.onFormSaveClicked(adapter.currentItems)
                        dialog.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create()
                lastDialog!!.show()
            }
            R.id.deleteForm -> {
                // A form that was never saved has no UUID, so "delete" only leaves the screen; a
                // saved form is deleted through the ViewModel.
                val cancelFormCreation = formUUID.isNullOrEmpty()

                lastDialog = MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(
                        if (cancelFormCreation) R.string.cancel_creation_dialog_title
                        else R.string.delete_form_dialog_title
                    )
                    .setMessage(
                        if (cancelFormCreation) R.string.cancel_creation_dialog_message
                        else R.string.delete_form_dialog_message
                    )
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        if (cancelFormCreation) {
                            activity?.onBackPressed()
                        } else {
                            vm.onDeleteFormClicked()
                        }
                    }
                    .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
                    .create()
                lastDialog!!.show()
            }
            R.id.upload -> {
                // In horizontal mode upload means going to the last page, which holds the submit
                // action when a summary exists; vertical mode uploads at once.
                if (isHorizontalScroll) {
                    view?.findViewById<RecyclerView>(R.id.formAttributesList)
                        ?.smoothScrollToPosition(adapter.currentItems.lastIndex)
                } else {
                    vm.onFormUploadClicked(adapter.currentItems)
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        // Every handled item returns true; other items go to the superclass.
        return true
    }

    /**
     * Attaches a value change listener to each attribute, which checks required state
     * and forwards the changed value to the ViewModel.
     */
    private fun attachChangeListenerToAttribute(attributes: List<BasicAttributeAdapter<*, *>>) {

        Log.d("Scroll_CHECK values", "  value update  ")

        // Replaces any listener already set on each item, so calling this again on the same items
        // does not stack listeners.
        attributes.forEach { value ->
            value.onItemValueChanged = setOnItemValueChanged@{ current: AttributeModel<*>, position: Int ->

                Log.d("Scroll_CHECK value upd", "  current   " + current.attributeType)

                try {
                    Log.d("Scroll_CHECK values", "  check called  " + current.attributeType)

                    // Any exception from the required check falls back to vm.byPassRequire; the
                    // result is not stored here.
                    vm.checkIfRequire(current)
                } catch (e: Exception) {
                    Log.d("Scroll_CHECK values", "  check exp  " + current.attributeType)

                    vm.byPassRequire()
                }

                // Changing a "skipsummary" attribute submits the whole form at once and skips the
                // usual change processing.
                if (current.attributeType == "skipsummary") {
                    vm.onFormUploadClicked(adapter.currentItems)
                    return@setOnItemValueChanged
                }
                // Only items that ask for it are rebound, using the SELECTION payload so the row
                // updates in place.
                if (value.notifyOnUpdate) {
                    onItemValueUpdated(current, position)
                }

                // The snapshot is taken before the ViewModel changes anything, so it sees the
                // pages as they were when the edit happened.
                val attributesCopy = CopyOnWriteArrayList<BasicAttributeAdapter<*, *>>()
                attributesCopy.addAll(adapter.currentItems)

                Log.d("Scroll_CHECK values", "  else part")

                // Only attributes flagged for location requests are recorded in the shared
                // position trail, which also drops any recorded values at or after this position.
                if (current.addParameterInLocationRequest) {
                    addAttributeToList(position, current)
                }

                Log.d("Scroll_CHECK1 position", "" + position)

                vm.processItemValueChanged(
                    oldAttributes = attributesCopy,
                    changedAttribute = current,
                    position,
                    activity!!
                )
            }
        }
    }

    /**
     * Can be called from any thread because the change is posted to the UI thread; it does nothing
     * once the fragment has no activity or view.
     */
    fun showProgress() {

        activity?.runOnUiThread {
            view?.findViewById<MaterialProgressBar>(R.id.formProgress)?.visibility =
                View.VISIBLE
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the bar's space in the layout so the pages do not shift.
     */
    fun hideProgress() {

        activity?.runOnUiThread {
            view?.findViewById<MaterialProgressBar>(R.id.formProgress)?.visibility =
                View.INVISIBLE
        }
    }

    /**
     * Replaces the whole dataset on the UI thread. When a summary page is allowed, it is appended
     * in the same update so the list is never shown without it.
     */
    fun showAdapterData(adapterData: List<BasicAttributeAdapter<*, *>>) {

        activity?.runOnUiThread {

            val summaryAdapter = addSummaryPageIfPossible(adapterData, addItem = false)
            if (summaryAdapter == null) {
                adapter.updateDataSet(
                    adapterData,
                    true
                )
            } else {
                adapter.updateDataSet(
                    adapterData + summaryAdapter,
                    true
                )
            }
        }
    }

    /**
     * Rebinds the row at positionInList with the SELECTION payload; only the position is used, not
     * changedItem.
     */
    fun onItemValueUpdated(
        changedItem: AttributeModel<*>,
        positionInList: Int
    ) {

        activity?.runOnUiThread {

            adapter.notifyItemChanged(positionInList, Payload.SELECTION)
        }
    }

    fun setFormTitle(formTitle: String) {

        activity?.runOnUiThread {
            view?.findViewById<Toolbar>(R.id.formFragmentToolbar)?.title = formTitle
        }
    }

    private fun checkKeyboard() {
        // While the pages move, the keyboard of a focused text field is hidden.
        val editText = textInputEditText?.takeIf { it.hasFocus() } ?: return
        // The keyboard is hidden only while the list is dragging or settling, never when it is
        // idle.
        if (view?.findViewById<RecyclerView>(R.id.formAttributesList)?.scrollState == RecyclerView.SCROLL_STATE_IDLE) return
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Builds a configured FormFragment on the main thread and returns it to the calling thread.
     */
    class FragmentCreator {

        /**
         * The calling thread blocks on the latch until the main looper has run the posted block,
         * so this must be called from a thread other than the main one. Called on the main thread,
         * it would wait on a task that can only run after it returns.
         */
        fun createFragment(
            firstAttributeID: String,
            token: String,
            appID: String,
            formTitle: String? = null,
            formUUID: String? = null,
            isHorizontalScroll: Boolean = false,
            shortText: String? = null,
            onFormFinish: (success: Boolean, reason: String) -> Unit
        ): FormFragment {

            var newFragment: FormFragment? = null
            val latch = CountDownLatch(1)
            val handler = Handler(Looper.getMainLooper())

            handler.post {

                val formFragment = FormFragment()

                formFragment.firstAttributeID = firstAttributeID
                formFragment.onFormFinish = onFormFinish
                formFragment.formTitle = formTitle
                formFragment.token = token
                formFragment.appID = appID
                formFragment.formUUID = formUUID
                formFragment.isHorizontalScroll = isHorizontalScroll
                formFragment.shortText = shortText

                newFragment = formFragment
                latch.countDown()
            }
            // The latch's countdown comes after newFragment is assigned, so the !! below only sees
            // the built fragment.
            latch.await()
            return newFragment!!
        }
    }
}
