/*
 * Describes the JSON body of an app-configuration reply as Gson-mapped data classes, where each
 * @SerializedName ties a property to its JSON key. The outer class holds an optional configuration
 * and a user identity array, and the configuration nests lists of links and help texts plus an
 * optional disclaimer.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class GetAppConfigResponse(
    @SerializedName("appConfig")
    val appConfig : NetworkAppConfig?,
    @SerializedName("userIdentity")
    val userIdentity: JsonArray
) {


    data class NetworkAppConfig(
        // Required
        @SerializedName("externalLinks")
        val externalLinks : List<NetworkExternalLinks>,
        // Required
        @SerializedName("name")
        val name : String,
        // Required
        @SerializedName("version")
        val version : Int,
        // Required
        @SerializedName("help")
        val helpTexts : List<HelpTexts>,
        // Required
        @SerializedName("hasEmployeeCode")
        val hasEmployeeCode : Boolean,
        // Required
        @SerializedName("hasLogonRequired")
        val hasLogonRequired : Boolean,
        @SerializedName("disclaimer")
        val disclaimer: Disclaimer?,
        // Optional
        @SerializedName("allowComment")
        var allowComment: Boolean = true,
        @SerializedName("confirmText")
        var confirmText: String
    ) {
        data class NetworkExternalLinks(
            // Required
            @SerializedName("name")
            val name : String,
            //Required
            @SerializedName("url")
            val url : String,
        )

        data class HelpTexts(
            // Optional
            @SerializedName("title")
            val title : String?,
            // Required
            @SerializedName("text")
            val text : String
        )
        data class Disclaimer(
            // Required
            @SerializedName("label")
            val label: String,
            @SerializedName("url")
            val url: String,
            // Optional
            @SerializedName("shortText")
            val shortText: String?,
        )
    }
}
