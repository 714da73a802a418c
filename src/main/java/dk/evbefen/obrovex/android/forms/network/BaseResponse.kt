/*
 * Gson fills the status code and status text from response JSON, leaving each null when its key is
 * missing.
 */
package dk.evbefen.obrovex.android.forms.network

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    @SerializedName("statusKode")
    val code: Int? = null
    @SerializedName("statusTekst")
    val message: String? = null
}
