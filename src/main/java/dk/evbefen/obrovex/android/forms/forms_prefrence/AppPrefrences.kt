/*
 * Stores app settings in one private SharedPreferences file through string, boolean and int
 * helpers keyed by the PrefConstant names. Setters commit synchronously, and getters return null,
 * false or 0 for keys never written.
 */
package dk.evbefen.obrovex.android.forms.forms_prefrence

import android.content.Context
import android.content.SharedPreferences

class AppPrefrences(val context: Context) {
    interface PrefConstant {
        companion object{
            const val PRODUCTION: String = "PRODUCTION"
            const val TEST: String = "TEST"
            const val DEVELOPMENT : String = "DEVELOPMENT"

            /**
             * These values are the stored keys themselves, so changing one leaves data already
             * saved under the old key unreachable.
             */
            const val AUTH_TOKEN = "auth_toke"
            const val AUTH_BASE_URL = "auth_base_url"
            const val APPLICATION_ID = "applcation_id"
            const val IMAGE_ENDPOINT = "image_endpoint"
            const val ENDPOINT = "endpoints"
            const val FILE_SERVICE = "file_service"
            const val MAP_LOCATION_SELECT_BUTTON_COLOR = "MAP_LOCATION_SELECT_BUTTON_COLOR"
            const val PRIMARY_COLOR = "primary_color"
            const val MAP_URLS = "mapurls"
            const val LATITUDE = "latitute"
            const val LONGITUDE = "longitute"
            const val ZOOM = "zoom"
            const val ACCURACY = "accuracy"
        }
    }


    private val PREF_FILE_NAME = "Borgertip_Forms"
    /**
     * Assigned once in init, which is why the accessors can use !! on it.
     */
    private var sharedPreferences: SharedPreferences?

    init {
        sharedPreferences = context.getSharedPreferences(
            PREF_FILE_NAME,
            Context.MODE_PRIVATE
        )
    }
    fun getStringValue(key: String?): String? {
        return sharedPreferences!!.getString(key, null)
    }

    fun setStringValue(key: String?, value: String?) {
        // commit() writes to disk before returning, so the new value can be read right after this
        // call.
        edit().putString(key, value).commit()
    }

    fun getBooleanValue(key: String?): Boolean {
        return sharedPreferences!!.getBoolean(key, false)
    }

    fun setBooleanValue(key: String?, value: Boolean) {
        edit().putBoolean(key, value).commit()
    }

    fun getIntValue(key: String?): Int {
        return sharedPreferences!!.getInt(key, 0)
    }

    fun setIntValue(key: String?, value: Int) {
        edit().putInt(key, value).commit()
    }

    /**
     * Callers who use this editor directly must commit or apply it themselves, or their changes
     * are dropped.
     */
    fun edit(): SharedPreferences.Editor {
        return sharedPreferences!!.edit()
    }
}
