/*
 * Loads one tip's details from the server, runs menu actions on that tip and posts comments with
 * an optional file, exposing every result through LiveData and ObservableField values for the view
 * to observe. Each call first posts a progress event, then does its network work on
 * backgroundScope and ends with a closing progress event or an error message built from the
 * exception. fetchTipDetails stores the tip whose tipId the other two calls send, so it has to
 * succeed before they are used. After a successful comment, and after an action that returns tip
 * details, the tip is reloaded through fetchTipDetails.
 */
package dk.evbefen.borgertip.tip.details

import android.content.res.Resources
import android.net.Uri
import android.util.Log

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import dk.evbefen.borgertip.BaseViewModel
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.model.AddCommentRequest
import dk.evbefen.borgertip.network.model.GetTipDetailsRequest
import dk.evbefen.borgertip.network.model.GetTipDetailsResult
import dk.evbefen.borgertip.network.model.InvokeControlFlowRequest
import dk.evbefen.borgertip.tip.details.adapter.BasicActivityStreamAdapter
import dk.evbefen.borgertip.tip.details.adapter.MessageActivityStreamAdapter
import dk.evbefen.borgertip.tip.details.adapter.TechnicalInfoAdapter
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.borgertip.utils.Event
import dk.evbefen.obrovex.android.forms.network.FileServiceEndpoint

import java.io.File
import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.RequestBody

class TipDetailsViewModel(
    val endpoint: BorgertipEndpoint,
    val prefs: BorgertipPrefs,
    val logger: BorgertipLogger,
    val resources: Resources,
    val fileServiceEndpoint: FileServiceEndpoint
) : BaseViewModel() {

    /**
     * The last loaded tip, set only in fetchTipDetails. Before it is set, onMenuActionSelected
     * sends an empty tipId and commentUpload's tip!! fails into its exception handler.
     */
    var tip: GetTipDetailsResult.Tip? = null

    val showProgress = MutableLiveData<Event<Boolean>>()
    val showErrorMsg = MutableLiveData<Event<String>>()

    val tipTitleChange = MutableLiveData<String>(null)

    val additionalInfoItems = MutableLiveData<Event<List<BasicActivityStreamAdapter<*>>>>()

    val onNewActions = MutableLiveData<List<GetTipDetailsResult.Tip.Action>>(emptyList())

    var onNewTip = MutableLiveData<GetTipDetailsResult.Tip>()

    val onTipFinish = MutableLiveData<Event<Boolean>>()
    val onCommentSent = MutableLiveData<Event<Boolean>>()

    /**
     * Becomes true when a comment starts sending and false again either after success or in the
     * exception handler.
     */
    val blockCommentSending = MutableLiveData<Boolean>(false)

    /**
     * Kept parallel with presentationInfoValue, so index i of one pairs with index i of the other.
     */
    val presentationInfoName = ObservableField<List<String>>(emptyList())
    val presentationInfoValue = ObservableField<List<String>>(emptyList())

    /**
     * Replaced with a fresh random value after each successfully sent comment.
     */
    var commentAttachmentUUID = UUID.randomUUID().toString()



    /**
     * Results are published in this order: stored tip, title, actions, whole tip, presentation
     * info, additional info and then the end of progress. Any failure skips whatever is left and
     * posts an error instead.
     */
    fun fetchTipDetails(tipID: String) {
        showProgress.postValue(Event(true))

        backgroundScope.launch {
            try {

                Log.d(
                    "API_CHECK tipdet call",
                    "   " + Gson().toJson(
                        GetTipDetailsRequest(
                            tipID,
                            "YOUR_ORG_ID"
                        )
                    )
                )

                val responseTipDetails = endpoint.getTipDetails(
                    "${prefs.endPoint}BorgerTipServiceV5/api/borgertip/GetTipDetails",
                    GetTipDetailsRequest(tipID, "YOUR_ORG_ID")
                )

                tip = responseTipDetails.tip

                tipTitleChange.postValue(responseTipDetails.tip.title)
                onNewActions.postValue(responseTipDetails.tip.actionList)
                onNewTip.postValue(responseTipDetails.tip)

                // Building a map keeps the name and value lists the same length and in entry
                // order, but a repeated name keeps only its last value.
                val presentationInfoMap = responseTipDetails.tip.presentationInfo.map {
                    it.name to it.value
                }.toMap()

                // Each name gains a trailing colon, so an entry named Status with value Open shows
                // as "Status:" beside "Open".
                presentationInfoName.set(presentationInfoMap.keys.map {
                    "$it:"
                })
                presentationInfoValue.set(presentationInfoMap.values.toList())

                // Type 1 is a message; every other type is shown as technical info
                val additionalInfoItems = responseTipDetails.tip.additionalInfo.map {
                    when (it.type) {
                        1 -> {
                            MessageActivityStreamAdapter(it)
                        }
                        else -> {
                            TechnicalInfoAdapter(it)
                        }
                    }
                }

                this@TipDetailsViewModel.additionalInfoItems.postValue(Event(additionalInfoItems))
                showProgress.postValue(Event(false))
            } catch (e: Exception) {
                logger.logE(e)
                showProgress.postValue(Event(false))
                // The exception's message is shown when it has one, otherwise the generic server
                // error string.
                showErrorMsg.postValue(Event(e.message ?: resources.getString(R.string.unknown_server_error)))
            }
        }
    }

    /**
     * inputList is passed into the request unchanged, including when it is null.
     */
    fun onMenuActionSelected(actionID: Int, inputList: List<InvokeControlFlowRequest.Input>? = null) {
        showProgress.postValue(Event(true))

        backgroundScope.launch {
            try {
                val response = endpoint.invokeControlFlow(
                    "${prefs.endPoint}BorgerTipServiceV5/api/borgertip/InvokeControlFlowAction",
                    InvokeControlFlowRequest(
                        actionID,
                        tip?.tipId ?: "",
                        "YOUR_ORG_ID",
                        inputList
                    )
                )

                // A null tipDetails ends the flow, so the view is told to finish. Otherwise the
                // returned tip is reloaded, and the progress opened here is closed by that
                // reload's own events.
                if (response.tipDetails == null) {
                    onTipFinish.postValue(Event(true))
                    showProgress.postValue(Event(false))
                } else {
                    fetchTipDetails(response.tipDetails.tipId)
                }
            } catch (e: Exception) {
                logger.logE(e)
                showErrorMsg.postValue(Event(e.message ?: resources.getString(R.string.unknown_server_error)))
                showProgress.postValue(Event(false))
            }
        }
    }

    /**
     * Returns the comment attachment directory under the app's external files directory and
     * creates it and any missing parents first.
     */
    fun getCommentTempFile(): File {
        return (File(BorgertipApp.instance.getExternalFilesDir(null), COMMENT_TEMP_FILES)).apply { mkdirs() }
    }

    fun commentUpload(commentText: String, data: Uri?, isFileFromFileManager: Boolean) {
        // Nothing is sent when the text is blank and no file is attached. With a file attached,
        // whitespace-only text is sent unchanged.
        if (commentText.trim().isEmpty() && data == null) {
            return
        }

        blockCommentSending.postValue(true)

        showProgress.postValue(Event(true))

        // Any failure here, including an unreadable file or a missing tip, posts the error, ends
        // progress and unblocks sending, so the comment box does not stay locked.
        backgroundScope.launch(context = CoroutineExceptionHandler { _, throwable ->
            showErrorMsg.postValue(Event(throwable.message ?: resources.getString(R.string.unknown_server_error)))
            showProgress.postValue(Event(false))
            blockCommentSending.postValue(false)
        }) {
            val contentResolver = BorgertipApp.instance.contentResolver

            var url: String? = null

            // The file is uploaded first because the comment request carries its returned URL. If
            // no stream can be opened, the Exception thrown stops the work before any comment is
            // posted.
            if (data != null) {
                // An unknown type becomes an empty string before it is parsed into the request
                // body's media type.
                val mimeType = contentResolver.getType(data) ?: ""

                url = fileServiceEndpoint.uploadFile(
                    "${prefs.endPoint}FileServiceV1/UploadHandler.ashx",
                    "",
                    BorgertipApp.headers,
                    contentResolver.openInputStream(data)?.use {
                        RequestBody.create(MediaType.parse(mimeType), it.readBytes())
                    } ?: throw Exception()
                ).uploadResult.url
            }

            Log.d(
                "API_CHECK addCom call",
                "   " + Gson().toJson(
                    AddCommentRequest(
                        commentText,
                        url ?: "",
                        tip!!.tipId,
                        "YOUR_ORG_ID"
                    )
                )
            )

            // A comment without a file sends an empty URL.
            endpoint.addComment(
                "${prefs.endPoint}BorgerTipServiceV5/api/borgertip/AddComment",
                AddCommentRequest(
                    commentText,
                    url ?: "",
                    tip!!.tipId,
                    "YOUR_ORG_ID"
                )
            )

            onCommentSent.postValue(Event(true))
            showProgress.postValue(Event(false))
            blockCommentSending.postValue(false)
            commentAttachmentUUID = UUID.randomUUID().toString()

            // Images not picked from the file manager are removed once uploaded
            if (!isFileFromFileManager && data != null) {
                // The type is looked up again here, and only content whose type contains "image"
                // is deleted through the resolver.
                contentResolver.getType(data)?.let { fileMimeType ->
                    if (fileMimeType.contains("image")) {
                        contentResolver.delete(data, null, null)
                    }
                }
            }

            // The tip is reloaded so that the new comment appears in its activity stream.
            fetchTipDetails(tip!!.tipId)
        }
    }

    companion object {
        /**
         * This path is resolved against the external files directory in getCommentTempFile.
         */
        private const val COMMENT_TEMP_FILES = "/comment/tempAttachment/"
    }


}
