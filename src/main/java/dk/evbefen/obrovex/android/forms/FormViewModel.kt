/*
 * Drives a server-defined form whose attributes form a chain, each naming the next one. fetchForm
 * loads the opening attributes through FormFragmentModel. processItemValueChanged asks the model
 * what follows a changed item and posts removal and insertion events or a readiness update, while
 * checkIfReadyToUpload keeps formReadyToUpload in step. The form is identified by formUUID and by
 * the token, which lives on the model; both are reused when the form is saved as a draft, queued
 * for upload, deleted or reloaded by fetchEditForm. Network and database work runs on a private
 * thread-pool scope, so LiveData is updated with postValue.
 */
package dk.evbefen.obrovex.android.forms

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import dk.evbefen.obrovex.android.forms.adapter.BasicAttributeAdapter
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.db.entity.Attribute
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.mapbox.Position
import dk.evbefen.obrovex.android.forms.model.AttributeModel
import dk.evbefen.obrovex.android.forms.network.FormEndpoint
import dk.evbefen.obrovex.android.forms.network.model.FormAttribute
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrRequest
import dk.evbefen.obrovex.android.forms.utils.Event
import dk.evbefen.obrovex.android.forms.utils.FormLogger
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Holds the form's screen state in LiveData for a fragment to observe; resources only supplies the
 * fallback text when an error carries no message.
 */
class FormViewModel(
    private val endpoint: FormEndpoint,
    private val model: FormFragmentModel,
    private val gson: Gson,
    private val savedFormDao: SavedFormDao,
    private val uploadServiceLauncher: UploadService.Launcher,
    private val formLogger: FormLogger,
    private val resources: Resources,
) : ViewModel() {

    /** List of current items shown on the screen. */
    val attributes: MutableLiveData<List<BasicAttributeAdapter<*, *>>> =
        MutableLiveData(emptyList())

    /** Range of positions which should be removed from attributes. */
    val removeItemFromListViaPosition: MutableLiveData<IntRange?> =
        MutableLiveData(null)

    /** List of items which need to be added to current attributes. */
    val addItemsToList: MutableLiveData<AddItemsToList?> =
        MutableLiveData(null)

    /**
     * Flag to decide if all the items on the screen have their value and the form can be uploaded.
     */
    val formReadyToUpload: MutableLiveData<Boolean> =
        MutableLiveData(false)

    /**
     * Flag to decide check the form is require or not
     */
    val formIsRequire: MutableLiveData<Boolean> =
        MutableLiveData(false)

    /**
     * Flag to indicate the form is completed or not
     */
    val onFormCompleted: MutableLiveData<Boolean?> =
        MutableLiveData(null)

    /**
     * Flag to indicate the formButton clicked and data entered in database
     */
    val onFormCompletedForUpload: MutableLiveData<Boolean?> =
        MutableLiveData(null)

    /**
     * Using to show error on every place in the app.
     */
    val showError: MutableLiveData<String> = MutableLiveData(null)

    /**
     * Using to show progress bar.
     */
    val showProgress: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Using to launch scrollto end event in screen.
     */
    val smoothScroll: MutableLiveData<Event<Boolean>> = MutableLiveData()

    /**
     * Remembered so that a later fetchForm call without arguments repeats the last start
     * attribute.
     */
    private var firstAttributeID: String? = null
    /**
     * Starts as a fresh random id for a new form, and fetchEditForm replaces it with the stored
     * form's id. Every save, upload and delete keys the form row and its attribute rows by this
     * value.
     */
    private var formUUID = UUID.randomUUID().toString()
    // The model's own token, so that its fetches of next pages use the one given here
    private var token: String by model::token

    /**
     * Backed by a cached thread pool, so launched blocks run off the main thread and may overlap
     * with each other.
     */
    private val backgroundScope: CoroutineScope =
        CoroutineScope(Executors.newCachedThreadPool().asCoroutineDispatcher())

    /**
     * Only read as the default for fetchForm's context parameter, through !!, so calling fetchForm
     * without a context requires this to be non-null.
     */
    private var context: Context? = null

    /**
     * Validates and stores the start id and token, then on the background scope calls the
     * GetAttribute endpoint and has the model build the first adapters, which are posted to
     * attributes. Progress is shown on entry and hidden on every exit from the coroutine.
     */
    fun fetchForm(
        firstAttributeID: String? = this.firstAttributeID,
        token: String? = this.token,
        isHorizontalList: Boolean,
        context: Context = this.context!!,
    ) {
        // Stored on the shared model so that a later save records the scroll direction in
        // SavedForm.
        model.isHorizontalScroll = isHorizontalList

        showProgress.postValue(true)
        // If both the argument and the stored value are null this throws IllegalArgumentException,
        // after progress has already been posted as shown.
        this.firstAttributeID =
            firstAttributeID
                ?: throw IllegalArgumentException("firstAttributeID or token cannot be null")
        // A null or empty token keeps the one already on the model. For example, fetchForm(token =
        // "") reuses the stored token, while any non-empty value overwrites it for this and later
        // requests.
        this.token = if (token.isNullOrEmpty()) this.token else token
        // Falls back to the stored token when none was passed.
        val requestToken = this.token
        // The coroutine uses the parameters and the captured requestToken, so later changes to the
        // fields do not affect a fetch already in flight.
        backgroundScope.launch {
            val resultsModel = try {
                // The base URL comes from the "endpoints" preference and the service path is
                // appended with no separator, so the stored value has to supply the trailing
                // slash.
                endpoint.getAttributes(
                    url = "${
                        AppPrefrences(context)
                            .getStringValue("endpoints")
                    }FormServiceV1/api/form/GetAttribute",
                    token = getHeaders(requestToken, context),
                    nextAttrRequest = GetNextAttrRequest(firstAttributeID)
                )
            } catch (error: Exception) {
                // A failure of this request logs the exception, posts its message and hides
                // progress, so the model is never asked for adapters.
                formLogger.logE(error)
                showError.postValue(error.message)
                showProgress.postValue(false)
                return@launch
            }
            val resultsAdapter = try {
                Log.d("API_CHECK", "getFormAdapterModel call1")
                // The model builds the adapters for the start id; if it throws, the generic
                // server-error text is used when the exception has no message.
                model.getFormAdapterModel(
                    firstID = firstAttributeID,
                    token = requestToken,
                    context = context,
                    addParameterInLocationRequest = false,
                    isFirstItem = true,
                )
            } catch (error: Exception) {
                formLogger.logE(error)
                showError.postValue(error.message ?: resources.getString(R.string.unknown_server_error))
                showProgress.postValue(false)
                return@launch
            }

            // The list must be non-empty here, because checkIfReadyToUpload reads its last
            // element.
            checkIfReadyToUpload(resultsAdapter)
            attributes.postValue(resultsAdapter)
            showProgress.postValue(false)
        }
    }

    /**
     * Process item when it's value have been changed.
     * Whether next items need to be added, removed or kept. This depends on list of ID's from adapters and next attribute ids from changedAttribute.
     * @param oldAttributes currently used items on screen.
     * @param changedAttribute item which value have been changed.
     * @param position index at which item had been changed.
     * @param context passed on to the form model.
     */
    fun processItemValueChanged(
        oldAttributes: CopyOnWriteArrayList<BasicAttributeAdapter<*, *>>,
        changedAttribute: AttributeModel<*>,
        position: Int,
        context: Context,
    ) {
        backgroundScope.launch {
            val newAttributes = try {
                // The adapters' item data is searched for the most recent location attribute, so
                // that its coordinates can go along with the next-attribute lookup.
                val attributesList = oldAttributes.map {
                    it.itemData
                }
                val locationModel = attributesList.lastOrNull { it.attributeType == "location" }

                // location stays null when there is no location item, when its value is null or
                // empty, or when the JSON does not parse as a Position. A parse failure is logged
                // but does not stop the lookup.
                var location: Position? = null
                if (locationModel != null) {
                 val   locationAttributeValue = locationModel.value
                    if(locationAttributeValue.isNullOrEmpty()){
                        Log.d("TAG", "processItemValueChanged: 1")
                    }else{
                        try {
                            location = gson.fromJson<Position>(locationAttributeValue, object : TypeToken<Position>() {}.type)
                        }catch (e:Exception){
                            formLogger.logE(e)
                            Log.d("TAG", "processItemValueChanged: 2")
                        }

                    }
                }

                // The model returns the adapters that follow the changed item. If it throws, the
                // message or the generic text is posted and the list is left untouched.
                model.checkIfNextAttributeIsPresent(context, changedAttribute, location)
            } catch (error: Exception) {
                showError.postValue(
                    error.message ?: resources.getString(R.string.unknown_server_error)
                )
                Log.d("TAG", "processItemValueChanged: 3")
                return@launch
            }

            // There are no more attributes to be added.
            if (newAttributes.isEmpty()) {
                val validatedAttributes = CopyOnWriteArrayList<BasicAttributeAdapter<*, *>>()
                validatedAttributes.addAll(oldAttributes)
                // With nothing new to add, readiness is judged only on the items up to and
                // including the changed one, and no removal is posted. For example, position 2 in
                // a five-item list checks items 0 to 2.
                val trimmedAttributes = oldAttributes.take(position + 1)

                checkIfReadyToUpload(trimmedAttributes)
                // The size test holds whenever position lies inside the list; in that case a
                // changed location, dropdown or menu item requests a scroll to the end.
                if (trimmedAttributes.size == position + 1
                    && (changedAttribute.attributeType == "location" || changedAttribute.attributeType == "dropdown" || changedAttribute.attributeType == "menu")
                ) {
                    smoothScroll.postValue(Event(true))
                }
                Log.d("TAG", "processItemValueChanged: 4")
                return@launch
            }

            // New list of attributes containing an existing item.
            val existingItem = newAttributes.any { newAdapter ->
                oldAttributes.any { it.itemData.attributeID == newAdapter.itemData.attributeID }
            }

            // If any returned attribute id already appears anywhere in the current list, the chain
            // is treated as unchanged. Only readiness over the whole list is refreshed, and a
            // dropdown change still requests a scroll.
            if (existingItem) {
                checkIfReadyToUpload(oldAttributes)
                if (changedAttribute.attributeType == "dropdown") {
                    smoothScroll.postValue(Event(true))
                }
                Log.d("TAG", "processItemValueChanged: 5")
                return@launch
            }

            // Checking for instance of older item in the new item list.
            val startIndex = if (oldAttributes.size == 1) position else position + 1
            // A one-item list starts the affected range at position itself; any longer list starts
            // just after it. For example, position 1 in a four-item list gives indices 2 and 3,
            // while a one-item list at position 0 gives index 0. subList returns a view over
            // oldAttributes, not a copy.
            val affectedOldAttributes = oldAttributes.subList(startIndex, oldAttributes.size)
            val alreadyPresentItem =
                affectedOldAttributes.filter { oldAdapter ->
                    newAttributes.any { newAdapter ->
                        newAdapter.itemData.attributeID == oldAdapter.itemData.attributeID
                    }
                }.toMutableList()

            if (alreadyPresentItem.isNotEmpty()) {
                val firstDuplicateItem = alreadyPresentItem.last()
                val validIndex = if (position - 1 != -1) position - 1
                    else position
                alreadyPresentItem.addAll(
                    elements = newAttributes.filterNot { newAdapter ->
                        alreadyPresentItem.any { it.itemData.attributeID == newAdapter.itemData.attributeID }
                    },
                    index = validIndex,
                )

                val unalteredAttributes = try {
                    model.checkIfNextAttributeIsPresent(
                        context = context,
                        changedAttribute = firstDuplicateItem.itemData,
                    )
                } catch (error: Exception) {
                    formLogger.logE(error)
                    showError.postValue(error.message ?: resources.getString(R.string.unknown_server_error))
                    Log.d("TAG", "processItemValueChanged: 6")
                    return@launch
                }
                alreadyPresentItem.addAll(
                    oldAttributes.filter { oldAdapter ->
                        unalteredAttributes.any { it.itemData.attributeID == oldAdapter.itemData.attributeID }
                    }
                )
            } else {
                // No returned id matched an old one, so every item after the changed position is
                // removed and the new adapters are inserted from the next index. For example,
                // position 1 in a five-item list removes the range 2 until 5, which is indices 2,
                // 3 and 4, and inserts at 2.
                removeItemFromListViaPosition.postValue(position + 1 until oldAttributes.size)

                Log.d("TAG", "processItemValueChanged: Success")
                addItemsToList.postValue(
                    AddItemsToList(
                        itemsToAdd = newAttributes,
                        startingPosition = position + 1
                    )
                )
                // Only the inserted adapters are checked; the last of them decides whether the
                // chain still continues.
                checkIfReadyToUpload(newAttributes)
                return@launch
            }

            val unalteredAttributes = oldAttributes.subList(0, startIndex)
            val mergedAttributes = unalteredAttributes + alreadyPresentItem
            val trimmedMergedList = mergedAttributes.filter { adapter ->
                oldAttributes.any { it.itemData.attributeID == adapter.itemData.attributeID }
            }

            attributes.postValue(mergedAttributes)
          Log.d("TAG", "processItemValueChanged: 7")

        }
    }

    /**
     * Check if form is ready to process [onFormUploadClicked].
     * The form is not ready while the last item still has a next attribute.
     * @param currentAttributes items which are currently used on screen.
     * @return true if form is ready to process, false if form is not ready to process.
     */
    private fun checkIfReadyToUpload(currentAttributes: List<BasicAttributeAdapter<*, *>>): Boolean {
        // The last item decides completeness: a non-empty nextAttributeID means the chain goes on,
        // so the form is not ready whatever the values are. The list must be non-empty, because
        // last() throws NoSuchElementException otherwise.
        val nextAttributeID = currentAttributes.last().itemData.nextAttributeID
        if (!nextAttributeID.isNullOrEmpty()) {
            formReadyToUpload.postValue(false)
            return false
        }
        // Once the chain has ended, every item must report isReadyToUpload; a single false item
        // posts false.
        val readyToUpload = currentAttributes.all { it.itemData.isReadyToUpload }
        formReadyToUpload.postValue(readyToUpload)
        return readyToUpload
    }

    /**
     * Check if a required item has its value.
     * @param changedItem item which value have been changed.
     * @return false if the item is required but has no value, true otherwise.
     */
    fun checkIfRequire(changedItem: AttributeModel<*>): Boolean {
        // Only required items can fail, so an optional item passes even with a null value.
        if(changedItem.isRequired) {
            if(changedItem.value.isNullOrEmpty()){
                formIsRequire.postValue(false)
                return false
            }
        }
        formIsRequire.postValue(true)
        return true
    }

    /**
     * Bypass the required check.
     * @return always true.
     */
    fun byPassRequire():Boolean{
        // Posts the same true as a passing check, so observers of formIsRequire cannot tell a
        // bypass from a real pass.
        formIsRequire.postValue(true)
        return true
    }

    /**
     * Stores the form and its attributes as a pending upload, then starts the upload service and
     * posts onFormCompletedForUpload.
     */
    fun onFormUploadClicked(currentItems: List<BasicAttributeAdapter<*, *>>) {
        backgroundScope.launch {
            // The form name is the screenTitle of the last item that has a non-blank title, or
            // null when none has one.
            val formName = currentItems.lastOrNull { !it.itemData.screenTitle.isNullOrBlank() }?.itemData?.screenTitle
            // No status is passed here, unlike the DRAFT status in onFormSaveClicked, so
            // SavedForm's default status applies.
            val savedForm = SavedForm(formUUID, token, formName, isHorizontalScroll = model.isHorizontalScroll)
            // The form row is inserted before its attribute rows, which refer to it through
            // formUUID.
            savedFormDao.insert(savedForm)

            // Items with an empty attributeType are skipped. Settings are stored as JSON text,
            // which fetchEditForm parses back into a JsonElement.
            savedFormDao.insert(
                currentItems.filter { it.itemData.attributeType.isNotEmpty() }
                    .map {
                        // addParameterInLocationRequest has no column, so fetchEditForm reads it
                        // back as false.
                        Attribute(
                            attributeID = it.itemData.attributeID,
                            attributeSettings = gson.toJson(it.itemData.attributeSettings),
                            attributeType = it.itemData.attributeType,
                            header = it.itemData.header,
                            isLocked = it.itemData.isLocked,
                            isRequired = it.itemData.isRequired,
                            formUUID = formUUID,
                            nextAttributeID = it.itemData.nextAttributeID,
                            attributeValue = it.itemData.value,
                            placeholder = it.itemData.placeholder,
                            defaultValue = it.itemData.defaultValue,
                            parametrizedValues = it.itemData.parametrizedValues,
                            parameterList = it.itemData.parameterList,
                            phoneLocationRequired = it.itemData.isPhoneLocationRequired,
                            description = it.itemData.description,
                            screenTitle = it.itemData.screenTitle
                        )
                    }
            )
            // Started only after both inserts have returned, with the context taken from
            // FormContextProvider.
            uploadServiceLauncher.startForegroundService(FormContextProvider.appContext)
            onFormCompletedForUpload.postValue(true)
        }
    }

    /**
     * Works like onFormUploadClicked, except that the form is stored with DRAFT status, no upload
     * service is started and onFormCompleted is posted instead.
     */
    fun onFormSaveClicked(currentItems: List<BasicAttributeAdapter<*, *>>) {
        backgroundScope.launch {
            val formName = currentItems.lastOrNull { !it.itemData.screenTitle.isNullOrBlank() }?.itemData?.screenTitle
            val savedForm = SavedForm(formUUID, token, formName,  SavedForm.UploadStatus.DRAFT, model.isHorizontalScroll)
            savedFormDao.insert(savedForm)

            savedFormDao.insert(
                currentItems.filter { it.itemData.attributeType.isNotEmpty() }
                    .map {
                        // Uses the same mapping as onFormUploadClicked, so drafts and pending
                        // uploads reload through fetchEditForm in the same way.
                        Attribute(
                            attributeID = it.itemData.attributeID,
                            attributeSettings = gson.toJson(it.itemData.attributeSettings),
                            attributeType = it.itemData.attributeType,
                            header = it.itemData.header,
                            isLocked = it.itemData.isLocked,
                            isRequired = it.itemData.isRequired,
                            formUUID = formUUID,
                            nextAttributeID = it.itemData.nextAttributeID,
                            attributeValue = it.itemData.value,
                            placeholder = it.itemData.placeholder,
                            defaultValue = it.itemData.defaultValue,
                            parametrizedValues = it.itemData.parametrizedValues,
                            parameterList = it.itemData.parameterList,
                            phoneLocationRequired = it.itemData.isPhoneLocationRequired,
                            description = it.itemData.description,
                            screenTitle = it.itemData.screenTitle
                        )
                    }
            )
            onFormCompleted.postValue(true)
        }
    }

    fun onDeleteFormClicked() {
        backgroundScope.launch {
            // Removes whatever is stored under the current formUUID; completion is posted once the
            // delete call returns.
            savedFormDao.deleteForm(formUUID)
            onFormCompleted.postValue(true)
        }
    }

    /**
     * Reloads a stored form for editing. It adopts the form's id and token, rebuilds network-style
     * attributes from the stored rows, replaces the model's attribute set and posts freshly
     * inflated adapters.
     */
    fun fetchEditForm(
        formUUID: String,
        token: String?,
        isHorizontalScroll: Boolean,
        context: Context,
    ) {
        // A null token is stored as an empty string. Unlike in fetchForm, an empty token here
        // replaces the stored one.
        this.token = token ?: ""
        // Adopting the stored id makes later save, upload and delete calls target this form's
        // rows.
        this.formUUID = formUUID
        model.isHorizontalScroll = isHorizontalScroll
        showProgress.postValue(true)

        backgroundScope.launch {
            // The form must exist; if no form has this id, !! throws NullPointerException inside
            // the coroutine and progress stays shown.
            val formWithAttributes = savedFormDao.findFormWithUUID(formUUID)!!
            val formAttributes = formWithAttributes.attributes.map {
                // addParameterInLocationRequest is not stored and is read back as false.
                FormAttribute(
                    attributeID = it.attributeID,
                    attributeType = it.attributeType,
                    header = it.header,
                    isLocked = it.isLocked,
                    isRequired = it.isRequired,
                    addParameterInLocationRequest = false,
                    parameterList = it.parameterList,
                    placeholder = it.placeholder,
                    attributeSettings = gson.fromJson(it.attributeSettings, JsonElement::class.java),
                    nextAttributeID = it.nextAttributeID,
                    defaultValue = it.defaultValue,
                    attributeValue = it.attributeValue,
                    description = it.description,
                    phoneLocationRequired = it.phoneLocationRequired,
                    screenTitle = it.screenTitle
                )
            }
            // The model's attribute set is replaced wholesale with the stored attributes.
            model.formAttributes = formAttributes.toMutableSet()

            // Each stored attribute is inflated into an adapter through the model, keeping the
            // stored order; the result is checked for readiness and then posted.
            val attributeModels = formAttributes.map { model.inflateAttributes(it, context) }
            checkIfReadyToUpload(attributeModels)
            attributes.postValue(attributeModels)
            showProgress.postValue(false)
        }
    }

    /**
     * Payload of addItemsToList. itemsToAdd go into the list starting at startingPosition, which
     * processItemValueChanged sets to the index just after the changed item.
     */
    data class AddItemsToList(
        val itemsToAdd: List<BasicAttributeAdapter<FlexibleViewHolder, AttributeModel<*>>>,
        val startingPosition: Int,
    )

    companion object {
        /**
         * Builds the request headers: a Bearer authorization from the token, a fixed client
         * product value, the application id from preferences and the platform name. The
         * "applcation_id" preference must be set, because a missing value throws at the !!.
         */
        fun getHeaders(token: String,context:Context): Map<String, String> {
            val headers = HashMap<String, String>()
            headers.put("Authorization", "Bearer $token")
            headers.put("Client-product", "<CLIENT_PRODUCT_ID>")
            val applicationID = AppPrefrences(context)
                .getStringValue("applcation_id")
            headers.put("x-bundle-id", applicationID!!)
            headers.put("x-platform", "android")
            return headers
        }
    }
}
