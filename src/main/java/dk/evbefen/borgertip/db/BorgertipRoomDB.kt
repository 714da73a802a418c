package dk.evbefen.borgertip.db

import androidx.room.RoomDatabase

import dk.evbefen.borgertip.db.dao.AppConfigDao

/**
 * Room generates the implementation of this class and its DAO accessor.
 */
abstract class BorgertipRoomDB : RoomDatabase() {
    abstract fun appConfigDao(): AppConfigDao
}
