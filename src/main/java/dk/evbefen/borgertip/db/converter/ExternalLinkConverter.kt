/*
 * Room type converter that stores an AppConfig's external links as JSON text and reads them back,
 * using the Gson instance registered with Koin.
 */
package dk.evbefen.borgertip.db.converter

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.db.entitiy.AppConfig

@ProvidedTypeConverter
class ExternalLinkConverter {
    private val gson: Gson = BorgertipApp.instance.getKoin().get()

    @TypeConverter
    fun externalLinkToJson(externalLinks: List<AppConfig.ExternalLink>): String {
        return if (externalLinks.isNotEmpty()) {
            gson.toJson(externalLinks)
        } else {
            gson.toJson(
                emptyList<AppConfig.ExternalLink>()
            )
        }
    }

    @TypeConverter
    fun jsonToExternalLink(externalLinksJson: String): List<AppConfig.ExternalLink> {
        // The TypeToken keeps the List element type that erasure would drop, so Gson builds
        // ExternalLink objects rather than generic maps.
        return gson.fromJson<List<AppConfig.ExternalLink>>(
            externalLinksJson,
            object : TypeToken<List<AppConfig.ExternalLink>>() {}.type
        )
    }
}
