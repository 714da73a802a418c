/*
 * Models an upload response; Gson reads the nested "uploadResult" object into UploadResult.
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.annotations.SerializedName

data class UploadFileResult(
    @SerializedName("uploadResult")
    val uploadResult : UploadResult
) {
    /**
     * Each field is read from the JSON key of the same name.
     */
    data class UploadResult (
            @SerializedName("reference")
            val reference : String,

            @SerializedName("statusCode")
            val statusCode : Int ,

            @SerializedName("statusText")
            val statusText : String ,

            @SerializedName("url")
            val url : String
    )
}
