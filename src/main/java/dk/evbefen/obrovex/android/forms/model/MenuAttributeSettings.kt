/*
 * Describes a menu as a list of items that Gson reads from "itemList" and that defaults to empty;
 * the class is open so that TextSwitcherSettings can extend it.
 */
package dk.evbefen.obrovex.android.forms.model

import com.google.gson.annotations.SerializedName

open class MenuAttributeSettings(
        @SerializedName("itemList")
        val menuItems: List<MenuItem> = listOf()) {
    /**
     * The text, value and next attribute ID are non-null types, while both icon fields may be
     * null.
     */
    data class MenuItem(
            @SerializedName("nextAttributeID")
            val nextAttributeID: String,
            @SerializedName("value")
            val value: String,
            @SerializedName("text")
            val text: String,
            @SerializedName("iconUrl")
            val iconUrl: String?,
            @SerializedName("iconUri")
            val iconUri: String?)
}
