/*
 * The Room database for saved forms. createOpenHelper builds the SQLite helper, whose delegate
 * creates, validates and opens the two tables. savedFormDao hands out one shared DAO.
 * clearAllTables empties both tables. createInvalidationTracker names the tables whose changes
 * notify observers. The SQL in createAllTables and the TableInfo objects in onValidateSchema must
 * describe exactly the same schema, or validation fails. Each saved_form row owns the attribute
 * rows whose formUUID equals its uuid, and they are deleted with it by cascade.
 */
package dk.evbefen.obrovex.android.forms.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao;
import dk.evbefen.obrovex.android.forms.db.dao.SavedFormDao_Impl;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written by hand in the form Room generates, for the schema the checked-in SavedFormDao_Impl
 * reads and writes: tables saved_form and attribute, joined on attribute.formUUID.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FormRoomDB_Impl extends FormRoomDB {
  // Volatile, so the unlocked read in savedFormDao sees a fully built DAO once another thread has
  // published it.
  private volatile SavedFormDao _savedFormDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(6) sets the schema version, so a file written with another version goes through
    // Room's migration path. The first string passed after the delegate is the same one inserted
    // into room_master_table in createAllTables, and Room checks it against that stored row when
    // the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each saved form is keyed by uuid, and attribute rows point at it through formUUID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `saved_form` (`uuid` TEXT NOT NULL, `token` TEXT NOT NULL, `breadcrumbs` TEXT, `uploadStatus` TEXT NOT NULL, `isHorizontalScroll` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // An attribute's primary key is id. ON DELETE CASCADE removes a form's attributes when the
        // form row is deleted, but only while foreign keys are switched on, which onOpen does for
        // every connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attribute` (`attributeID` TEXT NOT NULL, `attributeSettings` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `header` TEXT, `isLocked` INTEGER NOT NULL, `isRequired` INTEGER NOT NULL, `formUUID` TEXT NOT NULL, `nextAttributeID` TEXT, `attributeValue` TEXT, `placeholder` TEXT, `defaultValue` TEXT, `parametrizedValues` TEXT NOT NULL, `parameterList` TEXT, `phoneLocationRequired` INTEGER NOT NULL, `description` TEXT, `screenTitle` TEXT, `isUploaded` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`formUUID`) REFERENCES `saved_form`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique index: a given (id, attributeID) pair may appear only once.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_attribute_id_attributeID` ON `attribute` (`id`, `attributeID`)");
        // Indexes formUUID, so finding a form's attributes and cascading a form delete do not scan
        // the whole attribute table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_attribute_formUUID` ON `attribute` (`formUUID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single row with id 42 holds the schema identity that Room compares when the database
        // opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a79499aca9d601a491fa9329b5bffa0d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `saved_form`");
        _db.execSQL("DROP TABLE IF EXISTS `attribute`");
        // Registered callbacks hear about the destructive migration only after both tables are
        // dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker and callbacks run, so they work on the open
        // database.
        mDatabase = _db;
        // SQLite keeps foreign keys off per connection by default, so without this the cascade on
        // attribute would never fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives its name, SQL type, NOT NULL flag, position in the primary key (1 for
        // uuid, 0 otherwise) and default. These must mirror the saved_form CREATE TABLE exactly.
        final HashMap<String, TableInfo.Column> _columnsSavedForm = new HashMap<String, TableInfo.Column>(5);
        _columnsSavedForm.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedForm.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedForm.put("breadcrumbs", new TableInfo.Column("breadcrumbs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedForm.put("uploadStatus", new TableInfo.Column("uploadStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSavedForm.put("isHorizontalScroll", new TableInfo.Column("isHorizontalScroll", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSavedForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSavedForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedForm = new TableInfo("saved_form", _columnsSavedForm, _foreignKeysSavedForm, _indicesSavedForm);
        // TableInfo.read inspects the live table. equals then compares its columns, foreign keys
        // and indices with the expected ones.
        final TableInfo _existingSavedForm = TableInfo.read(_db, "saved_form");
        // On any difference, the result carries both descriptions, and Room fails the open with
        // this message instead of using a mismatched table.
        if (! _infoSavedForm.equals(_existingSavedForm)) {
          return new RoomOpenHelper.ValidationResult(false, "saved_form(dk.evbefen.obrovex.android.forms.db.entity.SavedForm).\n"
                  + " Expected:\n" + _infoSavedForm + "\n"
                  + " Found:\n" + _existingSavedForm);
        }
        // Capacity 18, one slot per attribute column.
        final HashMap<String, TableInfo.Column> _columnsAttribute = new HashMap<String, TableInfo.Column>(18);
        _columnsAttribute.put("attributeID", new TableInfo.Column("attributeID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("attributeSettings", new TableInfo.Column("attributeSettings", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("attributeType", new TableInfo.Column("attributeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("isRequired", new TableInfo.Column("isRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("formUUID", new TableInfo.Column("formUUID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("nextAttributeID", new TableInfo.Column("nextAttributeID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("attributeValue", new TableInfo.Column("attributeValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("placeholder", new TableInfo.Column("placeholder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("defaultValue", new TableInfo.Column("defaultValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("parametrizedValues", new TableInfo.Column("parametrizedValues", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("parameterList", new TableInfo.Column("parameterList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("phoneLocationRequired", new TableInfo.Column("phoneLocationRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("screenTitle", new TableInfo.Column("screenTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttribute.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is the only primary-key column, at position 1, matching PRIMARY KEY(`id`).
        _columnsAttribute.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttribute = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, then onDelete, then onUpdate, so "CASCADE" and "NO
        // ACTION" match ON DELETE CASCADE and ON UPDATE NO ACTION in the SQL.
        _foreignKeysAttribute.add(new TableInfo.ForeignKey("saved_form", "CASCADE", "NO ACTION",Arrays.asList("formUUID"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesAttribute = new HashSet<TableInfo.Index>(2);
        // true marks the unique index, and each column gets an ASC order, as in the CREATE INDEX
        // statements.
        _indicesAttribute.add(new TableInfo.Index("index_attribute_id_attributeID", true, Arrays.asList("id","attributeID"), Arrays.asList("ASC","ASC")));
        _indicesAttribute.add(new TableInfo.Index("index_attribute_formUUID", false, Arrays.asList("formUUID"), Arrays.asList("ASC")));
        final TableInfo _infoAttribute = new TableInfo("attribute", _columnsAttribute, _foreignKeysAttribute, _indicesAttribute);
        final TableInfo _existingAttribute = TableInfo.read(_db, "attribute");
        if (! _infoAttribute.equals(_existingAttribute)) {
          return new RoomOpenHelper.ValidationResult(false, "attribute(dk.evbefen.obrovex.android.forms.db.entity.Attribute).\n"
                  + " Expected:\n" + _infoAttribute + "\n"
                  + " Found:\n" + _existingAttribute);
        }
        // Reached only when both tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a79499aca9d601a491fa9329b5bffa0d", "f803347e4bb736cd49da883bc95082c4");
    // The file name comes from the builder configuration, which FormKoin sets to "obrovex_forms".
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so the tracker watches just saved_form and
    // attribute.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "saved_form","attribute");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferring foreign-key checks to commit lets the two deletes run in either order. Deleting
      // saved_form already cascades to attribute, so the second delete finds little or nothing.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `saved_form`");
      _db.execSQL("DELETE FROM `attribute`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the logged changes into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an enclosing transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SavedFormDao savedFormDao() {
    // Fast path with no lock once the DAO exists.
    if (_savedFormDao != null) {
      return _savedFormDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads racing here create only one
        // SavedFormDao_Impl.
        if(_savedFormDao == null) {
          _savedFormDao = new SavedFormDao_Impl(this);
        }
        return _savedFormDao;
      }
    }
  }
}
