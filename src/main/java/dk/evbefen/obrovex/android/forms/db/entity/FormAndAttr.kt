package dk.evbefen.obrovex.android.forms.db.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills attributes with every Attribute row whose uuid equals the form's uuid.
 */
data class FormAndAttr (
    @Embedded var form: SavedForm,
    @Relation(parentColumn = "uuid", entityColumn = "uuid") var attributes: List<Attribute> = emptyList()
)
