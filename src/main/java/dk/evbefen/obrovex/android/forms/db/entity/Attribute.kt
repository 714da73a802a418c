/*
 * Describes one field of a saved form as a row in saved_form_attributes. The row is tied to its
 * parent SavedForm through parentFormUuid, so deleting the form deletes its attributes.
 */
package dk.evbefen.obrovex.android.forms.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.JsonArray
import java.util.UUID

@Entity(
    tableName = "saved_form_attributes",
    foreignKeys = [
        ForeignKey(
            entity = SavedForm::class,
            childColumns = ["parentFormUuid"],
            parentColumns = ["uuid"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("id", "attributeID", unique = true)
    ]
)
data class Attribute(
    val attributeID: String,
    val attributeSettings: String,
    val attributeType: String,
    val header: String?,
    var isLocked: Boolean,
    val isRequired: Boolean,
    @ColumnInfo(name = "parentFormUuid", index = true)
    val formUUID: String,
    val nextAttributeID: String?,
    var attributeValue: String?,
    val placeholder: String?,
    val defaultValue: String?,
    @ColumnInfo(name = "parametrizedValues")
    val parametrizedValues: JsonArray,
    val parameterList: List<String>?,
    val phoneLocationRequired: Boolean,
    val description: String?,
    val screenTitle: String?,
    var isUploaded: Boolean = false,
    @PrimaryKey val id: String = UUID.randomUUID().toString()
)
