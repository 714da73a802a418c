package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

/**
 * Settings for skip/summary attribute type
 */
data class SkipSummarySettings(@SerializedName("buttonText") val buttonText: String?)
