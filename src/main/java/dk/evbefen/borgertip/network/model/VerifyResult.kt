/*
 * Gson reads the reply's result array of name/value pairs, and reads its statusTekst field into
 * statusText.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class VerifyResult(
    @SerializedName("result") val result: List<Result>,
    @SerializedName("statusTekst") val statusText: String) {

    data class Result(
        @SerializedName(value = "name") val name: String,
        @SerializedName(value = "value") val value: String)
}
