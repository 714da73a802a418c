package com.cysazo.model

/**
 * JSON keys are the property names. deviceId is ANDROID_ID, which may be null.
 */
data class DeviceRegistrationRequest(
    val userIdent: String,
    val deviceId: String?,
    val platform: String,
    val deviceIPV4: String,
    val deviceModel: String,
    val appName: String,
    val tokens: String,
    val deviceIP: String,
    val bundleId: String
)
