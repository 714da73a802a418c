/*
 * Open base for Gson replies; setters are private, so callers only read.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

open class BaseResponse {
    /**
     * Accepts statusKode or statusCode; Gson keeps whichever appears last.
     */
    @SerializedName(value = "statusKode", alternate = ["statusCode"])
    var code: Int? = null
        private set

    @SerializedName(value = "statusTekst", alternate = ["statusText"])
    var message: String? = null
        private set

    /**
     * Nested BaseResponse carrying its own code and message.
     */
    @SerializedName("uploadResult")
    var uploadResult: BaseResponse? = null
        private set
}
