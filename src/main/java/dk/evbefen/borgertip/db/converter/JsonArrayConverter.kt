/*
 * Room type converter that stores a Gson JsonArray, such as the user identity column, as JSON text
 * and parses it back with Koin's Gson.
 */
package dk.evbefen.borgertip.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonArray
import dk.evbefen.borgertip.BorgertipApp

class JsonArrayConverter {
    private val gson: Gson = BorgertipApp.instance.getKoin().get()

    @TypeConverter
    fun jsonArrayToString(jsonArray: JsonArray): String {
        return gson.toJson(jsonArray)
    }

    @TypeConverter
    fun stringToJsonArray(string: String): JsonArray {
        return gson.fromJson(string, JsonArray::class.java)
    }
}
