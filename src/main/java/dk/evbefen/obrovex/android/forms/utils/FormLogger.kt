package dk.evbefen.obrovex.android.forms.utils

class FormLogger {

    fun logE(exc: Exception){
    }
}
