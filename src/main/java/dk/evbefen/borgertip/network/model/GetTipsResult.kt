/*
 * Gson maps a tip-list response into this model. Each Tip carries its ID, number, title and
 * name/value presentation pairs, but no actions or additional info, unlike the detail model.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class GetTipsResult(
    @SerializedName("tips")
    val tips: List<Tip>
) {
    data class Tip(
        @SerializedName("presentationInfo")
        val presentationInfo: List<PresentationInfo>,
        @SerializedName("tipId")
        val tipId: String,
        @SerializedName("tipNumber")
        val tipNumber: String,
        @SerializedName("title")
        val title: String
    ) {
        data class PresentationInfo(
            @SerializedName("name")
            val name: String,
            @SerializedName("value")
            val value: String
        )
    }
}
