/*
 * Gson reads the JSON match array into a list of strings.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class TypeAheadResult(
    @SerializedName(value = "match") val match: List<String>
)
