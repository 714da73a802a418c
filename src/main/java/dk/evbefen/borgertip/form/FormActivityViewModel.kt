/*
 * Loads the list of forms from the server and turns each one into a list row, then builds the form
 * fragment when a form is picked or a saved form is reopened. Screens observe the MutableLiveData
 * fields; every method does its work in backgroundScope and reports back only through postValue.
 * fetchForms fills formItems and drives onListRefresh and showError. onFormSelected and editForm
 * post a fragment to onFormFragment, and its completion callback posts to onFormCompleted or
 * clears the fragment.
 */
package dk.evbefen.borgertip.form

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.toTokenRequest
import dk.evbefen.obrovex.android.forms.FormFragment
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import kotlinx.coroutines.launch

class FormActivityViewModel(
    private val endpoint: BorgertipEndpoint,
    private val prefs: BorgertipPrefs,
    private val formCreator: FormFragment.FragmentCreator,
    private val logger: BorgertipLogger,
    private val resources: Resources,
    private val savedFormDao: SavedFormDao,
    private val appConfigDao: AppConfigDao,
    private val context: Context

    ) : BaseViewModel() {

    /**
     * True only while fetchForms has a request in flight.
     */
    val onListRefresh = MutableLiveData<Boolean>(false)
    val formItems = MutableLiveData<List<FormAdapter>>(listOf())
    /**
     * Null means no form is open and the list is shown.
     */
    val onFormFragment = MutableLiveData<FormFragment?>(null)
    /**
     * Stays null until a form fragment reports completion, then becomes true.
     */
    val onFormCompleted = MutableLiveData<Boolean?>(null)
    /**
     * Each failure posts a new Event holding the message text.
     */
    val showError = MutableLiveData<Event<String>>()

    fun fetchForms() {
        // The refresh flag is raised before the request starts and is lowered once a list has
        // been posted or the request has failed.
        onListRefresh.postValue(true)
        backgroundScope.launch {
            // Only the request itself is guarded
            val forms = try {
                // The path is appended to prefs.endPoint with no separator, so endPoint must
                // already end with a slash.
                endpoint.getForms(prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetForms", "YOUR_CLIENT_TOKEN".toTokenRequest())
                    .formList
            }catch (e:Exception){
                logger.logE(e)
                // An exception with a null message falls back to the unknown_server_error string.
                showError.postValue(Event(e.message?:resources.getString(R.string.unknown_server_error)))
                onListRefresh.postValue(false)
                return@launch
            }
            // A form with no name shows its firstAttributeID as the title, and a null passThrough
            // list becomes an empty list. An empty server list posts an empty formItems.
            val formAdapters = forms.map {
                FormAdapter(
                    FormItemModel(
                        it.firstAttributeID,
                        it.version,
                        it.name ?: it.firstAttributeID,
                        context,
                        it.passThrough?.map { passThrough ->
                            FormItemModel.PassThrough(
                                passThrough.key,
                                passThrough.value
                            )
                        } ?: listOf(),
                        it.iconUrl,
                        it.iconUri,
                        isHorizontalScroll = it.isHorizontalScroll
                    )
                )
            }
            formItems.postValue(formAdapters)
            onListRefresh.postValue(false)
        }
    }

    /**
     * The fragment opens on the chosen form's attributeID. shortText is null when no app config is
     * stored or it has no disclaimer.
     */
    fun onFormSelected(selectedForm: FormItemModel) {
        backgroundScope.launch {
            onFormFragment.postValue(
                formCreator.createFragment(selectedForm.attributeID, prefs.acessToken, "YOUR_CLIENT_TOKEN",
                    isHorizontalScroll = selectedForm.isHorizontalScroll ,
                    shortText = appConfigDao.getConfig()?.disclaimer?.shortText
                ) { success, _ ->
                    // Leaving the form shows the list again; a finished form closes the activity.
                    if(!success) onFormFragment.postValue(null)
                    if (success) {
                        onFormCompleted.postValue(true)
                    }
                })
        }
    }

    /**
     * Reopens a form saved under formUUID. The stored form must have at least one attribute,
     * because its first attributeID picks the form. The callback ignores the success flag, so any
     * result from the fragment is posted as completed.
     */
    fun editForm(formUUID:String)
    {
        try {
            backgroundScope.launch {
                val storedForm = savedFormDao.findFormWithUUID(formUUID)!!
                onFormFragment.postValue(
                    formCreator.createFragment(storedForm.attributes.first().attributeID, prefs.acessToken, "YOUR_CLIENT_TOKEN",
                        formUUID = formUUID,
                        isHorizontalScroll =  storedForm.form.isHorizontalScroll,
                        shortText = appConfigDao.getConfig()?.disclaimer?.shortText
                    ) { _, _ ->
                        onFormCompleted.postValue(true)
                    }
                );
            }
        }catch (e:Exception)
        {
            logger.logE(e)
        }
    }
}
