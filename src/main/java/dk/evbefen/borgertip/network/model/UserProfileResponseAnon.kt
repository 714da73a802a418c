/*
 * The userIdentity array stays an unparsed Gson JsonArray, so the caller has to read its items.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class UserProfileResponseAnon (@SerializedName("userIdentity") val userData: JsonArray)
