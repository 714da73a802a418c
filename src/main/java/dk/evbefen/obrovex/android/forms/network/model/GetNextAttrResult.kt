/*
 * Holds a parsed response; Gson fills formAttributes from the "attributeList" array.
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.annotations.SerializedName

data class GetNextAttrResult(
    @SerializedName("attributeList")
    var formAttributes: List<FormAttribute>
)
