package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body for invoking an action on a tip. Leaving out inputs gives null, not an empty list.
 */
data class InvokeControlFlowRequest(
    /**
     * Action ID
     */
    @SerializedName("actionID")
    val actionID: Int,

    /**
     * An identifier of the target tip
     */
    @SerializedName("tipID")
    val tipID: String,

    /**
     * An app identifier
     */
    @SerializedName("appID")
    val appID: String,

    /**
     * List of inputs
     */
    @SerializedName("inputs")
    val inputs: List<Input>? = null,
) {
    /**
     * One input, pairing a numeric id with a value that is always a string.
     */
    data class Input(
        @SerializedName("id")
        val id: Int,
        @SerializedName("value")
        val value: String,
    )
}
