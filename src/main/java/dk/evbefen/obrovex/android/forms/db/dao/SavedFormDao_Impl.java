/*
 * Stores and reads saved forms and their attributes in two SQLite tables through Room: saved_form,
 * and attribute, whose rows point to their form through formUUID. The constructor builds reusable
 * insert, update and delete statements once. Each write method binds its arguments and runs inside
 * a transaction it opens itself. The three read methods query saved_form, collect the uuid of
 * every returned row, load all matching attributes in batched IN queries through
 * fetchRelationshipAttribute, and then pair each form with its list as a FormAndAttr. Enum, JSON
 * array and string list columns pass through three converter instances held by this object, and
 * booleans are stored as 1 or 0.
 */
package dk.evbefen.obrovex.android.forms.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.JsonArray;

import dk.evbefen.obrovex.android.forms.db.converter.JsonElementConverter;
import dk.evbefen.obrovex.android.forms.db.converter.ListJsonConverter;
import dk.evbefen.obrovex.android.forms.db.converter.UploadStatusConverter;
import dk.evbefen.obrovex.android.forms.db.entity.Attribute;
import dk.evbefen.obrovex.android.forms.db.entity.FormAndAttr;
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm;
import dk.evbefen.obrovex.android.forms.db.entity.SavedForm.UploadStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every method works on the single database given to the constructor, and the statement objects
 * below are created once and shared by all calls on this instance.
 */
@SuppressWarnings("unchecked")
public final class SavedFormDao_Impl extends SavedFormDao {
  /**
   * All transactions, queries and shared statements in this class run against this database.
   */
  private final RoomDatabase __db;

  /**
   * Writes saved_form rows with INSERT OR REPLACE, so a form that clashes with an existing row on
   * a key or unique constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<SavedForm> __insertionAdapterOfSavedForm;

  /**
   * Writes attribute rows with INSERT OR REPLACE, so saving an attribute again over a clashing key
   * overwrites the stored row.
   */
  private final EntityInsertionAdapter<Attribute> __insertionAdapterOfAttribute;

  /**
   * Updates one attribute row, found by its id column.
   */
  private final EntityDeletionOrUpdateAdapter<Attribute> __updateAdapterOfAttribute;

  /**
   * Deletes every saved_form row. Attribute rows are left alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearSavedForms;

  /**
   * Deletes every attribute row, whatever form it belongs to.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAttributes;

  /**
   * Deletes the saved_form row with one uuid. The attributes pointing to that uuid stay.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteForm;

  /**
   * Deletes all attribute rows whose formUUID matches one uuid.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFormAttributes;

  /**
   * Rewrites only the uploadStatus column of the form with one uuid.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFormUploadStatus;

  /**
   * Turns UploadStatus into the text stored in uploadStatus and back. It is used both when binding
   * and when reading rows, so both directions must agree for the status queries to match.
   */
  private final UploadStatusConverter __uploadStatusConverter = new UploadStatusConverter();

  /**
   * Turns a JsonArray into text for the parametrizedValues column and back.
   */
  private final JsonElementConverter __JsonElementConverter = new JsonElementConverter();

  /**
   * Turns the List of strings in parameterList into text and back.
   */
  private final ListJsonConverter __ListJsonConverter = new ListJsonConverter();

  /**
   * Builds every adapter and shared statement up front against the given database. Each one takes
   * its SQL from its createQuery override.
   */
  public SavedFormDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedForm = new EntityInsertionAdapter<SavedForm>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 5 used in bind below, so adding or moving
        // a column means changing both.
        return "INSERT OR REPLACE INTO `saved_form` (`uuid`,`token`,`breadcrumbs`,`uploadStatus`,`isHorizontalScroll`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedForm value) {
        // A null field is bound as SQL NULL through bindNull, so bindString never receives null.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        if (value.getBreadcrumbs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBreadcrumbs());
        }
        // The status is stored as the converter's text. If the converter returns null for the
        // value, the column gets NULL.
        final String _tmp = __uploadStatusConverter.uploadStatusToString(value.getUploadStatus());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0, and readers treat
        // any non-zero value as true.
        final int _tmp_1 = value.isHorizontalScroll() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__insertionAdapterOfAttribute = new EntityInsertionAdapter<Attribute>(__db) {
      @Override
      public String createQuery() {
        // The 18 placeholders map one to one onto the columns in this order, with id last at index
        // 18, and bind below must follow the same order.
        return "INSERT OR REPLACE INTO `attribute` (`attributeID`,`attributeSettings`,`attributeType`,`header`,`isLocked`,`isRequired`,`formUUID`,`nextAttributeID`,`attributeValue`,`placeholder`,`defaultValue`,`parametrizedValues`,`parameterList`,`phoneLocationRequired`,`description`,`screenTitle`,`isUploaded`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attribute value) {
        if (value.getAttributeID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAttributeID());
        }
        if (value.getAttributeSettings() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAttributeSettings());
        }
        if (value.getAttributeType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttributeType());
        }
        if (value.getHeader() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeader());
        }
        // isLocked and isRequired go in as 1 or 0 at indexes 5 and 6.
        final int _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isRequired() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.getFormUUID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFormUUID());
        }
        if (value.getNextAttributeID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNextAttributeID());
        }
        if (value.getAttributeValue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAttributeValue());
        }
        if (value.getPlaceholder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlaceholder());
        }
        if (value.getDefaultValue() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDefaultValue());
        }
        // parametrizedValues is stored as the JSON text the converter produces, or NULL when it
        // yields null.
        final String _tmp_2 = __JsonElementConverter.jsonArrayToString(value.getParametrizedValues());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        // parameterList is stored as one text value made by the list converter, or NULL when it
        // yields null.
        final String _tmp_3 = __ListJsonConverter.listToString(value.getParameterList());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        // phoneLocationRequired is index 14, stored as 1 or 0 like the other flags.
        final int _tmp_4 = value.getPhoneLocationRequired() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        if (value.getDescription() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDescription());
        }
        if (value.getScreenTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getScreenTitle());
        }
        final int _tmp_5 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(17, _tmp_5);
        // id is bound last to match its position at the end of the column list.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    this.__updateAdapterOfAttribute = new EntityDeletionOrUpdateAdapter<Attribute>(__db) {
      @Override
      public String createQuery() {
        // All 18 columns are rewritten from the object, and the 19th placeholder selects the row
        // by id. OR ABORT makes a constraint clash throw, which undoes this statement.
        return "UPDATE OR ABORT `attribute` SET `attributeID` = ?,`attributeSettings` = ?,`attributeType` = ?,`header` = ?,`isLocked` = ?,`isRequired` = ?,`formUUID` = ?,`nextAttributeID` = ?,`attributeValue` = ?,`placeholder` = ?,`defaultValue` = ?,`parametrizedValues` = ?,`parameterList` = ?,`phoneLocationRequired` = ?,`description` = ?,`screenTitle` = ?,`isUploaded` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attribute value) {
        if (value.getAttributeID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAttributeID());
        }
        if (value.getAttributeSettings() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAttributeSettings());
        }
        if (value.getAttributeType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttributeType());
        }
        if (value.getHeader() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeader());
        }
        final int _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1 = value.isRequired() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.getFormUUID() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFormUUID());
        }
        if (value.getNextAttributeID() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNextAttributeID());
        }
        if (value.getAttributeValue() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAttributeValue());
        }
        if (value.getPlaceholder() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlaceholder());
        }
        if (value.getDefaultValue() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDefaultValue());
        }
        final String _tmp_2 = __JsonElementConverter.jsonArrayToString(value.getParametrizedValues());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        final String _tmp_3 = __ListJsonConverter.listToString(value.getParameterList());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        final int _tmp_4 = value.getPhoneLocationRequired() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        if (value.getDescription() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDescription());
        }
        if (value.getScreenTitle() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getScreenTitle());
        }
        final int _tmp_5 = value.isUploaded() ? 1 : 0;
        stmt.bindLong(17, _tmp_5);
        // Index 18 sets id and index 19 selects the row, and both take value.getId(). An update
        // through this adapter therefore never changes an attribute's id. An attribute whose id is
        // null updates nothing, because id = NULL is never true in SQL.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
        if (value.getId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getId());
        }
      }
    };
    // These delete and update statements are acquired and released around each call, so one
    // compiled statement is reused instead of prepared every time.
    this.__preparedStmtOfClearSavedForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM saved_form";
        return _query;
      }
    };
    this.__preparedStmtOfClearAttributes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM attribute";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the form uuid bound in deleteForm.
        final String _query = "DELETE FROM saved_form WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFormAttributes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matching on formUUID removes every attribute of the form. With a null uuid nothing
        // matches.
        final String _query = "DELETE FROM attribute WHERE formUUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetFormUploadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new status text and placeholder 2 the uuid, the order
        // setFormUploadStatus binds them in.
        final String _query = "UPDATE saved_form SET uploadStatus=? WHERE uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SavedForm savedForm) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back, so nothing half-written stays.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedForm.insert(savedForm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Attribute> attribute) {
    // The whole list is written in one transaction, so it is stored entirely or not at all if any
    // row fails. An empty list commits nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttribute.insert(attribute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAttribute(final Attribute attribute) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here. Updating an attribute
      // whose id is not stored quietly does nothing.
      __updateAdapterOfAttribute.handle(attribute);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearForms() {
    // Whatever the parent clearForms runs happens inside this outer transaction. Inner
    // transactions opened by the helpers below only commit when this one is marked successful, so
    // a failing step rolls back every step.
    __db.beginTransaction();
    try {
      super.clearForms();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void clearSavedForms() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSavedForms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSavedForms.release(_stmt);
    }
  }

  @Override
  protected void clearAttributes() {
    __db.assertNotSuspendingTransaction();
    // Runs the same way as clearSavedForms but against the attribute table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAttributes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAttributes.release(_stmt);
    }
  }

  @Override
  public void deleteForm(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForm.acquire();
    // A null uuid binds NULL, and uuid = NULL matches no row, so the call deletes nothing.
    if (uuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteForm.release(_stmt);
    }
  }

  @Override
  public void deleteFormAttributes(final String uuid) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction starts, and the statement is released in finally
    // whatever the outcome.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFormAttributes.acquire();
    if (uuid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFormAttributes.release(_stmt);
    }
  }

  @Override
  public void setFormUploadStatus(final String uuid, final UploadStatus uploadStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFormUploadStatus.acquire();
    int _argIndex = 1;
    // The status is converted with the same converter used for inserts, so stored and compared
    // text match. A null result sets the column to NULL.
    final String _tmp = __uploadStatusConverter.uploadStatusToString(uploadStatus);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // The uuid takes the second placeholder because it appears after the SET clause in the SQL.
    _argIndex = 2;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFormUploadStatus.release(_stmt);
    }
  }

  @Override
  public FormAndAttr findFormWithUUID(final String uuid) {
    // Selects at most the rows for one uuid, but only the first row becomes the result.
    final String _sql = "SELECT * FROM saved_form WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is walked twice, once to gather keys and once to build results, so it is rewound
    // between passes.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfBreadcrumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "breadcrumbs");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfIsHorizontalScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontalScroll");
      // Keys are form uuids and values are attribute lists that start empty and are filled by
      // fetchRelationshipAttribute.
      final ArrayMap<String, ArrayList<Attribute>> _collectionAttributes = new ArrayMap<String, ArrayList<Attribute>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfUuid);
        // Rows that share a uuid share one list, so attributes are loaded once per distinct uuid.
        if (_collectionAttributes.get(_tmpKey) == null) {
          final ArrayList<Attribute> _tmpAttributesItem = new ArrayList<Attribute>();
          _collectionAttributes.put(_tmpKey, _tmpAttributesItem);
        }
      }
      // Moving back to before the first row lets moveToFirst below start over after the
      // key-gathering pass.
      _cursor.moveToPosition(-1);
      // Attributes must be loaded before the forms are built, because each FormAndAttr takes the
      // already filled list from the map.
      fetchRelationshipAttribute(_collectionAttributes);
      final FormAndAttr _result;
      // No matching row makes the result null rather than an empty FormAndAttr.
      if(_cursor.moveToFirst()) {
        final SavedForm _tmpForm;
        // A form object is built unless all five columns are NULL, in which case the form part is
        // null but a FormAndAttr is still returned.
        if (!(_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfToken) && _cursor.isNull(_cursorIndexOfBreadcrumbs) && _cursor.isNull(_cursorIndexOfUploadStatus) && _cursor.isNull(_cursorIndexOfIsHorizontalScroll))) {
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          final String _tmpToken;
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
          final String _tmpBreadcrumbs;
          _tmpBreadcrumbs = _cursor.getString(_cursorIndexOfBreadcrumbs);
          final UploadStatus _tmpUploadStatus;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfUploadStatus);
          _tmpUploadStatus = __uploadStatusConverter.stringToUploadStatus(_tmp);
          final boolean _tmpIsHorizontalScroll;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHorizontalScroll);
          _tmpIsHorizontalScroll = _tmp_1 != 0;
          _tmpForm = new SavedForm(_tmpUuid,_tmpToken,_tmpBreadcrumbs,_tmpUploadStatus,_tmpIsHorizontalScroll);
        }  else  {
          _tmpForm = null;
        }
        // The list comes from the map by the row's uuid. The fallback empty list only applies when
        // no key was stored, so the result never holds a null list.
        ArrayList<Attribute> _tmpAttributesCollection = _collectionAttributes.get(_cursor.getString(_cursorIndexOfUuid));
        if (_tmpAttributesCollection == null) {
          _tmpAttributesCollection = new ArrayList<Attribute>();
        }
        _result = new FormAndAttr(_tmpForm,_tmpAttributesCollection);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormAndAttr> getItemsToUploadWithStatusDifferentThan(final UploadStatus uploadStatus,
      final UploadStatus uploaded, final UploadStatus locked) {
    // A row is kept only if its status differs from all three arguments. A row whose uploadStatus
    // is NULL is never returned, because != with NULL is not true in SQL. An argument that
    // converts to null likewise makes every comparison fail, and the list comes back empty.
    final String _sql = "SELECT * FROM saved_form WHERE uploadStatus != ? AND uploadStatus != ? AND uploadStatus != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp = __uploadStatusConverter.uploadStatusToString(uploadStatus);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1 = __uploadStatusConverter.uploadStatusToString(uploaded);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2 = __uploadStatusConverter.uploadStatusToString(locked);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfBreadcrumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "breadcrumbs");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfIsHorizontalScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontalScroll");
      final ArrayMap<String, ArrayList<Attribute>> _collectionAttributes = new ArrayMap<String, ArrayList<Attribute>>();
      // Gathers each distinct uuid as a key before any attribute is loaded.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfUuid);
        if (_collectionAttributes.get(_tmpKey) == null) {
          final ArrayList<Attribute> _tmpAttributesItem = new ArrayList<Attribute>();
          _collectionAttributes.put(_tmpKey, _tmpAttributesItem);
        }
      }
      // Rewind so the result loop below sees every row from the start.
      _cursor.moveToPosition(-1);
      fetchRelationshipAttribute(_collectionAttributes);
      // Sized to the row count, since each row adds exactly one FormAndAttr.
      final List<FormAndAttr> _result = new ArrayList<FormAndAttr>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormAndAttr _item;
        final SavedForm _tmpForm;
        // A row with all five columns NULL gives a null form, but the row still adds an item with
        // its attribute list.
        if (!(_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfToken) && _cursor.isNull(_cursorIndexOfBreadcrumbs) && _cursor.isNull(_cursorIndexOfUploadStatus) && _cursor.isNull(_cursorIndexOfIsHorizontalScroll))) {
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          final String _tmpToken;
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
          final String _tmpBreadcrumbs;
          _tmpBreadcrumbs = _cursor.getString(_cursorIndexOfBreadcrumbs);
          final UploadStatus _tmpUploadStatus;
          final String _tmp_3;
          _tmp_3 = _cursor.getString(_cursorIndexOfUploadStatus);
          _tmpUploadStatus = __uploadStatusConverter.stringToUploadStatus(_tmp_3);
          final boolean _tmpIsHorizontalScroll;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsHorizontalScroll);
          _tmpIsHorizontalScroll = _tmp_4 != 0;
          _tmpForm = new SavedForm(_tmpUuid,_tmpToken,_tmpBreadcrumbs,_tmpUploadStatus,_tmpIsHorizontalScroll);
        }  else  {
          _tmpForm = null;
        }
        // Forms with no attributes get an empty list from the map, never null.
        ArrayList<Attribute> _tmpAttributesCollection = _collectionAttributes.get(_cursor.getString(_cursorIndexOfUuid));
        if (_tmpAttributesCollection == null) {
          _tmpAttributesCollection = new ArrayList<Attribute>();
        }
        _item = new FormAndAttr(_tmpForm,_tmpAttributesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormAndAttr> getDraftForms(final UploadStatus draft, final UploadStatus completed) {
    // A row is returned when its status equals draft or differs from completed. For example, with
    // draft D and completed C: a row with D is returned, a row with C is not, and a row with any
    // third status X is returned because X != C. A NULL status matches neither test and is
    // skipped.
    final String _sql = "SELECT * FROM saved_form WHERE uploadStatus = ? OR uploadStatus != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __uploadStatusConverter.uploadStatusToString(draft);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1 = __uploadStatusConverter.uploadStatusToString(completed);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfBreadcrumbs = CursorUtil.getColumnIndexOrThrow(_cursor, "breadcrumbs");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadStatus");
      final int _cursorIndexOfIsHorizontalScroll = CursorUtil.getColumnIndexOrThrow(_cursor, "isHorizontalScroll");
      final ArrayMap<String, ArrayList<Attribute>> _collectionAttributes = new ArrayMap<String, ArrayList<Attribute>>();
      // Same two-pass shape as the other reads: collect uuids, rewind, load attributes, then build
      // one item per row.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfUuid);
        if (_collectionAttributes.get(_tmpKey) == null) {
          final ArrayList<Attribute> _tmpAttributesItem = new ArrayList<Attribute>();
          _collectionAttributes.put(_tmpKey, _tmpAttributesItem);
        }
      }
      _cursor.moveToPosition(-1);
      fetchRelationshipAttribute(_collectionAttributes);
      final List<FormAndAttr> _result = new ArrayList<FormAndAttr>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormAndAttr _item;
        final SavedForm _tmpForm;
        if (!(_cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfToken) && _cursor.isNull(_cursorIndexOfBreadcrumbs) && _cursor.isNull(_cursorIndexOfUploadStatus) && _cursor.isNull(_cursorIndexOfIsHorizontalScroll))) {
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          final String _tmpToken;
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
          final String _tmpBreadcrumbs;
          _tmpBreadcrumbs = _cursor.getString(_cursorIndexOfBreadcrumbs);
          final UploadStatus _tmpUploadStatus;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfUploadStatus);
          _tmpUploadStatus = __uploadStatusConverter.stringToUploadStatus(_tmp_2);
          final boolean _tmpIsHorizontalScroll;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsHorizontalScroll);
          _tmpIsHorizontalScroll = _tmp_3 != 0;
          _tmpForm = new SavedForm(_tmpUuid,_tmpToken,_tmpBreadcrumbs,_tmpUploadStatus,_tmpIsHorizontalScroll);
        }  else  {
          _tmpForm = null;
        }
        // Each item reuses the list filled for its uuid. Two rows with the same uuid therefore
        // share one list object.
        ArrayList<Attribute> _tmpAttributesCollection = _collectionAttributes.get(_cursor.getString(_cursorIndexOfUuid));
        if (_tmpAttributesCollection == null) {
          _tmpAttributesCollection = new ArrayList<Attribute>();
        }
        _item = new FormAndAttr(_tmpForm,_tmpAttributesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills the lists already in _map with the attribute rows whose formUUID equals their key,
   * changing the caller's map in place and returning nothing. An empty map returns at once, so no
   * query with an empty IN list is built.
   */
  private void fetchRelationshipAttribute(final ArrayMap<String, ArrayList<Attribute>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // One bound parameter is needed per key, and SQLite caps parameters per statement. Larger maps
    // are split into chunks of at most MAX_BIND_PARAMETER_CNT and handled recursively. If the cap
    // is 999, 2100 keys run as chunks of 999, 999 and 102.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      ArrayMap<String, ArrayList<Attribute>> _tmpInnerMap = new ArrayMap<String, ArrayList<Attribute>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the same list objects as _map, so rows added during the recursive call
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchRelationshipAttribute(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<Attribute>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial chunk. It is skipped when the key count is an exact multiple of
      // the cap, since that chunk was already run inside the loop.
      if (_tmpIndex > 0) {
        fetchRelationshipAttribute(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one ? per key. With 3 keys the query ends in IN (?,?,?).
    _stringBuilder.append("SELECT `attributeID`,`attributeSettings`,`attributeType`,`header`,`isLocked`,`isRequired`,`formUUID`,`nextAttributeID`,`attributeValue`,`placeholder`,`defaultValue`,`parametrizedValues`,`parameterList`,`phoneLocationRequired`,`description`,`screenTitle`,`isUploaded`,`id` FROM `attribute` WHERE `formUUID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key set order starting at index 1. A null key binds NULL, which no
    // formUUID equals, so its list stays empty.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The cursor is read once in a single forward pass and closed in finally even if building an
    // Attribute throws.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Unlike the callers, lookups here use getColumnIndex, which gives -1 for a missing column
      // instead of throwing. Without formUUID no row can be assigned to a form, so nothing is
      // added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "formUUID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfAttributeID = CursorUtil.getColumnIndex(_cursor, "attributeID");
      final int _cursorIndexOfAttributeSettings = CursorUtil.getColumnIndex(_cursor, "attributeSettings");
      final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndex(_cursor, "attributeType");
      final int _cursorIndexOfHeader = CursorUtil.getColumnIndex(_cursor, "header");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndex(_cursor, "isLocked");
      final int _cursorIndexOfIsRequired = CursorUtil.getColumnIndex(_cursor, "isRequired");
      final int _cursorIndexOfFormUUID = CursorUtil.getColumnIndex(_cursor, "formUUID");
      final int _cursorIndexOfNextAttributeID = CursorUtil.getColumnIndex(_cursor, "nextAttributeID");
      final int _cursorIndexOfAttributeValue = CursorUtil.getColumnIndex(_cursor, "attributeValue");
      final int _cursorIndexOfPlaceholder = CursorUtil.getColumnIndex(_cursor, "placeholder");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndex(_cursor, "defaultValue");
      final int _cursorIndexOfParametrizedValues = CursorUtil.getColumnIndex(_cursor, "parametrizedValues");
      final int _cursorIndexOfParameterList = CursorUtil.getColumnIndex(_cursor, "parameterList");
      final int _cursorIndexOfPhoneLocationRequired = CursorUtil.getColumnIndex(_cursor, "phoneLocationRequired");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfScreenTitle = CursorUtil.getColumnIndex(_cursor, "screenTitle");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndex(_cursor, "isUploaded");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // A row whose formUUID has no list in the map is skipped.
        final ArrayList<Attribute> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Attribute _item_1;
          final String _tmpAttributeID;
          // Each missing column falls back to null for text and false for flags, so the Attribute
          // is still built.
          if (_cursorIndexOfAttributeID == -1) {
            _tmpAttributeID = null;
          } else {
            _tmpAttributeID = _cursor.getString(_cursorIndexOfAttributeID);
          }
          final String _tmpAttributeSettings;
          if (_cursorIndexOfAttributeSettings == -1) {
            _tmpAttributeSettings = null;
          } else {
            _tmpAttributeSettings = _cursor.getString(_cursorIndexOfAttributeSettings);
          }
          final String _tmpAttributeType;
          if (_cursorIndexOfAttributeType == -1) {
            _tmpAttributeType = null;
          } else {
            _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
          }
          final String _tmpHeader;
          if (_cursorIndexOfHeader == -1) {
            _tmpHeader = null;
          } else {
            _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
          }
          final boolean _tmpIsLocked;
          final int _tmp;
          // A missing flag column reads as 0, which becomes false.
          if (_cursorIndexOfIsLocked == -1) {
            _tmp = 0;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsLocked);
          }
          _tmpIsLocked = _tmp != 0;
          final boolean _tmpIsRequired;
          final int _tmp_1;
          if (_cursorIndexOfIsRequired == -1) {
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRequired);
          }
          _tmpIsRequired = _tmp_1 != 0;
          final String _tmpFormUUID;
          if (_cursorIndexOfFormUUID == -1) {
            _tmpFormUUID = null;
          } else {
            _tmpFormUUID = _cursor.getString(_cursorIndexOfFormUUID);
          }
          final String _tmpNextAttributeID;
          if (_cursorIndexOfNextAttributeID == -1) {
            _tmpNextAttributeID = null;
          } else {
            _tmpNextAttributeID = _cursor.getString(_cursorIndexOfNextAttributeID);
          }
          final String _tmpAttributeValue;
          if (_cursorIndexOfAttributeValue == -1) {
            _tmpAttributeValue = null;
          } else {
            _tmpAttributeValue = _cursor.getString(_cursorIndexOfAttributeValue);
          }
          final String _tmpPlaceholder;
          if (_cursorIndexOfPlaceholder == -1) {
            _tmpPlaceholder = null;
          } else {
            _tmpPlaceholder = _cursor.getString(_cursorIndexOfPlaceholder);
          }
          final String _tmpDefaultValue;
          if (_cursorIndexOfDefaultValue == -1) {
            _tmpDefaultValue = null;
          } else {
            _tmpDefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
          }
          final JsonArray _tmpParametrizedValues;
          if (_cursorIndexOfParametrizedValues == -1) {
            _tmpParametrizedValues = null;
          } else {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfParametrizedValues);
            // The stored text is turned back into a JsonArray by the same converter that wrote it.
            _tmpParametrizedValues = __JsonElementConverter.stringToJsonArray(_tmp_2);
          }
          final List<String> _tmpParameterList;
          if (_cursorIndexOfParameterList == -1) {
            _tmpParameterList = null;
          } else {
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfParameterList);
            // parameterList text is turned back into a List through the list converter.
            _tmpParameterList = __ListJsonConverter.stringToList(_tmp_3);
          }
          final boolean _tmpPhoneLocationRequired;
          final int _tmp_4;
          if (_cursorIndexOfPhoneLocationRequired == -1) {
            _tmp_4 = 0;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfPhoneLocationRequired);
          }
          _tmpPhoneLocationRequired = _tmp_4 != 0;
          final String _tmpDescription;
          if (_cursorIndexOfDescription == -1) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpScreenTitle;
          if (_cursorIndexOfScreenTitle == -1) {
            _tmpScreenTitle = null;
          } else {
            _tmpScreenTitle = _cursor.getString(_cursorIndexOfScreenTitle);
          }
          final boolean _tmpIsUploaded;
          final int _tmp_5;
          if (_cursorIndexOfIsUploaded == -1) {
            _tmp_5 = 0;
          } else {
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsUploaded);
          }
          _tmpIsUploaded = _tmp_5 != 0;
          final String _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          // Arguments follow the Attribute constructor order, which matches the column order of
          // the SELECT above.
          _item_1 = new Attribute(_tmpAttributeID,_tmpAttributeSettings,_tmpAttributeType,_tmpHeader,_tmpIsLocked,_tmpIsRequired,_tmpFormUUID,_tmpNextAttributeID,_tmpAttributeValue,_tmpPlaceholder,_tmpDefaultValue,_tmpParametrizedValues,_tmpParameterList,_tmpPhoneLocationRequired,_tmpDescription,_tmpScreenTitle,_tmpIsUploaded,_tmpId);
          // Attributes are appended in the order SQLite returns them. The query has no ORDER BY,
          // so no ordering within a form is guaranteed.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
