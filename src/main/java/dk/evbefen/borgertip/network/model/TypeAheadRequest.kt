package dk.evbefen.borgertip.network.model

import com.google.gson.annotations.SerializedName

data class TypeAheadRequest(
    @SerializedName("maxNumberOfResults") val maxNumberOfResults: Int,
    @SerializedName("name") val name: String,
    @SerializedName("appID") val appID: String,
    @SerializedName("value") val value: String,
)
