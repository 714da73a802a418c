/*
 * Gson reads this reply, and every field except employeeCodeLegal may be null.
 */
package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

/**
 * employeeCodeLegal is a non-null Boolean, so it reads as false when the JSON leaves it out,
 * because Gson fills fields without Kotlin's null checks.
 */
data class UpdateProfileResponse (@SerializedName("employeeCodeLegal") val employeeCodeLegal: Boolean,
                                  @SerializedName("userDisplayName") val userDisplayName: String?,
                                  @SerializedName("statusTekst") val statusTekst: String?,
                                  @SerializedName("statusKode") val statusKode: Int?)
