/*
 * Reacts to a broadcast carrying an upload UUID by submitting that form to the SubmitForm endpoint
 * on a dedicated single-thread coroutine scope. On failure it marks the saved form FAILED, logs
 * the exception and posts a notification with the exception message. On success it marks the form
 * COMPLETED, deletes its stored attributes, broadcasts "tipSubmitted" and posts a success
 * notification. Both outcomes share one channel and notification ID, so a newer result replaces
 * the previous notification.
 */
package dk.evbefen.borgertip.form

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.R
import dk.evbefen.borgertip.network.BorgertipEndpoint
import dk.evbefen.borgertip.network.model.SubmitFormRequest
import dk.evbefen.borgertip.utils.BorgertipLogger
import dk.evbefen.borgertip.utils.BorgertipPrefs
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Dependencies come through the constructor, so the system cannot create this receiver from the
 * manifest; it has to be registered from code.
 */
class UploadCompletedBroadcast(
  private val endpoint: BorgertipEndpoint,
  private val borgertipPrefs: BorgertipPrefs,
  private val logger: BorgertipLogger,
  private val savedFormDao: SavedFormDao
) : BroadcastReceiver() {

  companion object {
    private const val SUBMIT_TIP_CHANNEL = "submitTipChannel"
    private const val SUBMIT_NOTIFICATION_ID = 12
  }

  /**
   * One thread, so uploads from successive broadcasts run one at a time, in the order they were
   * launched.
   */
  private val uploadScope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

  override fun onReceive(context: Context?, intent: Intent?) {
    // A missing intent, extras or "uploadUUID" ends handling with no upload and no notification.
    val uploadUUID : String = intent?.extras?.getString("uploadUUID") ?: return

    // onReceive returns at once; the submit and notifications happen later on the executor thread.
    uploadScope.launch {
      val notificationManager =
        BorgertipApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

      // Notification channels exist only from API 26, and recreating this channel with the same ID
      // on each receive does not duplicate it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationChannel =
          NotificationChannel(SUBMIT_TIP_CHANNEL, "Submit Tip", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(notificationChannel)
      }


      try {
        Log.d("API_CHECK", "   "+
          Gson().toJson(
            SubmitFormRequest(uploadUUID, "00000000-0000-0000-0000-000000000000")
      ))
        // The path is appended directly to the stored base, so endPoint must already end with a
        // slash.
        endpoint.submitTip(
          borgertipPrefs.endPoint + "BorgerTipServiceV5/api/borgertip/SubmitForm",
          SubmitFormRequest(uploadUUID, "00000000-0000-0000-0000-000000000000"))
      }
      catch (exception: Exception) {
        savedFormDao.setFormUploadStatus(uploadUUID, SavedForm.UploadStatus.FAILED)
        logger.logE(exception)

        // Reuses the success notification ID, so the failure notification replaces any earlier
        // upload notification.
        notificationManager.notify(SUBMIT_NOTIFICATION_ID,
          NotificationCompat.Builder(BorgertipApp.instance, SUBMIT_TIP_CHANNEL)
          .setContentTitle(BorgertipApp.instance.resources.getString(R.string.app_name))
          .setColor(ContextCompat.getColor(BorgertipApp.instance, R.color.colorPrimary))
          .setSmallIcon(R.mipmap.ic_notification)
          .setContentText(exception.message)
          .build())


        // Skips the COMPLETED update, the attribute delete and the success broadcast.
        return@launch
      }

      savedFormDao.setFormUploadStatus(uploadUUID, SavedForm.UploadStatus.COMPLETED)
      savedFormDao.deleteFormAttributes(uploadUUID)

      BorgertipApp.instance.sendBroadcast(Intent("tipSubmitted"))

      notificationManager.notify(SUBMIT_NOTIFICATION_ID,
        NotificationCompat.Builder(BorgertipApp.instance, SUBMIT_TIP_CHANNEL)
          .setContentTitle(BorgertipApp.instance.resources.getString(R.string.app_name))
          .setContentText(BorgertipApp.instance.resources.getString(R.string.tip_uploaded))
          .setColor(ContextCompat.getColor(BorgertipApp.instance, R.color.colorPrimary))
          .setSmallIcon(R.mipmap.ic_notification)
          .build())
    }
  }

}
