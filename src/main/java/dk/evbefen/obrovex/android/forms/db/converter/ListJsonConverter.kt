/*
 * Stores nullable string lists, such as parameterList, as JSON text; for example, a list of a and
 * b becomes ["a","b"].
 */
package dk.evbefen.obrovex.android.forms.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ListJsonConverter {
    val gson: Gson by lazy {
        Gson()
    }

    @TypeConverter
    fun listToString(list: List<String>?): String? {
        // A null list becomes the text null, which stringToList reads back as null.
        return gson.toJson(list)
    }

    @TypeConverter
    fun stringToList(listInString: String?): List<String>? {
        // The TypeToken keeps the List<String> element type that erasure would otherwise lose.
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(listInString, type)
    }
}
