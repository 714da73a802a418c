/*
 * Builds the tip list screen's data by merging locally saved draft forms with tips fetched from
 * the server, and publishes it through LiveData. Progress and error events go out through separate
 * LiveData fields. It also registers the push messaging token with the server when the token has
 * changed, and stores a user id read from the access token. Logout clears the stored session
 * values. All steps share state through BorgertipPrefs.
 */
package dk.evbefen.borgertip.tip

import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.model.RegisterDeviceTokenRequest
import dk.evbefen.borgertip.tip.adapter.DraftTipAdapter
import dk.evbefen.borgertip.tip.adapter.TipAdapter
import dk.evbefen.borgertip.tip.adapter.TipAdapterHeader
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.borgertip.utils.toTokenRequest
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray

class TipListViewModel(
    private val endpoint: BorgertipEndpoint,
    private val prefs: BorgertipPrefs,
    private val logger: BorgertipLogger,
    private val resources: Resources,
    private val savedFormDao: SavedFormDao,
    private val context: Context,
) :
    BaseViewModel() {
    /**
     * Handle to the running fetch, so that a new fetchTips call cancels the previous one and only
     * the latest fetch posts results.
     */
    private var job: Job? = null
    /**
     * Draft entries come first, then fetched tips; the list starts empty.
     */
    val items = MutableLiveData<List<TipAdapter>>(listOf())
    val onProgressUpdate = MutableLiveData<Boolean>(false)
    val showErrorMsg = MutableLiveData<Event<String>>()
    /**
     * Carries only the authorization failure text, so the screen can treat it apart from other
     * server errors.
     */
    val showErrorMsgForAuth = MutableLiveData<Event<String>>()

    fun fetchTips() {
        onProgressUpdate.postValue(true)
        job?.cancel()
        job = backgroundScope.launch {
            var fetchedItems: List<TipAdapter>? = null
            try {
                val headerItem =
                    TipAdapterHeader(resources.getString(R.string.tip_header_title))

                Log.d("API_CHECK getTip", "   GetTips request")
                // The request URL is the base address stored in prefs followed by the GetTips
                // path.
                val response = endpoint.getUserTips( prefs.endPoint + "BorgerTipServiceV5/api/borgertip/GetTips" , "YOUR_APP_TOKEN".toTokenRequest())
                fetchedItems = response.tips.map {
                    val tipItemModel = TipItemModel(
                        tipID = it.tipId,
                        title = it.title,
                        presentationInfo = TipItemModel.PresentationInfo(
                            keys = ArrayList(it.presentationInfo.map {data -> data.name }),
                            values = ArrayList(it.presentationInfo.map {data -> data.value })
                        ),
                    )
                    // Every fetched tip shares the one header object created above.
                    TipAdapter(tipItemModel, headerItem)
                }

            } catch (e: Exception) {
                logger.logE(e)

                // The branch is chosen by exact equality with the authorization error text; any
                // other message, or a null one, goes to showErrorMsg, with the unknown-error
                // string used when the message is null.
                if(e.message == "Something wrong with authorization, Please restart app.") // Error in Authorization
                {
                    showErrorMsgForAuth.postValue(
                        Event(
                            e.message
                                ?: resources.getString(R.string.unknown_server_error)
                        )
                    )

                }
                else // other server errors
                {
                    showErrorMsg.postValue(
                        Event(
                            e.message
                                ?: resources.getString(R.string.unknown_server_error)
                        )
                    )
                }


            }

            val savedFormHeader =
                TipAdapterHeader(resources.getString(R.string.incomplete_tip_header_title))
            // This runs even after a failed fetch, so drafts still show. For example, 2 drafts and
            // 3 tips give a list of 5 with the drafts first, while a failure leaves only the 2
            // drafts.
            items.postValue(
                savedFormDao.getDraftForms().map {
                    DraftTipAdapter(
                        it,
                        savedFormHeader,
                        context
                    )
                }.plus(fetchedItems ?: listOf()))
            // Cleared only after items is posted, in both the success and failure paths.
            onProgressUpdate.postValue(false)
        }


    }

    fun updateDeviceToken() {
        try {
            backgroundScope.launch {
                // Blocks the background coroutine until the push messaging token task completes.
                val token = Tasks.await(FirebaseMessaging.getInstance().token)
                if (token.isEmpty()) {
                    Log.d("API_CHECK request call", "=")
                    return@launch
                }


                // An unchanged token skips the network call entirely.
                if (prefs.deviceToken == token) { // token not changed

                    Log.d("API_CHECK request call", "Token Same")
                    return@launch
                }

                Log.d(
                    "API_CHECK request call",
                    "   RegisterDeviceToken request"
                )
                try {
                    endpoint.registerDeviceToken( prefs.endPoint + "BorgerTipServiceV5/api/borgertip/RegisterDeviceToken",RegisterDeviceTokenRequest(token,"YOUR_APP_TOKEN"))
                    // Stored only after registration succeeds, so a failed call is retried on the
                    // next updateDeviceToken.
                    prefs.deviceToken = token

                    try {
                        val jwt = BorgertipApp.extractJwt(prefs.acessToken)

                        try {
                            // The code expects header and payload JSON separated by a newline;
                            // joining them with a comma and wrapping in brackets makes a
                            // two-element array whose element 1 is the payload.
                            val fixedString = jwt.replace("\n", ",")
                            val formattedString = "[$fixedString]"

                            val jsonArray = JSONArray(formattedString)
                            val payloadJson = jsonArray.getJSONObject(1)
                            prefs.customerUserId = payloadJson.getString("userId")
                            Log.d("My App", payloadJson.toString())
                        } catch (i: Throwable) {
                            Log.e("My App", "Could not parse malformed JSON: \"$jwt\"")
                        }
                    } catch (e: Exception) {
                        // A failure to extract the token is only logged and leaves customerUserId
                        // unchanged.
                        Log.d("alexException", e.message.toString())
                    }

                } catch (e: Exception) {
                    // On registration failure, the token is not saved and the error is reported
                    // through showErrorMsg.
                    logger.logE(e)
                    showErrorMsg.postValue(
                        Event(
                            e.message
                                ?: resources.getString(R.string.unknown_server_error)
                        )
                    )
                }
            }
        } catch (e: Exception) {

        }

    }

    fun doLogOutAction() {
        prefs.userLogin = ""
        prefs.userFormRequire = ""
        prefs.acessToken = ""
        prefs.userId =""
        prefs.isAnonymousUser = ""
        // Clearing deviceToken makes the next updateDeviceToken register again, even if the token
        // is the same.
        prefs.deviceToken = ""

    }

}
