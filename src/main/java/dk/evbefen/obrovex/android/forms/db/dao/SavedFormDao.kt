/*
 * Defines the queries and writes on saved forms and their attribute rows. Reads that return
 * FormAndAttr run inside a transaction. Inserting a form replaces any form with the same uuid.
 * Deleting a form removes its attribute rows through the foreign-key cascade.
 */
package dk.evbefen.obrovex.android.forms.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import dk.evbefen.obrovex.android.forms.db.FormRoomDB
import dk.evbefen.obrovex.android.forms.db.entity.Attribute
import dk.evbefen.obrovex.android.forms.db.entity.FormAndAttr
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm.UploadStatus
import dk.evbefen.obrovex.android.forms.di.formKoin

@Dao
abstract class SavedFormDao {

    /**
     * Returns null when no form has that uuid.
     */
    @Transaction
    @Query("Select * from saved_Form where uuid = :uuid")
    abstract fun findFormWithUUID(uuid: String): FormAndAttr?

    @Transaction
    @Query("Select * from saved_Form Where uploadStatus=:draft OR uploadStatus=:completed")
    abstract fun getDraftForms(draft: UploadStatus = UploadStatus.DRAFT, completed: UploadStatus = UploadStatus.COMPLETED): List<FormAndAttr>

    /**
     * With the default values, this selects COMPLETED and DRAFT forms, minus those in the given
     * status. For example, passing DRAFT leaves only COMPLETED forms.
     */
    @Transaction
    @Query("Select * from saved_Form Where uploadStatus!=:uploadStatus AND (uploadStatus=:uploaded OR uploadStatus=:locked)")
    abstract fun getItemsToUploadWithStatusDifferentThan(uploadStatus: UploadStatus, uploaded: UploadStatus = UploadStatus.COMPLETED, locked: UploadStatus = UploadStatus.DRAFT): List<FormAndAttr>

    /**
     * Changes no row when the uuid is not stored.
     */
    @Query("Update saved_Form SET uploadStatus=:uploadStatus WHERE uuid=:uuid")
    abstract fun setFormUploadStatus(uuid: String, uploadStatus: UploadStatus)

    @Query("DELETE FROM saved_Form")
    protected abstract fun clearSavedForms()

    @Query("DELETE FROM saved_form_attributes where parentFormUuid=:uuid")
    abstract fun deleteFormAttributes(uuid: String)

    @Query("DELETE FROM saved_form_attributes")
    protected abstract fun clearAttributes()

    /**
     * Rows in saved_form_attributes for that form are removed too, through the cascade on
     * parentFormUuid.
     */
    @Query("DELETE FROM saved_Form Where uuid=:uuid")
    abstract fun deleteForm(uuid: String)

    /**
     * A uuid already stored is replaced, and the cascade drops that form's earlier attribute rows.
     */
    @Insert(onConflict = REPLACE)
    abstract fun insert(savedForm: SavedForm)

    /**
     * An attribute whose id is already stored is replaced.
     */
    @Insert(onConflict = REPLACE)
    abstract fun insert(attribute: List<Attribute>)

    /**
     * Matches the row by id, its primary key, and changes nothing when that id is not stored.
     */
    @Update
    abstract fun updateAttribute(attribute: Attribute)

    /**
     * Both deletes run in one transaction, so if either fails, both tables keep their rows.
     */
    @Transaction
    open fun clearForms() {
        clearSavedForms()
        clearAttributes()
    }

    companion object {
        /**
         * Each call fetches the database from formKoin and asks it for its DAO.
         */
        fun createFormDao(): SavedFormDao {
            // FormRoomDB must be registered in formKoin, or get throws.
            return formKoin.koin.get<FormRoomDB>().savedFormDao()
        }
    }
}
