/*
 * Persists skydive types in the "skydive_type" table. Each read also counts the log_entry rows
 * that point at the type. At most one row is flagged _default: before a default type is inserted
 * or updated, every row is cleared first. Retiring only sets active to 0, so the row stays and
 * list and find methods without an active filter still return it. Every public method opens a
 * database from the helper and closes it before returning. These writes do not use transactions.
 */
package app.logbook2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.logbook.Canopy;
import app.logbook.FreefallProfile;
import app.logbook.LogbookDatabaseHelper;

/**
 * Maps skydive_type rows onto Canopy.
 */
public class SkydiveTypeDao {
  /**
   * Each method gets a database from this helper and closes it in finally.
   */
  private final LogbookDatabaseHelper helper;

  private void clearDefaultType(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put("_default", Integer.valueOf(0));
    // The null where clause clears _default on every row, including retired ones.
    db.update("skydive_type", values, null, null);
  }

  private ContentValues typeValues(Canopy type) {
    ContentValues values = new ContentValues();
    values.put("active", Boolean.valueOf(type.isActive()));
    values.put("name", type.getName());
    // This must mirror readSkydiveType.
    values.put("_default", Boolean.valueOf(type.isDefault()));
    // A null profile leaves the column out. On update, the stored profile is kept rather than
    // cleared.
    if (type.getFreefallProfile() != null) {
      values.put("freefall_profile", type.getFreefallProfile().toString());
    }
    values.put("notes", type.getNotes());
    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(type.getLastModified()));
    values.put("unique_id", type.getUniqueId());
    values.put("previous_jump_count", Integer.valueOf(type.getPreviousJumpCount()));
    return values;
  }

  private Canopy readSkydiveType(Cursor cursor) {
    Canopy type = new Canopy();
    type.setId(LogbookDatabaseHelper.getInteger(cursor, "_id"));
    type.setActive(LogbookDatabaseHelper.getBoolean(cursor, "active"));
    type.setName(LogbookDatabaseHelper.getString(cursor, "name"));
    type.setDefault(LogbookDatabaseHelper.getBoolean(cursor, "_default"));
    // This matches typeValues: a null column leaves the profile unset, and a stored value must be
    // a FreefallProfile constant name for valueOf to work.
    if (!LogbookDatabaseHelper.isNull(cursor, "freefall_profile")) {
      type.setFreefallProfile(FreefallProfile.valueOf(LogbookDatabaseHelper.getString(cursor, "freefall_profile")));
    }
    type.setNotes(LogbookDatabaseHelper.getString(cursor, "notes"));
    // Every row read runs a separate count query. It asks the helper for a readable database
    // instead of using the one the caller's query is on.
    type.setJumpCount(countLogEntriesForType(type.getId(), this.helper.getReadableDatabase()));
    type.setLastModified(LogbookDatabaseHelper.getDateTime(cursor, "last_modified_utc"));
    type.setUniqueId(LogbookDatabaseHelper.getString(cursor, "unique_id"));
    type.setPreviousJumpCount(LogbookDatabaseHelper.getInteger(cursor, "previous_jump_count"));
    return type;
  }

  private int countLogEntriesForType(int typeId, SQLiteDatabase db) {
    Cursor cursor = null;
    try {
      // Counts the log_entry rows whose skydive_type column holds this id, with the id bound as a
      // parameter.
      String sql = "select count(*) from " + "log_entry" + " where " + "skydive_type" + " = ?";
      cursor = db.rawQuery(sql, new String[]{String.valueOf(typeId)});
      if (cursor.moveToFirst()) {
        return cursor.getInt(0);
      }
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns the first matching row, or null when nothing matches, and closes the database it
   * opened.
   */
  private Canopy queryType(String selection, String... args) {
    Canopy skydiveType = null;
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("skydive_type", LogbookDatabaseHelper.skydiveTypeColumns, selection, args, null, null, null);
      if (cursor.moveToFirst()) {
        skydiveType = readSkydiveType(cursor);
      }
      return skydiveType;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  /**
   * A null selection returns every row. The result is always sorted by name.
   */
  private List<Canopy> queryTypes(String selection) {
    List<Canopy> types = new ArrayList();
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("skydive_type", LogbookDatabaseHelper.skydiveTypeColumns, selection, null, null, null, "name");
      while (cursor.moveToNext()) {
        Canopy type = readSkydiveType(cursor);
        types.add(type);
      }
      return types;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  /**
   * The last-modified date and the unique id are filled in only when missing.
   */
  public void addSkydiveType(Canopy type) {
    if (type.getLastModified() == null) {
      type.setLastModified(new Date(System.currentTimeMillis()));
    }
    if (type.getUniqueId() == null || type.getUniqueId().equals("")) {
      type.setUniqueId(UUID.randomUUID().toString());
    }
    ContentValues values = typeValues(type);
    SQLiteDatabase db = this.helper.getWritableDatabase();
    try {
      // Clearing before the insert makes the new row the only one flagged as default.
      if (type.isDefault()) {
        clearDefaultType(db);
      }
      // The id from the insert is written back so that later updates and the retire call can
      // address this row.
      type.setId((int) db.insert("skydive_type", null, values));
    } finally {
      db.close();
    }
  }

  /**
   * Only the active flag changes, and _default is left as it was.
   */
  public void retireSkydiveType(Canopy type) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put("active", Boolean.valueOf(false));
      db.update("skydive_type", values, "_id = " + type.getId(), null);
    } finally {
      db.close();
    }
  }

  /**
   * field is concatenated as the column name, and args is bound to its single placeholder.
   */
  public boolean typeExists(String field, String... args) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("skydive_type", LogbookDatabaseHelper.skydiveTypeColumns, field + " = ?", args, null, null, null);
      return cursor.getCount() > 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  public Canopy findTypeByName(String name) {
    return queryType("name = ?", name);
  }

  /**
   * This includes retired types.
   */
  public List<Canopy> listAllTypes() {
    return queryTypes(null);
  }

  public Canopy findDefaultType() {
    Canopy skydiveType = null;
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      // The selection uses _default alone, with no active filter. Because of the clearing in
      // addSkydiveType and updateSkydiveType, at most one row matches when every write goes
      // through this class.
      cursor = db.query("skydive_type", LogbookDatabaseHelper.skydiveTypeColumns, "_default = 1", null, null, null, null);
      if (cursor.moveToFirst()) {
        skydiveType = readSkydiveType(cursor);
      }
      return skydiveType;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  public Canopy findTypeByUniqueId(String uniqueId) {
    return queryType("unique_id = ?", uniqueId);
  }

  public Canopy findTypeById(int typeId) {
    return queryType("_id = ?", String.valueOf(typeId));
  }

  /**
   * Returns only active types, sorted by name.
   */
  public List<Canopy> listActiveTypes() {
    return queryTypes("active = 1");
  }

  /**
   * This always stamps the current time before updating.
   */
  public void saveSkydiveType(Canopy type) {
    updateSkydiveType(type, true);
  }

  /**
   * With touchTimestamp false, the type's current last-modified date is written unchanged.
   */
  public void updateSkydiveType(Canopy type, boolean touchTimestamp) {
    if (touchTimestamp) {
      type.setLastModified(new Date(System.currentTimeMillis()));
    }
    ContentValues values = typeValues(type);
    SQLiteDatabase db = this.helper.getWritableDatabase();
    try {
      // Every row is cleared, including this one, and the update below sets this row back to 1. If
      // the type is not default, the others are left alone and this row is written with 0.
      if (type.isDefault()) {
        clearDefaultType(db);
      }
      db.update("skydive_type", values, "_id = " + type.getId(), null);
    } finally {
      db.close();
    }
  }

  public SkydiveTypeDao(Context appContext) {
    this.helper = new LogbookDatabaseHelper(appContext);
  }
}
