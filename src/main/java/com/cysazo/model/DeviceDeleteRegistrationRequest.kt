/*
 * Immutable value of user, app and bundle ids, where only deviceId may be null.
 */
package com.cysazo.model

data class DeviceDeleteRegistrationRequest(
    val userIdent: String,
    val deviceId: String?,
    val appName: String,
    val bundleId: String
)
