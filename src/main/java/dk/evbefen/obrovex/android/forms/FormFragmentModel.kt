/*
 * Builds list adapters for a dynamic form whose attributes are fetched one at a time from a form
 * service. getFormAdapterModel fetches an attribute by ID through getFormsFromFirstAttributeID,
 * which also records it in formAttributes and stores token. It then labels the previous
 * attribute's entry in FormFragment.attributeValueList, re-requests location attributes through
 * callNextApi with the values collected so far, and passes each attribute to inflateAttributes,
 * which maps its type string to an adapter. checkIfNextAttributeIsPresent follows the chain of
 * next IDs from a changed attribute by recursing until an attribute names no successor. State is
 * shared through token, formAttributes, the companion's map coordinates and static fields on
 * FormFragment.
 */
package dk.evbefen.obrovex.android.forms

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dk.evbefen.obrovex.android.forms.adapter.ActionAdapter
import dk.evbefen.obrovex.android.forms.adapter.BasicAttributeAdapter
import dk.evbefen.obrovex.android.forms.adapter.CheckboxGroupInList
import dk.evbefen.obrovex.android.forms.adapter.DateTimeAdapter
import dk.evbefen.obrovex.android.forms.adapter.DropdownAdapter
import dk.evbefen.obrovex.android.forms.adapter.FileAdapter
import dk.evbefen.obrovex.android.forms.adapter.MenuDialogAdapter
import dk.evbefen.obrovex.android.forms.adapter.MenuInListAdapter
import dk.evbefen.obrovex.android.forms.adapter.NumberAdapter
import dk.evbefen.obrovex.android.forms.adapter.RadioGroupAdapter
import dk.evbefen.obrovex.android.forms.adapter.SkipSummaryAdapter
import dk.evbefen.obrovex.android.forms.adapter.TextAdapter
import dk.evbefen.obrovex.android.forms.adapter.TextOnlyAdapter
import dk.evbefen.obrovex.android.forms.adapter.TextSwitcherAdapter
import dk.evbefen.obrovex.android.forms.adapter.ui.menudialog.MenuItemChooserDialog
import dk.evbefen.obrovex.android.forms.file.BottomFilePickerFragment
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.mapbox.MapBoxAdapter
import dk.evbefen.obrovex.android.forms.mapbox.Position
import dk.evbefen.obrovex.android.forms.model.ActionAttributeSettings
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.model.DateTimeSettings
import dk.evbefen.obrovex.android.forms.model.EmptySettings
import dk.evbefen.obrovex.android.forms.model.MapStyle
import dk.evbefen.obrovex.android.forms.model.MenuAttributeSettings
import dk.evbefen.obrovex.android.forms.model.SkipSummarySettings
import dk.evbefen.obrovex.android.forms.model.TextAttributeSettings
import dk.evbefen.obrovex.android.forms.model.TextSwitcherSettings
import dk.evbefen.obrovex.android.forms.network.FormEndpoint
import dk.evbefen.obrovex.android.forms.network.model.FormAttribute
import dk.evbefen.obrovex.android.forms.network.model.GetAttributeResponse
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrRequest
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrRequest.AttributeValue
import dk.evbefen.obrovex.android.taskmanager.form.qr.QRScannerDialogFragment

import eu.davidea.viewholders.FlexibleViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * gson decodes attribute settings strings into typed settings, endpoint performs the GetAttribute
 * requests, and the file picker and menu dialog creators are handed to FileAdapter and
 * MenuDialogAdapter when those are built.
 */
class FormFragmentModel(
    private val gson: Gson,
    private val qrScannerDialogCreator: QRScannerDialogFragment.FragmentCreator,
    private val endpoint: FormEndpoint,
    private val filePickerCreator: BottomFilePickerFragment.Creator,
    private val menuItemDialogCreator: MenuItemChooserDialog.Creator
) {

    /**
     * Created as a HashSet on the first fetch and then grown by every later fetch, so it holds
     * each attribute seen so far, deduplicated by FormAttribute equality;
     * checkIfNextAttributeIsPresent finds the changed attribute here by ID and needs it to be
     * present.
     */
    var formAttributes: MutableSet<FormAttribute>? = null
    /**
     * Chooses in-list adapters over dialog or dropdown adapters for menu, radio group and checkbox
     * group, and is copied onto every adapter that inflateAttributes returns.
     */
    var isHorizontalScroll: Boolean = false
    private var context: Context? = null
    /**
     * Overwritten by each getFormsFromFirstAttributeID call; callNextApi uses it for request
     * headers, and checkIfNextAttributeIsPresent passes it back into getFormAdapterModel, so it
     * must already hold the token from an earlier fetch.
     */
    var token = ""

    interface LocationApiCall {
        fun apiCallComplete()
    }

    /**
     * Fetches the attribute that firstID names and returns its adapter in a list. Because
     * getFormsFromFirstAttributeID returns exactly one attribute, the list always has one element.
     * When isFirstItem is false, the previous attribute's entry is labelled before the adapter is
     * built.
     */
    suspend fun getFormAdapterModel(
        firstID: String,
        token: String,
        context: Context,
        isPhoneLocationRequired: Boolean = false,
        oldAttributes: FormAttribute? = null,
        addParameterInLocationRequest: Boolean,
        isFirstItem: Boolean
    ): List<BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>>> {
        Log.d("API_UPDATE_CHECK", "else " + firstID)
        val form = getFormsFromFirstAttributeID(firstID, token, context)
        val listBasicAttributeAdapter =
            ArrayList<BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>>>()
        // Runs once, since the fetched list holds a single attribute.
        form.forEach { formAttribute ->
            if (!isFirstItem) updatedAttributeValueModel(formAttribute, oldAttributes)

            // Location attributes are resolved with a further request carrying the values chosen so far
            val attributeAdapter = if (formAttribute.attributeType == "location") {
                // Precondition: a location attribute is never reached without a previous
                // attribute, because oldAttributes!! throws on null.
                val updatedLocationAttr = callNextApi(formAttribute, context, oldAttributes!!)
                inflateAttributes(updatedLocationAttr, context)
            } else
                inflateAttributes(formAttribute, context)

            listBasicAttributeAdapter.add(
                attributeAdapter
            )


        }
        return listBasicAttributeAdapter
    }

    /**
     * Finds the FormFragment.attributeValueList entry for the previous attribute and stores on it
     * the label that led to newAttribute. For a menu this is the value of the item whose
     * nextAttributeID is the new attribute: the last such item if several match, and the entry is
     * left unchanged if none do. For any other type it is the previous header. Entries must have a
     * non-null attributeModel.
     */
    private fun updatedAttributeValueModel(
        newAttribute: FormAttribute,
        oldAttributes: FormAttribute?
    ) {
        FormFragment.attributeValueList.forEach {
            // Every entry whose model ID equals the previous attribute's ID is updated, so
            // duplicate entries all receive the same label.
            if (it.attributeModel!!.attributeID == oldAttributes!!.attributeID) {
                val setting = oldAttributes.attributeSettings
                if (oldAttributes.attributeType == "menu") {
                    // The raw settings are parsed again with org.json, so a menu whose settings
                    // lack an itemList array, or an item lacking nextAttributeID or value, makes
                    // this method throw JSONException.
                    val jsonobj = JSONObject(setting.toString())
                    val jsonArray = jsonobj.getJSONArray("itemList")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val nextAtrID =
                            jsonObject.getString("nextAttributeID")
                        if (nextAtrID == newAttribute.attributeID) {
                            val value =
                                jsonObject.getString("value")
                            it.clickedAttributeName = value
                            Log.d(
                                "API_CHECK",
                                "previous attr " + jsonObject.getString("value") + " menu " + nextAtrID + " item " + newAttribute.attributeID
                            )

                        }
                    }
                } else {
                    it.clickedAttributeName = oldAttributes.header!!
                }
            }
        }
    }

    /**
     * Sends the collected values with the location attribute's ID to GetAttribute and returns the
     * attribute in the response, or the attribute passed in when the response carries none. The
     * progress bar is shown before the request and hidden after it.
     */
    private suspend fun callNextApi(
        attribute: FormAttribute,
        context: Context,
        previousAttribute: FormAttribute
    ): FormAttribute {
        showProgress()
        val attributeValueList = arrayListOf<AttributeValue>()
        // Example: an entry with parameters [p1, null] and label "North" becomes one
        // AttributeValue with the pairs (p1, "North") and ("", "North"); every pair of an entry
        // shares that entry's label.
        if (FormFragment.attributeValueList.size > 0) {
            FormFragment.attributeValueList.forEach { attributeValue ->
                val values = arrayListOf<AttributeValue.Value>()
                // Each entry needs a non-null attributeModel and parameterList, because both are
                // dereferenced with !! for every entry.
                attributeValue.attributeModel!!.parameterList!!.forEach { value ->
                    values.add(
                        AttributeValue.Value(
                            value ?: "",
                            attributeValue.clickedAttributeName
                        )
                    )
                }

                attributeValueList.add(
                    AttributeValue(
                        attributeValue.attributeModel!!.attributeID,
                        values
                    )
                )
            }
        } else {
            // With nothing recorded yet, only the previous attribute is sent. Its first parameter
            // (empty if null) is paired with the name of the menu item that leads to this
            // attribute, or with its header; parameterList must be non-empty.
            val values = arrayListOf<AttributeValue.Value>()
            values.add(
                AttributeValue.Value(
                    previousAttribute.parameterList!![0] ?: "",
                    getSelectedName(previousAttribute, attribute.attributeID)
                )
            )
            attributeValueList.add(
                AttributeValue(
                    previousAttribute.attributeID!!, values
                )
            )
        }

        Log.d(
            "API_CHECK",
            "Get Attr Request " + Gson().toJson(
                GetNextAttrRequest(
                    attribute.attributeID!!,
                    null,
                    null,
                    null,
                    attributeValueList
                )
            )
        )

        // The stored "endpoints" prefix is concatenated directly with the service path, so any
        // separator must already be part of the stored value.
        val formServiceEndpoint =
            "${
                AppPrefrences(
                    context
                ).getStringValue("endpoints")
            }FormServiceV1/api/form/GetAttribute"
        // The three middle request fields are passed as null, leaving only the attribute ID and
        // the collected values in the request.
        val response = endpoint.getAttributes(
            formServiceEndpoint,
            FormViewModel.getHeaders(token, context),
            GetNextAttrRequest(
                attribute.attributeID!!,
                null,
                null,
                null,
                attributeValueList
            )
        )
        // Falls back to the attribute passed in, so a location attribute still gets inflated when
        // the service returns no replacement.
        val locationAttribute = response.attribute ?: attribute
        hideProgress()
        return locationAttribute
    }

    private suspend fun callNextApi2(
        attribute: String,
        context: Context
    ): FormAttribute {
        showProgress()
        Log.d(
            "API_CHECK",
            "Get Attr Request " + Gson().toJson(
                GetNextAttrRequest(
                    attribute
                )
            )
        )

        val formServiceEndpoint =
            "${
                AppPrefrences(
                    context
                ).getStringValue("endpoints")
            }FormServiceV1/api/form/GetAttribute"
        val response = endpoint.getAttributes(
            formServiceEndpoint,
            FormViewModel.getHeaders(token, context),
            GetNextAttrRequest(
                attribute
            )
        )
        val locationAttribute = response.attribute
        hideProgress()
        return locationAttribute!!
    }

    private fun getSelectedName2(
        attributeModel: AttributeModel<*>?,
        attributeID: String
    ): String {
        val menuSettings = (attributeModel!!.attributeSettings as? MenuAttributeSettings)?.menuItems
        return if (attributeModel.attributeType == "menu") {
            var name: String = ""
            if (menuSettings != null && menuSettings.size > 0) {
                menuSettings.forEach {
                    Log.d(
                        "API_CHECK",
                        "Matching Attr " + it.value + " next " + it.nextAttributeID + " from " + attributeID
                    )
                    if (it.nextAttributeID == attributeID) {
                        name = it.value
                    }
                }
            } else {
                name = attributeModel.header!!
            }
            name
        } else {
            attributeModel.header!!
        }
    }

    /**
     * Returns the label that leads from previousAttribute to attributeID. For a menu, it is the
     * value of the last itemList entry whose nextAttributeID equals attributeID; for example,
     * items [{A, next x}, {B, next y}] with attributeID y give "B". With no match, the name stays
     * as initialised. For any other type it is the header, which must be non-null.
     */
    private fun getSelectedName(previousAttribute: FormAttribute, attributeID: String?): String {
        val setting = previousAttribute.attributeSettings
        return if (previousAttribute.attributeType == "menu") {
            var name: String = ""
            val jsonobj = JSONObject(setting.toString())
            val jsonArray = jsonobj.getJSONArray("itemList")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val nextAtrID =
                    jsonObject.getString("nextAttributeID")
                if (nextAtrID == attributeID) {

                    name = jsonObject.getString("value")

                }
            }
            name
        } else {
            previousAttribute.header!!
        }
    }

    /**
     * Maps the attribute's type string to an adapter. Each adapter wraps a DefaultAttributeData
     * built with null-free defaults, plus settings that gson parses from the settings' toString().
     * Every call resets FormFragment.isEditView to false, which only the dropdown branch sets back
     * to true, and hides the progress bar. Unknown types become a text-only adapter that shows a
     * fixed default value. The final cast to the generic adapter type is unchecked.
     */
    @SuppressLint("WrongConstant")
    fun inflateAttributes(
        attribute: FormAttribute,
        context: Context
    ): BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>> {
        // Nullable strings and flags collapse to empty strings and false, while defaultValue,
        // nextAttributeID, parameterList, description, screenTitle and value stay nullable.
        val attributeDto = AttributeModel.DefaultAttributeData(
            attributeID = attribute.attributeID ?: "",
            attributeType = attribute.attributeType ?: "",
            header = attribute.header ?: "",
            isLocked = attribute.isLocked ?: false,
            addParameterInLocationRequest = attribute.addParameterInLocationRequest ?: false,
            isRequired = attribute.isRequired ?: false,
            placeholder = attribute.placeholder ?: "",
            defaultValue = attribute.defaultValue,
            nextAttributeID = attribute.nextAttributeID,
            isPhoneLocationRequired = attribute.phoneLocationRequired,
            parameterList = attribute.parameterList,
            description = attribute.description,
            screenTitle = attribute.screenTitle,
            value = attribute.attributeValue
        )

        Log.d("API_CHECK", "Current Attribute Type ${attribute.attributeID}")
        FormFragment.isEditView = false
        hideProgress()

        return (when (attribute.attributeType) {
            TYPE_LOCATION -> {
                Log.d("LocationNode", "data updated")
                // Starts empty and is filled from the settings or from the per-attribute cache;
                // whatever it holds is handed to MapBoxAdapter.
                var styleList = ArrayList<MapStyle>()
                // Map styles, center and zoom come from the settings; on failure the cached styles are used
                try {
                    val appName: String? =
                        AppPrefrences(context).getStringValue("applcation_id")
                    // For the application ID compared here, the settings are not read at all, so
                    // styleList stays empty and the FormFragment style fields and companion
                    // coordinates keep their previous values.
                    if (appName != "example.client.app") {
                        val settings = attribute.attributeSettings
                        val jsonobj = JSONObject(settings.toString())
                        val jsonArray = jsonobj.getJSONArray("styles")
                        val centerArray = jsonobj.getJSONArray("center")
                        var zoomLevel = jsonobj.getString("zoomLevel")

                        if (zoomLevel != null && zoomLevel.length > 0) {
                            FormFragmentModel.ZOOMLEVEL = zoomLevel.toDouble()
                        }


                        // Center is given as [longitude, latitude]
                        if (centerArray.length() > 1) {
                            FormFragmentModel.LATITUDE = centerArray.get(1).toString().toDouble()
                            FormFragmentModel.LONGITUDE = centerArray.get(0).toString().toDouble()

                            // checkIfNextAttributeIsPresent reads these same preference keys back;
                            // the stored zoom is whatever ZOOMLEVEL holds at this point, possibly
                            // a value left from an earlier attribute.
                            AppPrefrences(context).setStringValue(
                                "latitute",
                                FormFragmentModel.LATITUDE.toString()
                            )
                            AppPrefrences(context).setStringValue(
                                "longitute",
                                FormFragmentModel.LONGITUDE.toString()
                            )
                            AppPrefrences(context).setStringValue(
                                "zoom",
                                FormFragmentModel.ZOOMLEVEL.toString()
                            )
                            Log.d(
                                "DebugArray",
                                FormFragmentModel.LATITUDE.toString() + "\n" + FormFragmentModel.LONGITUDE + "\n" + FormFragmentModel.ZOOMLEVEL
                            )
                        }


                        // Each style object must have both name and url or parsing fails into the
                        // catch. The first style's URL becomes FormFragment.mapboxStyle, which is
                        // cleared when there are no styles.
                        for (i in 0 until jsonArray.length()) {
                            val name: String =
                                jsonArray.getJSONObject(i).getString("name").toString()
                            val url: String =
                                jsonArray.getJSONObject(i).getString("url").toString()
                            val style = MapStyle(name, url)
                            styleList.add(style)
                        }
                        FormFragment.mapStyleList = styleList
                        FormFragment.mapboxStyle =
                            if (FormFragment.mapStyleList.size > 0) FormFragment.mapStyleList.get(
                                0
                            ).url else ""


                        // Caches the parsed styles under this attribute's ID, so the catch branch
                        // can restore them when a later response's settings cannot be parsed.
                        FormFragment.addToMap(context, attribute.attributeID, styleList)
                    }

                } catch (ex: Exception) {
                    // Any failure above lands here, including one after the zoom or center were
                    // already written. Styles cached for this attribute replace both the local
                    // list and FormFragment.mapStyleList, but mapboxStyle is not updated.
                    styleList = FormFragment.getFromMap(context, attribute.attributeID)
                    FormFragment.mapStyleList =
                        FormFragment.getFromMap(context, attribute.attributeID)
                }
                Log.d("LocationNode", "all done")

                // The map settings are consumed above, so the model itself carries EmptySettings.
                MapBoxAdapter(
                    AttributeModel(
                        attributeDto,
                        EmptySettings()
                    ), styleList
                )
            }
            // A null parse result, such as from settings whose text is the JSON literal null,
            // falls back to default TextAttributeSettings; text attributes below follow the same
            // rule.
            TYPE_NUMBER -> NumberAdapter(
                AttributeModel(attributeDto,
                    gson.fromJson(attribute.attributeSettings.toString(), TextAttributeSettings::class.java) ?: TextAttributeSettings()
                )
            )
            TYPE_TEXT -> TextAdapter(
                AttributeModel(attributeDto,
                    gson.fromJson(attribute.attributeSettings.toString(), TextAttributeSettings::class.java) ?: TextAttributeSettings()
                )
            )
            // In horizontal scroll mode the menu items are shown inside the list; otherwise the
            // menu opens through the injected dialog creator.
            TYPE_MENU -> {
                if (isHorizontalScroll)
                    MenuInListAdapter(
                        context,
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        )
                    )
                else
                    MenuDialogAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ), menuDialogCreator = menuItemDialogCreator
                    )
            }
            TYPE_DROPDOWN -> {
                // Only dropdown attributes leave isEditView true after inflateAttributes returns.
                FormFragment.isEditView = true
                // Searchable/typeahead flags are cached per attribute and reused when the settings can't be read
                try {
                    val settings = attribute.attributeSettings.toString()
                    val jsonobj = JSONObject(settings)
                    // getBoolean throws when either flag is missing or not a boolean; the catch
                    // then uses the flags cached under this attribute ID by an earlier successful
                    // parse.
                    val isSearchable = jsonobj.getBoolean("isSearchable")
                    val isTypeahead = jsonobj.getBoolean("isTypeahead")
                    FormFragment.saveSearchableDetails(attributeDto.attributeID, isSearchable)
                    FormFragment.saveIsTypeahead(attributeDto.attributeID, isTypeahead)

                    DropdownAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ), isSearchable, isTypeahead, gson = gson, attributeID = attributeDto.attributeID
                    )
                } catch (ex: Exception) {
                    DropdownAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ),
                        FormFragment.getSearchableDetails(attributeDto.attributeID),
                        FormFragment.getIsTypeahead(attributeDto.attributeID),
                        gson = gson, attributeID = attributeDto.attributeID
                    )
                }

            }
            // Text-only and file adapters receive the raw settings object rather than a parsed
            // one, and the !! requires it to be non-null.
            TYPE_TEXT_ONLY -> TextOnlyAdapter(
                AttributeModel(
                    attributeDto,
                    attribute.attributeSettings!!
                )
            )
            // Action attributes ignore the server's settings and always get default
            // ActionAttributeSettings.
            TYPE_ACTION -> ActionAdapter(
                AttributeModel(
                    attributeDto,
                    ActionAttributeSettings()
                )
            )

            // The TypeToken parse has no fallback, so a null parse result is passed to the adapter
            // as is.
            TYPE_TEXT_SWITCH -> TextSwitcherAdapter(
                context,
                AttributeModel(
                    attributeDto,
                    gson.fromJson<TextSwitcherSettings>(attribute.attributeSettings.toString(), object :
                            TypeToken<TextSwitcherSettings?>() {}.type)
                )
            )

            TYPE_FILE -> FileAdapter(
                AttributeModel(
                    attributeDto,
                    attribute.attributeSettings!!
                ),
                filePickerCreator
            )
            TYPE_DATETIME -> {
                DateTimeAdapter(
                    AttributeModel(
                        attributeDto,
                        gson.fromJson(attribute.attributeSettings.toString(), DateTimeSettings::class.java)
                    )
                )
            }
            // A null parse result is replaced by SkipSummarySettings built with a null argument.
            TYPE_SKIP_SUMMARY -> SkipSummaryAdapter(
                AttributeModel(
                    attributeDto,
                    gson.fromJson<SkipSummarySettings>(attribute.attributeSettings.toString(), object :
                            TypeToken<SkipSummarySettings?>() {}.type) ?: SkipSummarySettings(null)
                )
            )
            // Radio groups show in-list radios only in horizontal scroll mode; otherwise they
            // reuse DropdownAdapter with its default flags and no attribute ID.
            TYPE_RADIO -> {
                if (isHorizontalScroll)
                    RadioGroupAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        )
                    )
                else
                    DropdownAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ), gson = gson
                    )
            }
            // Outside horizontal scroll mode, checkbox groups also reuse DropdownAdapter, here
            // with three explicit false arguments before gson instead of named defaults.
            TYPE_CHECKBOX_GROUP -> {
                if (isHorizontalScroll)
                    CheckboxGroupInList(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ), gson
                    )

                else
                    DropdownAdapter(
                        AttributeModel(
                            attributeDto,
                            gson.fromJson(attribute.attributeSettings.toString(), MenuAttributeSettings::class.java)
                        ), false, false, false, gson
                    )
            }
            else -> TextOnlyAdapter(
                AttributeModel(
                    attributeDto.copy(defaultValue = "not yet implemented"),
                    attribute.attributeSettings!!
                )
            )
        } as BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>>).apply {
            // The qualified this reads the model's flag rather than the adapter's own property of
            // the same name; the flag is applied after the when, so every branch gets it.
            isHorizontalScroll = this@FormFragmentModel.isHorizontalScroll
        }
    }

    private fun updatedAttribute(
        response: GetAttributeResponse,
        attributes: MutableList<FormAttribute>,
        nextAttributeID: String
    ) {

        var isAvail = false
        for (i in 0 until attributes.size) {
            Log.d("API_CHECK", "GetAttr " + attributes[i].attributeID)
            if (attributes[i].attributeID == nextAttributeID) {
                Log.d("API_CHECK", "GetAttr " + "true" + attributes[i].attributeID)

                response.attribute!!.header = "tester1"
                attributes.add(i, response.attribute!!)
                isAvail = true
            }
        }
        if (!isAvail) {
            Log.d("API_CHECK", "GetAttr " + "false" + response.attribute!!.attributeID)
            response.attribute!!.header = "tester2"
            attributes.add(response.attribute!!)
        }
    }

    /**
     * After an attribute changes, fetches the attributes that follow it and returns their adapters
     * in chain order. Each step fetches one attribute and recurses on the last adapter's model, so
     * the result ends with the first attribute that names no successor through a menu item or its
     * own nextAttributeID. The server's chain must end for the recursion to end, and the changed
     * attribute must already be in formAttributes.
     */
    suspend fun checkIfNextAttributeIsPresent(
        context: Context,
        changedAttribute: AttributeModel<*>,
        mapLocation: Position? = null
    ): List<BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>>> {
        // runCatching turns a failed cast for non-menu settings into null instead of throwing, so
        // those attributes go straight to their own nextAttributeID.
        val attributeSettings: MenuAttributeSettings? =
            runCatching { (changedAttribute.attributeSettings as MenuAttributeSettings) }.getOrNull()

        // The chosen menu item decides the next attribute; otherwise the attribute's own next ID is used
        val nextAttributeID = run {
            if (attributeSettings != null) {
                // Example: items [A to x, B to y, B to z] with value B give z, because lastOrNull
                // takes the last match. A match whose nextAttributeID is null falls through to the
                // attribute's own nextAttributeID, and when that is null too the chain ends with
                // an empty list.
                attributeSettings.menuItems.lastOrNull { it.value == changedAttribute.value }?.nextAttributeID
            } else null
        } ?: changedAttribute.nextAttributeID ?: return emptyList()

        val latitude = AppPrefrences(context).getStringValue("latitute")?.toDouble() ?: 0.0
        val longitude = AppPrefrences(context).getStringValue("longitute")?.toDouble() ?: 0.0
        val accuracy = AppPrefrences(context).getStringValue("accuracy")?.toDouble() ?: 0.0

        val position = Position(
            latitude,
            longitude,
            accuracy
        )
        Log.d("API_UPDATE_CHECK", "before " + nextAttributeID)
        val attributeList = getFormAdapterModel(
            firstID = nextAttributeID,
            token = token,
            context = context,
            isPhoneLocationRequired = changedAttribute.isPhoneLocationRequired,
            oldAttributes = formAttributes?.firstOrNull { it.attributeID == changedAttribute.attributeID }!!,
            addParameterInLocationRequest = formAttributes?.firstOrNull { it.attributeID == changedAttribute.attributeID }!!.addParameterInLocationRequest ?: false,
            isFirstItem = false
        ).toMutableList()

        // The single adapter just fetched supplies the model for the next step, so each recursion
        // level adds one attribute; the recursion stops when the next call returns an empty list.
        attributeList.addAll(checkIfNextAttributeIsPresent(context, attributeList.last().itemData))

        return attributeList
    }

    /**
     * Fetches one attribute by ID from GetAttribute and returns it as a one-element list. It also
     * stores token for later requests and adds the attribute to formAttributes. Both
     * firstAttribute and response.attribute must be non-null, because the !! calls throw
     * otherwise.
     */
    private suspend fun getFormsFromFirstAttributeID(
        firstAttribute: String?,
        token: String,
        context: Context
    ): List<FormAttribute> {
        Log.d("API_UPDATE_CHECK", "firstAttributes " + firstAttribute)
        this.token = token

        val formList = mutableListOf<FormAttribute>()

        showProgress()
        Log.d("API_UPDATE_CHECK", "nextAttributeIDA api")

        val formServiceEndpoint =
            "${AppPrefrences(context).getStringValue("endpoints")}FormServiceV1/api/form/GetAttribute"
        val response = endpoint.getAttributes(
            formServiceEndpoint,
            FormViewModel.getHeaders(token, context),
            GetNextAttrRequest(firstAttribute!!)
        )

        // The set is created only once, so the attributes from all later calls accumulate in the
        // same set.
        if (formAttributes == null) formAttributes = emptySet<FormAttribute>().toHashSet()

        formAttributes!!.add(response.attribute!!)
        formList.add(response.attribute!!)

        hideProgress()
        Log.d("API_UPDATE_CHECK", "GetAttr reture")

        return formList
    }

    /**
     * Posts the change to the main thread through GlobalScope, so it runs after the caller has
     * moved on and is not tied to any lifecycle; when no progress bar is set, nothing happens.
     */
    private fun showProgress() {
        GlobalScope.launch(Dispatchers.Main) {
            FormFragment.formProgressbar?.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatched the same way as showProgress, so a hide issued right after a show is also applied
     * later on the main thread.
     */
    private fun hideProgress() {
        GlobalScope.launch(Dispatchers.Main) {
            FormFragment.formProgressbar?.visibility = View.GONE
        }
    }


    private fun callApi(locationApiCall: LocationApiCall) {

    }

    /**
     * The type strings are compared with attributeType in inflateAttributes. LATITUDE, LONGITUDE
     * and ZOOMLEVEL are process-wide values that are written when a location attribute's settings
     * are parsed and kept across attributes.
     */
    companion object {
        const val TYPE_TEXT = "text"
        const val TYPE_DROPDOWN = "dropdown"
        const val TYPE_CHECKBOX_GROUP = "checkboxgroup"
        const val TYPE_NUMBER = "number"
        const val TYPE_SKIP_SUMMARY = "skipsummary"
        const val TYPE_ACTION = "action"
        const val TYPE_MENU = "menu"
        const val TYPE_RADIO = "radiogroup"
        const val TYPE_TEXT_ONLY = "textonly"
        const val TYPE_TEXT_SWITCH = "textswitch"
        const val TYPE_LOCATION = "location"
        const val TYPE_FILE = "file"
        const val TYPE_DATETIME = "datetime"
        var LATITUDE: Double = 0.0
        var LONGITUDE: Double = 0.0
        var ZOOMLEVEL: Double? = 0.0

        const val QR_CODE_TEXT: String = "qr_text"
    }
}
