/*
 * Form submission request body that Gson serializes with an upload ID and the app identifier.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class SubmitFormRequest(
    @SerializedName("uploadID")
    val uploadID: String,

    /**
     * An app identifier
     */
    @SerializedName("appID")
    val appID: String,
)
