/*
 * Defines the saved_form Room table, one row per form, which FormAndAttr joins to its Attribute
 * rows and which tracks the form's upload progress.
 */
package dk.evbefen.obrovex.android.forms.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_form")
data class SavedForm(
        @PrimaryKey(autoGenerate = false)
        val uuid: String,
        @ColumnInfo(name = "token")
        val token: String,
        @ColumnInfo(name = "breadcrumbs")
        val breadcrumbs: String?,
        @ColumnInfo(name = "uploadStatus")
        var uploadStatus: UploadStatus = UploadStatus.STANDBY,
        @ColumnInfo(name = "is_horizontal")
        var isHorizontalScroll: Boolean

) {

    enum class UploadStatus {
        STANDBY,
        UPLOADING,
        FAILED,
        PARTIALY_UPLOADED,
        COMPLETED,
        DRAFT
    }
}
