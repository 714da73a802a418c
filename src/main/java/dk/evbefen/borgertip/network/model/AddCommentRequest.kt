/*
 * Gson-mapped request holding comment text, a nullable url, tip id and app id.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class AddCommentRequest(
    @SerializedName("comment") val comment: String,
    @SerializedName("url") val url: String?,
    @SerializedName("tipId") val tipId: String,
    @SerializedName("appID") val appID: String
)
