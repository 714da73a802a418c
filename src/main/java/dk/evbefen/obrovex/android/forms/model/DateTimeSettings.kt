package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

/**
 * type is one of DateTimeAdapter.DATE_TYPE, TIME_TYPE or DATE_TIME_TYPE.
 */
data class DateTimeSettings(@SerializedName("type") val type: String? = null)
