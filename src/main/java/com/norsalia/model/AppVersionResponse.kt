/*
 * Version reply as parsed by Gson; an absent force_update stays null.
 */
package com.norsalia.model

data class AppVersionResponse(
    var force_update: Boolean?,
    var isSuccess: Boolean,
    val update_available: Boolean = false
)
