// A stand-in for FirebaseMessaging of Firebase Cloud Messaging, a push service which can't run here.
package com.google.firebase.messaging

import android.app.AppGlobals
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/** Hands out one random token per install, kept in the app's SharedPreferences. */
class FirebaseMessaging private constructor() {
    val token: Task<String>
        @Synchronized get() {
            val prefs = AppGlobals.getInitialApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            // A random UUID kept in preferences, unlike FCM's registration token; the Task is
            // already complete.
            val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
