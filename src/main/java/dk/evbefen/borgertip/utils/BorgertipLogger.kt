package dk.evbefen.borgertip.utils

import android.util.Log

/**
 * Holds no state, so any instance behaves the same as another.
 */
class BorgertipLogger {

    /**
     * Writes the exception and its stack trace to the error log.
     */
    fun logE(exc: Exception) {
        Log.e("BorgertipLogger", exc.message, exc)
    }
}
