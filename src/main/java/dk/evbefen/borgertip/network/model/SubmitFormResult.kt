/*
 * Gson fills this from a JSON reply by copying its tipID field into tipID.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class SubmitFormResult(
    @SerializedName("tipID") val tipID: String
)
