/*
 * Lets Gson parse generic types, such as List<String>, by building the TypeToken from the reified
 * T.
 */
package dk.evbefen.obrovex.android.forms.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object: TypeToken<T>() {}.type)
