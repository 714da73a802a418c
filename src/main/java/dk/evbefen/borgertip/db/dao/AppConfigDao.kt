package dk.evbefen.borgertip.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import dk.evbefen.borgertip.db.entitiy.AppConfig
import dk.evbefen.borgertip.db.entitiy.HelpItem

@Dao
interface AppConfigDao {
    /**
     * With no ORDER BY, which row comes back is undefined if several exist.
     */
    @Query("SELECT * FROM app_config LIMIT 1")
    fun getConfig(): AppConfig?

    /**
     * The config row always has the same id, so a newer config replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(appConfig: AppConfig)

    @Query("DELETE FROM app_config")
    fun clearConfigs()

    @Update
    suspend fun update(appConfig: AppConfig)

    /**
     * Rows with an existing (app_config_id, title) get the new text.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHelpItems(helpItems: List<HelpItem>)

    @Query("SELECT * FROM help_item WHERE app_config_id = :appConfigID")
    suspend fun getHelpItemsForAppConfig(appConfigID: String): List<HelpItem>

    /**
     * Titles are unique only per config, so a title shared across configs gives an arbitrary one.
     */
    @Query("SELECT * FROM help_item WHERE title = :title")
    suspend fun getHelpItemByTitle(title: String): HelpItem
}
