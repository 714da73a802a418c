package dk.evbefen.obrovex.android.forms.db.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room fills attributes with every Attribute row whose parentFormUuid equals the form's uuid.
 */
data class FormAndAttr (
    @Embedded var form: SavedForm,
    @Relation(parentColumn = "uuid", entityColumn = "parentFormUuid") var attributes: List<Attribute> = emptyList()
)
