/*
 * Runs as a foreground Android service that uploads saved forms from the local database to remote
 * endpoints. Each start command launches a coroutine that loads every form not marked UPLOADING,
 * claims each one in turn, uploads its local file attributes, then posts the form's attribute
 * values. Results go back through SavedFormDao and out as broadcasts. Failures mark the form
 * FAILED and show an error notification. When a run ends, a watchdog waits ten seconds and stops
 * the service only if the latest upload job is no longer active.
 */
package dk.evbefen.obrovex.android.forms

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm
import dk.evbefen.obrovex.android.forms.di.FormKoinComponent
import dk.evbefen.obrovex.android.forms.forms_prefrence.AppPrefrences
import dk.evbefen.obrovex.android.forms.network.FileServiceEndpoint
import dk.evbefen.obrovex.android.forms.network.FormEndpoint
import dk.evbefen.obrovex.android.forms.network.model.UploadFormRequest
import dk.evbefen.obrovex.android.forms.utils.FormLogger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class UploadService : Service(), FormKoinComponent {

    companion object {
        /**
         * Broadcast actions and the extra key that receivers use to learn the outcome of an
         * upload.
         */
        const val ACTION_UPLOAD_COMPLETED = "onUploadCompleted"
        const val ACTION_TIP_SUBMITTED = "tipSubmitted"
        const val UPLOAD_COMPLETED_UUID = "uploadUUID"
        private const val FOREGROUND_NOTIFICATION_ID = 100
        private const val UPLOADING_ERROR_NOTIFICATION_ID = 101
        private const val NOTIFICATION_UPLOAD_CHANNEL = "UPLOAD_NOTIFICATION_CH"
        private const val NOTIFICATION_ERROR_CHANNEL = "ERROR_NOTIFICATION_CH"
    }

    private val formEndpoint by inject<FormEndpoint>()
    private val fileEndpoint by inject<FileServiceEndpoint>()
    private val formLogger by inject<FormLogger>()
    private val savedFormDao by inject<SavedFormDao>()
    /**
     * Looks up a drawable named ic_notification in the outside context's package; it is 0 when no
     * outside context is set or no such drawable exists.
     */
    private val smallNotificationIconResID = FormContextProvider.outsideContext?.resources?.getIdentifier("ic_notification", "drawable", FormContextProvider.outsideContext?.packageName) ?: 0

    /**
     * All upload coroutines run on this one thread, and uploadJob holds only the most recently
     * launched one.
     */
    private val uploadScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private var uploadJob: Job? = null

    /**
     * The watchdog has its own thread, so its delay never waits behind upload work.
     */
    private val watchdogScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private var previousWatchdogJob: Job? = null

    /**
     * Any earlier watchdog is cancelled, so only the latest call decides. It is called from inside
     * the upload job, which is still active at that moment; the 10 second delay lets the job end
     * first. If a newer start has replaced uploadJob and that job is still running, the service
     * stays up. If uploadJob is null, nothing is stopped.
     */
    private fun jobFinished() {
        previousWatchdogJob?.cancel()
        previousWatchdogJob = watchdogScope.async {
            delay(TimeUnit.SECONDS.toMillis(10)) //Wait in case there are more jobs
            uploadJob?.let { job ->
                if (!job.isActive) {
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
    }

    class Launcher {
        /**
         * Starting as a foreground service requires the service to call startForeground soon
         * after, which onCreate does.
         */
        fun startForegroundService(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, UploadService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The cast selects the Android getKoin extension to fetch the NotificationManager.
        val notificationService = (this as ComponentCallbacks).getKoin().get<NotificationManager>()
        // Notification channels exist only from Android 8.0, so older versions post without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_UPLOAD_CHANNEL, "Upload", NotificationManager.IMPORTANCE_MIN)
            notificationService.createNotificationChannel(notificationChannel)
            val errorNotificationChannel = NotificationChannel(NOTIFICATION_ERROR_CHANNEL, "Error", NotificationManager.IMPORTANCE_MIN)
            notificationService.createNotificationChannel(errorNotificationChannel)
        }

        // The app name is found by resource name in the outside context's package, then read
        // through this service's resources.
        val appNameResID = FormContextProvider.outsideContext?.resources?.getIdentifier("app_name", "string", FormContextProvider.outsideContext?.packageName)
        val appName = resources.getString(appNameResID ?: 0)

        val notification = NotificationCompat.Builder(this, NOTIFICATION_UPLOAD_CHANNEL)
            .setContentText(resources.getString(R.string.upload_notification_message))
            .setDefaults(Notification.DEFAULT_ALL)
            .setOngoing(true)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(appName)
            .build()

        // onCreate runs once per service instance, before any onStartCommand, so the ongoing
        // upload notification is up before work begins.
        startForeground(FOREGROUND_NOTIFICATION_ID, notification)
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The message is also the notification tag. Different messages therefore show separate
     * notifications, while the same message replaces its earlier one. Exceptions are swallowed so
     * the upload loop keeps going.
     */
    private fun showErrorNotification(msg :String){
        try {
            val notificationService =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val errorNotification = NotificationCompat.Builder(this, NOTIFICATION_ERROR_CHANNEL)
                .setContentTitle(resources.getString(R.string.upload_notification_error_title))
                .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
                .setSmallIcon(smallNotificationIconResID)
                .build()
            notificationService.notify(msg, UPLOADING_ERROR_NOTIFICATION_ID, errorNotification)
        }catch (_ : Exception) {
            //Failures while showing the notification are ignored
        }
    }

    /**
     * Each call replaces uploadJob with a new coroutine. Forms already marked UPLOADING are left
     * out, so a second start does not pick up forms another run has claimed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        uploadJob = uploadScope.launch {
            var uploadQueue = savedFormDao.getItemsToUploadWithStatusDifferentThan(SavedForm.UploadStatus.UPLOADING)
            uploadQueue.forEach {
                // The form is claimed before its files are sent, so later queries skip it.
                savedFormDao.setFormUploadStatus(it.form.uuid, SavedForm.UploadStatus.UPLOADING)
                val token = it.form.token
                // The endpoints preference is a base URL that the service paths are appended to.
                val endpoints = AppPrefrences(applicationContext).getStringValue("endpoints")
                // Only file attributes whose value is a local reference are sent: values starting
                // with http (any case) are already remote, a null value yields null rather than
                // false, and attributes marked uploaded are skipped. A retried form therefore
                // resends only the files that did not go up before.
                val filesToUpload = it.attributes.filter { it.attributeType == "file" && it.attributeValue?.startsWith("http", true) == false && !it.isUploaded }
                for (attribute in filesToUpload) {
                    val uri = Uri.parse(attribute.attributeValue)
                    // A file that can no longer be opened fails like a failed upload.
                    val uploadFileResult = try {
                        // The type comes from the content resolver, then from the URL's file
                        // extension, and is an empty string if both give nothing.
                        val mediaType = contentResolver?.getType(uri) ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) ?: ""
                        // A null stream is sent as an empty body.
                        val bytes = contentResolver?.openInputStream(uri)?.use { stream -> stream.readBytes() } ?: ByteArray(0)
                        val requestBody = RequestBody.create(
                            MediaType.parse(mediaType),
                            bytes
                        )
                        Log.d("TAG", " mediaType $mediaType requestBody $requestBody")
                        var uploadURL = "${endpoints}FileServiceV1/UploadHandler.ashx"
                        val  authorizationHeader =  FormViewModel.getHeaders(token,applicationContext)
                        fileEndpoint.uploadFile(uploadURL,"", authorizationHeader, requestBody)
                    } catch (e: Exception) {
                        formLogger.logE(e)
                        Log.d("API_CHECK", " Exception $e")
                        showErrorNotification(e.message ?: resources.getString(R.string.unknown_server_error))
                        null
                    }
                    // Only statusCode 0 counts as success. A null result from the catch above
                    // falls to the else branch.
                    if (uploadFileResult?.uploadResult?.statusCode == 0) {
                        attribute.isUploaded = true
                        // The local URI is replaced by the remote URL, so the http test above
                        // excludes this attribute on any retry.
                        attribute.attributeValue = uploadFileResult.uploadResult.url
                        // These reference and url entries are what the form request later sends
                        // for this attribute.
                        attribute.parametrizedValues.add(JsonObject().apply {
                            addProperty("name", "reference")
                            addProperty("value", uploadFileResult.uploadResult.reference)
                        })
                        attribute.parametrizedValues.add(JsonObject().apply {
                            addProperty("name", "url")
                            addProperty("value", uploadFileResult.uploadResult.url)
                        })
                    } else {
                        Log.d("API_CHECK", " Exception ${uploadFileResult?.uploadResult?.statusText}")
                        showErrorNotification(uploadFileResult?.uploadResult?.statusText ?: resources.getString(R.string.unknown_server_error))
                    }
                    // Saved whether or not the upload succeeded, so a file that went up is kept
                    // even if another file in the form fails.
                    savedFormDao.updateAttribute(attribute)
                }

                // all() is true for an empty list, so forms with no files go straight to the form
                // upload. On any failed file, the form is marked FAILED and the loop moves on to
                // the next form.
                if (!filesToUpload.all { it.isUploaded }) {
                    savedFormDao.setFormUploadStatus(it.form.uuid, SavedForm.UploadStatus.FAILED)
                    sendBroadcast(Intent(ACTION_TIP_SUBMITTED))
                    return@forEach
                }

                val gson = Gson()
                // Wrapping the single form in a list gives exactly one request, pairing each
                // attribute ID with its parametrized values.
                val uploadRequests = listOf(it).map { form ->
                    return@map UploadFormRequest(form.form.uuid, form.attributes.map {
                        UploadFormRequest.AttributeValue(
                            it.attributeID,
                            it.parametrizedValues
                        )
                    })
                }
                for (uploadRequest in uploadRequests) {
                    try {
                        Log.d("Jordan Upload", "   ${gson.toJson(uploadRequest)}")
                        var uploadURL = "${AppPrefrences(applicationContext).getStringValue("endpoints")}FormServiceV1/api/form/UploadForm"
                        val  authorizationHeader =  FormViewModel.getHeaders(token,applicationContext)
                        val uploadResponse = formEndpoint.uploadForm(uploadURL, authorizationHeader, uploadRequest)
                        // A nonzero code marks the form FAILED. Code 0 only broadcasts the form's
                        // uuid; the stored status is not changed here.
                        if (uploadResponse.code != 0) {
                            savedFormDao.setFormUploadStatus(uploadRequest.uploadID, SavedForm.UploadStatus.FAILED)
                        } else {
                            sendBroadcast(Intent(ACTION_UPLOAD_COMPLETED).apply { putExtra(UPLOAD_COMPLETED_UUID, uploadRequest.uploadID) })
                        }
                    } catch (e :Exception ){
                        formLogger.logE(e)
                        savedFormDao.setFormUploadStatus(uploadRequest.uploadID, SavedForm.UploadStatus.FAILED)
                        jobFinished()
                        showErrorNotification(e.message ?: resources.getString(R.string.unknown_server_error))
                        return@launch
                    }
                }
            }
            // A normal end of the queue schedules the watchdog that may stop the service.
            jobFinished()
        }
        return super.onStartCommand(intent, flags, startId)
    }


}
