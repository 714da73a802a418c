/*
 * Gson writes this as JSON holding an appID and a userIdentity array of name/value objects.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequest(
    @SerializedName("userIdentity") val userIdentity: List<UserIdentity>,
    @SerializedName("appID") val appID: String) {

    data class UserIdentity(@SerializedName("name") val name: String, @SerializedName("value") val value: String)
}
