/*
 * Response body whose JSON "tip" object maps to tipDetails, which may be null.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class InvokeControlFlowResponse(
    @SerializedName("tip")
    val tipDetails: GetTipDetailsResult.Tip?,
)
