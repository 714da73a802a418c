/*
 * Declares the Room database that holds saved forms and their attribute rows. The registered
 * converters let Room store JSON arrays, string lists and upload status values as text columns.
 */
package dk.evbefen.obrovex.android.forms.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import dk.evbefen.obrovex.android.forms.db.converter.JsonElementConverter
import dk.evbefen.obrovex.android.forms.db.converter.ListJsonConverter
import dk.evbefen.obrovex.android.forms.db.converter.UploadStatusConverter
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao
import dk.evbefen.obrovex.android.forms.db.entity.Attribute
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm

@Database(
    entities = [SavedForm::class, Attribute::class],
    version = 6
)
@TypeConverters(
    JsonElementConverter::class,
    ListJsonConverter::class,
    UploadStatusConverter::class
)
abstract class FormRoomDB : RoomDatabase() {
    /**
     * Room generates the implementation of this DAO. SavedFormDao.createFormDao reaches it through
     * formKoin.
     */
    abstract fun savedFormDao(): SavedFormDao
}
