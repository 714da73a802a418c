/*
 * Both flags default to true, so a reply lacking either key reports an update as available and
 * forced.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class AppVersionsResponse(
    @SerializedName("update_available") var update_available: Boolean = true,
    @SerializedName("force_update") var force_update: Boolean = true
)
