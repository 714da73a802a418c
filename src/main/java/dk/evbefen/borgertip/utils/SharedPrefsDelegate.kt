/*
 * Lets a property on a SharedPreferences receiver read and write the entry named after the
 * property, falling back to a default when the key is absent. Reads check the stored value's real
 * type against the requested one, while writes accept only String and Boolean and commit through
 * the asynchronous apply().
 */
package dk.evbefen.borgertip.utils

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class SharedPrefsDelegate<Z>(val defaultValue: Z) {

    @Suppress("UNCHECKED_CAST")
    inline operator fun <reified T> getValue(thisRef: SharedPreferences?, property: KProperty<*>): T {
        if (thisRef == null)
            throw RuntimeException("$thisRef cannot be null")

        val value = thisRef.all[property.name]

        return if (value == null) {
            defaultValue as T
        } else {
            // The reified T makes this a real runtime check, so a Boolean entry read into a String
            // property throws here instead of being cast.
            if (value !is T) {
                throw RuntimeException("${T::class} must be same type as ${value::class}")
            } else {
                value as T
            }
        }

    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> setValue(thisRef: SharedPreferences?, property: KProperty<*>, value: T) {

        if (thisRef == null)
            throw RuntimeException("$thisRef cannot be null")

        thisRef.edit().apply {
            // Any other type, null included, throws inside the block before apply() runs, so
            // nothing is written.
            when (value) {
                is String -> putString(property.name, value)
                is Boolean -> putBoolean(property.name, value)
                else -> throw RuntimeException("type not handled")
            }
        }.apply()

    }


    companion object {

        fun <Z> initWithDefault(defaultValue: Z): SharedPrefsDelegate<Z> {
            return SharedPrefsDelegate(defaultValue)
        }
    }
}
