/*
 * Builds the final read-only review of a form: on bind it reads every item currently in the parent
 * adapter, turns each into a display-only row chosen by its attribute type and value, and shows
 * them in a nested list above a submit button. An optional HTML disclaimer is rendered above the
 * list, and the shared right navigation arrow is greyed out and disabled while this page is bound.
 * The summary's own model is a default one with empty SummarySettings, and no header is filled.
 */
package dk.evbefen.obrovex.android.forms.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.R
import dk.evbefen.obrovex.android.forms.mapbox.MapBoxAdapter
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.EmptySettings
import dk.evbefen.obrovex.android.forms.model.LabelAttributeSettings
import dk.evbefen.obrovex.android.forms.model.SummarySettings
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * gson parses checkbox group answers, shortText is the optional HTML disclaimer and
 * onSubmitClickedListener runs on each submit tap.
 */
class SummaryAdapter(
    private val gson: Gson,
    private val shortText: String?,
    private val onSubmitClickedListener: ()->Unit
) :
    BasicAttributeAdapter<SummaryAdapter.ViewHolder, SummarySettings>(
        AttributeModel(AttributeModel.DefaultAttributeData(), SummarySettings())
    ) {
    /**
     * Holds the derived display rows; its whole data set is replaced on every bind rather than
     * edited in place.
     */
    private  val summaryAdapter: FlexibleAdapter<BasicAttributeAdapter<*, *>> = FlexibleAdapter(
        listOf()
    )


    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        holder?.itemView?.also {
            // Null or empty text hides the disclaimer view, so a rebind without text also hides
            // text shown earlier.
            if (shortText.isNullOrEmpty()) {
                it.findViewById<TextView>(R.id.disclaimerShortText).visibility = View.GONE
            } else {
                // API 24 and above use the flag-taking fromHtml with compact mode; older versions
                // only have the single-argument form.
                it.findViewById<TextView>(R.id.disclaimerShortText).text =  if (Build.VERSION.SDK_INT >= 24) {
                    Html.fromHtml(shortText, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(shortText)
                }
                it.findViewById<TextView>(R.id.disclaimerShortText).visibility = View.VISIBLE
            }
            // The layout manager and adapter are reassigned on every bind, while the nested
            // adapter instance stays the same.
            it.findViewById<RecyclerView>(R.id.summaryList).apply {

                layoutManager =

                    LinearLayoutManager(it.context)
            }

            it.findViewById<RecyclerView>(R.id.summaryList).apply {
                this.adapter = summaryAdapter
            }
            it.findViewById<RecyclerView>(R.id.summaryList).apply {
                // Dividers are drawn only for rows using the file and label layouts. A list bound
                // before keeps the decoration it already has.
                if (itemDecorationCount == 0) addItemDecoration(
                    FlexibleItemDecoration(it.context)
                        .withDefaultDivider(
                            R.layout.form_attr_file,
                            R.layout.form_attr_label
                        )
                )
            }
            it.findViewById<Button>(R.id.submitButton).also { button->
                button.setOnClickListener {
                    onSubmitClickedListener()
                }
            }
            // rightNavigation is a static reference on FormFragment; when set, the arrow gets the
            // disabled tint, an image alpha of 50 out of 255, and stops taking focus or clicks.
            // Nothing in this class restores it.
            FormFragment.rightNavigation?.also { rightArrow ->

                rightArrow.setColorFilter(
                    ContextCompat.getColor(
                        it.context,
                        R.color.disabledNavigationColor
                    )
                )
                rightArrow.imageAlpha = 50
                rightArrow.isFocusable = false
                rightArrow.isClickable = false
            }
            // Requires every item in the parent adapter to be a BasicAttributeAdapter, since the
            // cast throws otherwise; a null adapter or item list leaves mapped null.
            val mapped = adapter?.let {
                adapter.currentItems?.map { item -> item as BasicAttributeAdapter<*, *> }
            }?.map { adapterItem ->

                when (adapterItem.itemData.attributeType) {

                    "file" -> {
                        // Files with no value become a blank row; otherwise a FileAdapter gets a
                        // copy carrying the value, with the settings cast to JsonElement, so file
                        // settings must be a JsonElement.
                        if (adapterItem.itemData.value.isNullOrEmpty())
                            BlankAdapter(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = ""),
                                    EmptySettings()
                                )
                            )
                        else
                            FileAdapter(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = adapterItem.itemData.value),
                                    adapterItem.itemData.attributeSettings as JsonElement
                                ),
                                null,
                                true
                            )
                    }
                    "checkboxgroup" -> {
                        if (adapterItem.itemData.value.isNullOrEmpty())
                            BlankAdapter(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = ""),
                                    EmptySettings()
                                )
                            )
                        else {
                            try {

                                // The value is read as a JSON string array, e.g. ["Red","Blue"]
                                // becomes the label "Red, Blue".
                                val parsedResult: List<String> = gson.fromJson(adapterItem.itemData.value ?: "[]",
                                    object : TypeToken<List<String>>() {}.type)
                              val joinedAnswers = parsedResult.joinToString(separator = ", ") { res -> res }
                                LabelAttribute(
                                    AttributeModel(
                                        adapterItem.itemData.defaultAttribute.copy(
                                            value = joinedAnswers
                                        ), LabelAttributeSettings()
                                    )
                                )
                            } catch (e: Exception) {
                                // Any parse failure, such as a plain string that is not a JSON
                                // array, shows the raw stored value as the label instead.
                                LabelAttribute(
                                    AttributeModel(
                                        adapterItem.itemData.defaultAttribute.copy(
                                            value = adapterItem.itemData.value
                                        ), LabelAttributeSettings()
                                    )
                                )
                            }
                        }
                    }

                    "location" -> {
                        // Locations always get a MapBoxAdapter, even with a null or empty value,
                        // since this branch has no blank check.
                        MapBoxAdapter(
                            AttributeModel(
                                adapterItem.itemData.defaultAttribute.copy(
                                    value = adapterItem.itemData.value
                                ), EmptySettings()
                            ),
                            arrayListOf(),
                            false
                        )
                    }
                    "datetime" -> {
                        if (adapterItem.itemData.value.isNullOrEmpty())
                            BlankAdapter(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = ""),
                                    EmptySettings()
                                )
                            )
                        else {
                            // The value is taken as seconds since the epoch and turned into
                            // milliseconds before formatting, e.g. "90" becomes 90000 ms, the
                            // instant 90 seconds after the epoch.
                            val formattedDate = if (adapterItem.itemData.value.isNullOrEmpty()) "" else
                                DateTimeAdapter.DATE_FORMATTER.format(
                                    Date(
                                        TimeUnit.SECONDS.toMillis(
                                            adapterItem.itemData.value?.toLong()
                                                ?: 0
                                        )
                                    )
                                )
                            LabelAttribute(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = formattedDate
                                    ), LabelAttributeSettings()
                                )
                            )
                        }
                    }
                    else -> {
                        // Every other type is shown as its raw value in a label, or as a blank row
                        // when the value is null or empty.
                        if (adapterItem.itemData.value.isNullOrEmpty()) {
                            BlankAdapter(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(value = ""),
                                    EmptySettings()
                                )
                            )
                        } else {
                            LabelAttribute(
                                AttributeModel(
                                    adapterItem.itemData.defaultAttribute.copy(
                                        value = adapterItem.itemData.value
                                    ), LabelAttributeSettings()
                                )
                            )

                        }
                    }

                }
            }
            // Replaces the nested list with the rows derived on this bind, so the summary shows
            // the answers as they were at bind time.
            summaryAdapter.updateDataSet( mapped)

        }
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        // Layout holding disclaimerShortText, summaryList and submitButton, all looked up in
        // bindViewHolder.
        return R.layout.summary
    }

    class ViewHolder constructor(view: View?, adapter: FlexibleAdapter<out IFlexible<*>>?) :
        FlexibleViewHolder(view, adapter)

}
