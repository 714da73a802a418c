/*
 * Supplies an activity class and an intent for a caller to use.
 */
package com.cysazo.utils

import android.content.Intent

interface NotificationHandler {
    val targetActivity: Class<*>
    val targetIntent: Intent
}
