package dk.evbefen.borgertip.network.model

import android.os.Build

import com.google.gson.annotations.SerializedName

/**
 * The defaults are set when the object is built, so callers pass only deviceToken and appID.
 * osVersion is the API level number, such as "33", not the release name.
 */
data class RegisterDeviceTokenRequest(
    /**
     * Device token
     */
    @SerializedName("deviceToken")
    val deviceToken: String,

    /**
     * An app identifier
     */
    @SerializedName("appID")
    val appID: String,

    /**
     * App version
     */
    @SerializedName("appVersion")
    val appVersion: String = "3.2.5",

    /**
     * Mobile phone platform
     */
    @SerializedName("deviceOS")
    val deviceOS: String = "android",

    /**
     * Platform version
     */
    @SerializedName("osVersion")
    val osVersion: String = Build.VERSION.SDK_INT.toString(),

    /**
     * Phone model (eg. Samsung Galaxy S3)
     */
    @SerializedName("deviceModel")
    val deviceModel: String = Build.MODEL,
)
