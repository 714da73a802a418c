package dk.evbefen.borgertip.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

/**
 * Determines the underlying type + deserializes JSON.
 * The <code>reified</code> keyword will copy the inline function to where it is called,
 * so the "Type" is known when the function is called
 */
inline fun <reified T> Gson.fromJson(json:String) = this.fromJson<T>(json, object: TypeToken<T>(){}.type)

/**
 * Determines the underlying type + deserializes JSON.
 * The <code>reified</code> keyword will copy the inline function to where it is called,
 * so the "Type" is known when the function is called
 */
inline fun <reified T> Gson.fromJson(json: JsonArray) = this.fromJson<T>(json, object: TypeToken<T>(){}.type)
