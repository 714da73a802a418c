/*
 * Converts JSON arrays, such as an attribute's parametrizedValues, to and from the text Room
 * stores.
 */
package dk.evbefen.obrovex.android.forms.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonArray
import dk.evbefen.obrovex.android.forms.di.FormKoinComponent
import org.koin.core.component.inject

class JsonElementConverter : FormKoinComponent {

    /**
     * Resolved through Koin on first use, so Koin must be started before Room reads a row.
     */
    private val gson: Gson by inject()

    @TypeConverter
    fun jsonArrayToString(jsonArray: JsonArray): String {
        // Writes compact JSON, which stringToJsonArray parses back.
        return jsonArray.toString()
    }

    @TypeConverter
    fun stringToJsonArray(string: String): JsonArray {
        // Gson throws if the stored text is malformed.
        return gson.fromJson(string, JsonArray::class.java)
    }
}
