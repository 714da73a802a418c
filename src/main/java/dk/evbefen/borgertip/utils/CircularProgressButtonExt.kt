/*
 * Ends a CircularProgressButton's loading state with a success or failure icon in a matching
 * color, then reverts the button after a delay read from resources. Both functions share one
 * IO-dispatched scope, so the delay waits off the main thread and the revert is switched back to
 * Main, where view animations must run.
 */
package dk.evbefen.borgertip.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import br.com.simplepass.loadingbutton.customViews.CircularProgressButton
import dk.evbefen.borgertip.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val scope = CoroutineScope(Dispatchers.IO)

fun CircularProgressButton.success() {
    val iconColor = ContextCompat.getColor(context, R.color.progressSuccess)
    val bitmap: Bitmap? = ContextCompat.getDrawable(context, R.drawable.ic_progress_success_indicator)?.getBitmap()
    // A missing drawable skips the done animation, but the delayed revert still runs.
    if (bitmap != null) {
        doneLoadingAnimation(
            iconColor,
            bitmap
        )
    }

    scope.launch {
        delay(context.resources.getInteger(R.integer.progress_revert_delay_ms).toLong())
        withContext(Dispatchers.Main) {
            revertAnimation()
        }
    }
}

fun CircularProgressButton.failed() {
    val iconColor = ContextCompat.getColor(context, R.color.progressFailed)
    val bitmap: Bitmap? = ContextCompat.getDrawable(context, R.drawable.ic_progress_fail_indicator)?.getBitmap()
    if (bitmap != null) {
        doneLoadingAnimation(
            iconColor,
            bitmap
        )
    }

    scope.launch {
        delay(context.resources.getInteger(R.integer.progress_revert_delay_ms).toLong())
        withContext(Dispatchers.Main) {
            revertAnimation()
        }
    }
}
