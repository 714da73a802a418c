/*
 * Room entity for the app configuration, keyed by a string id; list and JsonArray fields are
 * stored as JSON text through converters.
 */
package dk.evbefen.borgertip.db.entitiy

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.JsonArray

@Entity(tableName = "app_config")
data class AppConfig(
        @ColumnInfo(name = "external_links")
        val externalLinks: List<ExternalLink>,
        val name: String,
        val version: Int,
        @ColumnInfo(name = "user_identity")
        val userIdentity: JsonArray,
        @ColumnInfo(name = "has_employee_code")
        val hasEmployeeCode: Boolean,
        @Embedded(prefix = "disclaimer_")
        val disclaimer: Disclaimer?,
        @PrimaryKey val id: String

) {
        data class ExternalLink(
                val name: String,
                val url: String
        )

        /**
         * Embedded as columns disclaimer_label, disclaimer_url and disclaimer_shortText; when all
         * of them are null, the row reads back with a null disclaimer.
         */
        data class Disclaimer(
                val label: String,
                val url: String,
                val shortText: String?
        )
}
