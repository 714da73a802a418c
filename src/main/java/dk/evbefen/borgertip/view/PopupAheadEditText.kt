/*
 * An edit field that asks a remote endpoint for suggestions as the user types and shows them in a
 * dropdown popup list below the field. Edits and focus gains go through runTypeAhead, which
 * cancels the previous lookup and starts a new one on a private single-thread coroutine scope.
 * Results are handed to the main thread, which refreshes the shared adapter and opens a fresh
 * popup if needed. Static flags on MainActivity (isFirstTime, addressSelected) gate when lookups
 * run and when a popup may open, and detaching from the window tears down the popup and the lookup
 * thread.
 */
package dk.evbefen.borgertip.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.MainActivity
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.model.TypeAheadRequest
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.typeahead_item_view.view.typeAheadValue
import kotlinx.android.synthetic.main.typeahead_popup_view.view.typeAheadList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives global layout callbacks from whichever popup content view it registered on, so it can
 * reposition the popup.
 */
class PopupAheadEditText : TextInputEditText, ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver {
    var name: String? = null
    /**
     * Dependencies are resolved from the app's Koin container once, when the view is constructed.
     */
    internal val endpoint = BorgertipApp.instance.getKoin().get<BorgertipEndpoint>()
    private val token = BorgertipApp.instance.getKoin().get<BorgertipPrefs>().token
    private val accesstoken = BorgertipApp.instance.getKoin().get<BorgertipPrefs>().acessToken
    internal val logger = BorgertipApp.instance.getKoin().get<BorgertipLogger>()

    /**
     * One dedicated thread, so lookups run one after another and never overlap; it is closed in
     * onDetachedFromWindow.
     */
    private val typeAheadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val typeAheadScope = CoroutineScope(typeAheadDispatcher)
    private var lastJob: Job? = null

    /**
     * A single adapter shared by every popup built by initPopupWindow, so a rebuilt popup shows
     * the current suggestions at once.
     */
    internal val adapter = FlexibleAdapter<TypeAheadAdapter>(emptyList())
    internal var popup: PopupWindow? = null

    constructor(context: Context) : super(context) {
        popup = initPopupWindow()
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        popup = initPopupWindow()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        popup = initPopupWindow()
    }

    internal fun initPopupWindow(): PopupWindow {
        val popupWindow = PopupWindow(context)
        // Not focusable, so keyboard focus and typing stay in this field while the list is
        // visible.
        popupWindow.isFocusable = false
        val popupView = LayoutInflater.from(context).inflate(R.layout.typeahead_popup_view, null)
        popupView.typeAheadList.adapter = adapter
        popupView.typeAheadList.addItemDecoration(
            FlexibleItemDecoration(
                popupView.context
            )
                .withDefaultDivider(R.layout.typeahead_item_view)
        )
        popupView.typeAheadList.layoutManager = LinearLayoutManager(popupView.context).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        popupWindow.contentView = popupView
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // Each new popup registers this view, so onGlobalLayout runs whenever the list's layout
        // changes.
        popupWindow.contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        return popupWindow
    }

    // Moves the popup above the field when its content ends up off the visible frame.
    override fun onGlobalLayout() {
        val r = Rect()
        this.getWindowVisibleDisplayFrame(r)
        val content = Rect()
        this.popup?.contentView?.getWindowVisibleDisplayFrame(content)
        // Worked example: content.top = -40, field height 120, list height 300, frame top 60 gives
        // a y offset of -40 - 120 - 300 - 60 = -520 from the anchor; -1 for width and height keeps
        // the current size.
        if (content.top < 0 && this.popup?.contentView?.measuredHeight != 0) {
            this.popup?.update(
                this,
                0,
                content.top - height - (this.popup?.contentView?.measuredHeight
                    ?: 0) - r.top,
                -1,
                -1
            )

        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Any focus change clears isFirstTime, which onTextChanged and the popup-opening check in
        // runTypeAhead both wait on.
        MainActivity.isFirstTime = false
        if (!focused && this.popup?.isShowing == true) {
            this.popup?.dismiss() ?: return super.onFocusChanged(
                focused,
                direction,
                previouslyFocusedRect
            )
        }
        // Gaining focus with no popup showing re-runs the lookup for the text already in the
        // field.
        if (focused && this.popup?.isShowing == false) {
            runTypeAhead(text.toString().length, text.toString())
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        // Text changes are ignored before the first focus change or while unfocused, for example
        // when the text is filled in programmatically.
        if (!MainActivity.isFirstTime && isFocused) {
            // Any edit clears the selection flag that a suggestion click sets, so a new popup may
            // open again.
            MainActivity.addressSelected = false
            // super is skipped whenever runTypeAhead reports that no lookup was started.
            if (runTypeAhead(lengthAfter, text))
                return
            super.onTextChanged(text, start, lengthBefore, lengthAfter)
        }
    }

    override fun onDetachedFromWindow() {

        if (this.popup?.isShowing == true) {
            this.popup?.dismiss()
        }
        // With popup null, the async callbacks do nothing, and the isShowing == false test fails,
        // so a late result never opens a new window. The lookups and their thread end here too.
        this.popup = null
        typeAheadScope.cancel()
        typeAheadDispatcher.close()
        super.onDetachedFromWindow()
    }


    // Starts a suggestion lookup; returns true when no lookup was started.
    private fun runTypeAhead(lengthAfter: Int, text: CharSequence?): Boolean {
        // Any open popup is closed before deciding, so stale suggestions never stay on screen for
        // new text.
        this.popup?.dismiss()
        val name = this.name
        // No lookup without text or without an area name; name is copied to a local val so the
        // coroutine uses a stable value.
        if (lengthAfter == 0 || name.isNullOrEmpty()) {
            return true
        }
        // When the single suggestion shown already equals this text, typically right after a pick,
        // no new request is made.
        if (adapter.currentItems.size == 1 && adapter.currentItems.first().displayText == text) {
            this.popup?.dismiss()
            return true
        }
        // Only the newest request counts; the previous job is cancelled before a new one is queued
        // on the single thread.
        lastJob?.cancel()

        lastJob = typeAheadScope.launch {
            val match: List<String>
            try {
                Log.d(
                    "API_CHECK tipdet call", Gson().toJson(
                        TypeAheadRequest(
                            maxCount = 50,
                            area = name,
                            accessToken = "***",
                            text = text.toString()
                        )
                    )
                )

                match = endpoint.typeAheadRequest(
                    BorgertipApp.instance.getKoin().get<BorgertipPrefs>().endPoint + "BorgerTipServiceV5/api/borgertip/Typeahead",
                    TypeAheadRequest(
                        maxCount = 50,
                        area = name,
                        accessToken = "YOUR_TYPEAHEAD_ACCESS_TOKEN",
                        text = text.toString()
                    )
                ).match
            } catch (e: Exception) {
                logger.logE(e)
                return@launch
            }

            // An empty result hides and clears the list, but only if a popup is currently showing.
            if (match.isEmpty()) {
                if (this@PopupAheadEditText.popup?.isShowing == true) {
                    withContext(Dispatchers.Main) {
                        this@PopupAheadEditText.popup?.dismiss()
                        adapter.clear()
                    }
                }
                return@launch
            }
            // Compared against the field's current text, not the text captured at launch, because
            // the user may have typed on meanwhile.
            if (match.size == 1 && match.first() == this@PopupAheadEditText.text.toString()) {
                withContext(Dispatchers.Main) {
                    this@PopupAheadEditText.popup?.dismiss()
                }
                return@launch
            }
            // Adapter and popup changes must run on the main thread.
            withContext(Dispatchers.Main) {
                // Each suggestion's click writes its text into the field and sets addressSelected,
                // which stops a later result from reopening the popup.
                val newAdapterList = match.map {
                    TypeAheadAdapter(
                        it,
                        onClick = { newText ->
                            this@PopupAheadEditText.setText(newText)
                            MainActivity.addressSelected = true
                        })
                }
                // The true argument asks the adapter to animate the change from the old list to
                // the new one.
                adapter.updateDataSet(newAdapterList, true)

                if ((this@PopupAheadEditText.popup?.isShowing == false && !MainActivity.isFirstTime && !MainActivity.addressSelected)) {
                    // The old content view stops calling this view before the popup is replaced;
                    // initPopupWindow registers the new one.
                    this@PopupAheadEditText.popup?.contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(
                        this@PopupAheadEditText
                    )
                    this@PopupAheadEditText.popup = initPopupWindow().also {
                        it.showAsDropDown(this@PopupAheadEditText)
                    }
                }
            }

        }
        return false
    }

    /**
     * One row of the suggestion list, holding the text shown and an optional click callback.
     */
    class TypeAheadAdapter(val displayText: String, private val onClick: ((String) -> Unit)? = null) :
        AbstractFlexibleItem<TypeAheadAdapter.ViewHolder>() {
        override fun getLayoutRes() = R.layout.typeahead_item_view

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
            holder: ViewHolder?,
            position: Int,
            payloads: List<Any?>?
        ) {
            holder?.itemView?.typeAheadValue?.text = displayText
            // The listener is set on every bind, so a recycled row always reports the text it
            // currently shows.
            holder?.itemView?.typeAheadValue?.setOnClickListener { onClick?.invoke(displayText) }
        }

        override fun createViewHolder(
            view: View?,
            adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
        ) = ViewHolder(view, adapter)

        /**
         * Equality and hash use only displayText, so the adapter treats rows with the same text as
         * the same item when it updates the list.
         */
        override fun equals(other: Any?) = other is TypeAheadAdapter && other.displayText == displayText
        override fun hashCode() = displayText.hashCode()

        class ViewHolder(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
            FlexibleViewHolder(view, adapter)
    }
}
