/*
 * Room entity for a help text, keyed by config id plus title, so a title repeats only across
 * configs.
 */
package dk.evbefen.borgertip.db.entitiy

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "help_item", primaryKeys = ["app_config_id", "title"])
data class HelpItem(
        @ColumnInfo(name = "app_config_id")
        val appConfigID: String,
        val title: String,
        val text: String
)
