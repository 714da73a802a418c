/*
 * Writes an exception's message and stack trace to the Android error log.
 */
package dk.evbefen.obrovex.android.forms.utils

import android.util.Log

class FormLogger {

    fun logE(exc: Exception){
        Log.e("FormLogger", exc.message, exc)
    }
}
