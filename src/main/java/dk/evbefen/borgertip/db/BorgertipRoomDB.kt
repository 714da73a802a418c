/*
 * Declares the Room database holding the AppConfig and HelpItem tables at schema version 1. Type
 * converters store the external link list and JsonArray fields, and appConfigDao is the only DAO
 * it exposes.
 */
package dk.evbefen.borgertip.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import dk.evbefen.borgertip.db.converter.ExternalLinkConverter
import dk.evbefen.borgertip.db.converter.JsonArrayConverter
import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.db.entitiy.AppConfig
import dk.evbefen.borgertip.db.entitiy.HelpItem

@Database(entities = [AppConfig::class, HelpItem::class], version = 1, exportSchema = false)
@TypeConverters(ExternalLinkConverter::class, JsonArrayConverter::class)
abstract class BorgertipRoomDB : RoomDatabase() {
    abstract fun appConfigDao(): AppConfigDao
}
