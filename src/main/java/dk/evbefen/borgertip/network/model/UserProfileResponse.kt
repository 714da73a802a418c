/*
 * Gson reads the JSON userIdentity array into userData as a list of RegistrationItem.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName
import dk.evbefen.borgertip.account.model.RegistrationItem

data class UserProfileResponse (@SerializedName("userIdentity") val userData: List<RegistrationItem>)
