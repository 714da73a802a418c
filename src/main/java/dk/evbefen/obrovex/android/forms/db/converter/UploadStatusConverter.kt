/*
 * Stores an upload status under its enum constant name. Renaming a constant makes rows saved
 * earlier unreadable.
 */
package dk.evbefen.obrovex.android.forms.db.converter

import androidx.room.TypeConverter
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm

class UploadStatusConverter {
    @TypeConverter
    fun uploadStatusToString(uploadStatus: SavedForm.UploadStatus): String {
        return uploadStatus.name
    }

    @TypeConverter
    fun stringToUploadStatus(uploadStatusName: String): SavedForm.UploadStatus {
        // valueOf throws IllegalArgumentException when no constant matches the name.
        return SavedForm.UploadStatus.valueOf(uploadStatusName)
    }
}
