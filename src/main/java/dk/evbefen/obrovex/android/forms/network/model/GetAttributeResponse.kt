/*
 * Wraps the single attribute decoded from a response; it may be null.
 */
package dk.evbefen.obrovex.android.forms.network.model

import com.google.gson.annotations.SerializedName

class GetAttributeResponse(
        @SerializedName("attribute")
        var attribute: FormAttribute?
)
