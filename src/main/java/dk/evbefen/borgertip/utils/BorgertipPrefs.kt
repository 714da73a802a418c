/*
 * Gives String-typed access to one SharedPreferences instance. Each var goes through
 * SharedPrefsDelegate, and the class also delegates the whole SharedPreferences interface to the
 * same instance, so callers can read, edit or listen to it directly. Every value is a String, so
 * flags such as isAnonymousUser or hasLogonRequired are stored as text and must be compared as
 * strings, not as Booleans.
 */
package dk.evbefen.borgertip.utils

import android.content.SharedPreferences

/**
 * The app's settings and session values, each stored under its property name. Unset values read
 * as "".
 */
class BorgertipPrefs(sharedPreferences: SharedPreferences) : SharedPreferences by sharedPreferences {
    var acessToken: String by SharedPrefsDelegate("")
    var allowComment: String by SharedPrefsDelegate("")
    var authBaseUrl: String by SharedPrefsDelegate("")
    var configId: String by SharedPrefsDelegate("")
    var confirmText: String by SharedPrefsDelegate("")
    var customerId: String by SharedPrefsDelegate("")
    var customerUserId: String by SharedPrefsDelegate("")
    var deviceToken: String by SharedPrefsDelegate("")
    var employeeCode: String by SharedPrefsDelegate("")
    var endPoint: String by SharedPrefsDelegate("")
    var environment: String by SharedPrefsDelegate("")
    var environmentType: String by SharedPrefsDelegate("")
    var fileService: String by SharedPrefsDelegate("")
    var hasLogonRequired: String by SharedPrefsDelegate("")
    var imageEndPoint: String by SharedPrefsDelegate("")
    var isAnonymousUser: String by SharedPrefsDelegate("")
    var lastUserLoginEmail: String by SharedPrefsDelegate("")
    var lastUserLoginPassword: String by SharedPrefsDelegate("")
    var notificaitonBaseURL: String by SharedPrefsDelegate("")
    var token: String by SharedPrefsDelegate("")
    var userEmail: String by SharedPrefsDelegate("")
    var userFormRequire: String by SharedPrefsDelegate("")
    var userId: String by SharedPrefsDelegate("")
    var userLogin: String by SharedPrefsDelegate("")
    var userPassword: String by SharedPrefsDelegate("")
}
