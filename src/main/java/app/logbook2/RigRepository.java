/*
 * Persists rigs in the SQLite "rig" table, with child rows in "rig_component" and "rig_reminder"
 * that point back to the rig's _id through their "rig" column. Reads build a Rig from its row,
 * then load its components, its reminders and a jump count taken from log_entry_rig joined to
 * log_entry. Writes first turn the object into ContentValues and then run in a transaction. An
 * update deletes every child row and inserts the rig's current lists again. Each public method
 * gets its own database from the helper and closes it in finally. The exception is readRigById,
 * which uses the caller's database and leaves it open. The private helpers that take a database
 * never close it.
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

import app.logbook.Contact;
import app.logbook.IntervalUnit;
import app.logbook.LogbookDatabaseHelper;
import app.logbook.Rig;
import app.logbook.ServiceItem;

public class RigRepository {
  /**
   * Every method asks this helper for a database and closes that database before returning, so
   * nothing stays open between calls.
   */
  private final LogbookDatabaseHelper helper;

  public RigRepository(Context appContext) {
    this.helper = new LogbookDatabaseHelper(appContext);
  }

  /**
   * The rigs come back sorted by name. Each rig's child lists are loaded with the same open
   * database before it is closed in finally.
   */
  private List<Rig> queryRigs(boolean allRigs, boolean archived) {
    List<Rig> rigs = new ArrayList();
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      StringBuilder clause = new StringBuilder();
      // An empty selection returns every rig
      if (!allRigs) {
        // With allRigs false, only active rigs whose archived flag matches archived are kept.
        // For example, (false, true) gives "active = 1 and archived = 1".
        clause.append("active = 1").append(" and ").append("archived = " + (archived ? 1 : 0));
      }
      cursor = db.query("rig", LogbookDatabaseHelper.rigColumns, clause.toString(), null, null, null, "name");
      while (cursor.moveToNext()) {
        Rig rig = readRig(cursor);
        rigs.add(rig);
        // readRig stores the _id column through setId, so every child query here keys on
        // getId().
        rig.getComponents().addAll(queryComponents(rig.getId(), db));
        rig.getServiceItems().addAll(queryReminders(rig.getId(), db));
        // The count is the number of log entries linked to this rig through log_entry_rig.
        rig.setJumpCount(countLogEntries(rig.getId(), db));
      }
      return rigs;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      // The database is closed only here, after every child query has used it, which is why
      // queryComponents, queryReminders and countLogEntries close only their cursors.
      db.close();
    }
  }

  /**
   * Inserts one row per component and ignores each insert's returned row id, so the Contact
   * objects keep whatever id they already had.
   */
  private void insertComponents(int rigId, List<Contact> components, SQLiteDatabase db) {
    for (Contact component : components) {
      db.insert("rig_component", null, componentValues(rigId, component));
    }
  }

  private void insertReminders(int rigId, List<ServiceItem> reminders, SQLiteDatabase db) {
    for (ServiceItem reminder : reminders) {
      db.insert("rig_reminder", null, reminderValues(rigId, reminder));
    }
  }

  /**
   * This mapping must mirror componentValues.
   */
  private Contact readComponent(Cursor cursor) {
    Contact component = new Contact();
    component.setId(LogbookDatabaseHelper.getInteger(cursor, "_id"));
    component.setName(LogbookDatabaseHelper.getString(cursor, "name"));
    component.setSerialNumber(LogbookDatabaseHelper.getString(cursor, "serial_number"));
    component.setNotes(LogbookDatabaseHelper.getString(cursor, "notes"));
    return component;
  }

  /**
   * The component's own id is not written, so the table supplies the row id on every insert,
   * including the reinserts done by updateRigStamped.
   */
  private ContentValues componentValues(int rigId, Contact component) {
    ContentValues values = new ContentValues();
    values.put("rig", Integer.valueOf(rigId));
    values.put("name", component.getName());
    values.put("serial_number", component.getSerialNumber());
    values.put("notes", component.getNotes());
    return values;
  }

  /**
   * The interval unit is stored as its toString and read back by readReminder through
   * IntervalUnit.valueOf. The round trip works only while toString returns the constant's name,
   * and a null unit throws here.
   */
  private ContentValues reminderValues(int rigId, ServiceItem reminder) {
    ContentValues values = new ContentValues();
    values.put("rig", Integer.valueOf(rigId));
    values.put("name", reminder.getName());
    values.put("last_completed_date", LogbookDatabaseHelper.formatDate(reminder.getStartDate()));
    values.put("interval", Integer.valueOf(reminder.getIntervalCount()));
    values.put("interval_unit", reminder.getIntervalUnit().toString());
    return values;
  }

  /**
   * There is no _id here, so the same values serve both insert and update, where the id goes in
   * the where clause. Booleans are bound as 1 or 0, which is what the "active = 1" and "_primary =
   * 1" filters match.
   */
  private ContentValues rigValues(Rig rig) {
    ContentValues values = new ContentValues();
    values.put("active", Boolean.valueOf(rig.isActive()));
    values.put("name", rig.getName());
    values.put("_primary", Boolean.valueOf(rig.isPrimary()));
    values.put("archived", Boolean.valueOf(rig.isArchived()));
    values.put("notes", rig.getNotes());
    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(rig.getLastModified()));
    values.put("unique_id", rig.getUniqueId());
    values.put("previous_jump_count", Integer.valueOf(rig.getPreviousJumpCount()));
    return values;
  }

  /**
   * The row _id goes into the reminder's sequence rather than an id. interval_unit must hold an
   * IntervalUnit constant name, or valueOf throws IllegalArgumentException.
   */
  private ServiceItem readReminder(Cursor cursor) {
    ServiceItem reminder = new ServiceItem();
    reminder.setSequence(LogbookDatabaseHelper.getInteger(cursor, "_id"));
    reminder.setName(LogbookDatabaseHelper.getString(cursor, "name"));
    reminder.setStartDate(LogbookDatabaseHelper.getDate(cursor, "last_completed_date"));
    reminder.setIntervalCount(LogbookDatabaseHelper.getInteger(cursor, "interval"));
    reminder.setIntervalUnit(IntervalUnit.valueOf(LogbookDatabaseHelper.getString(cursor, "interval_unit")));
    return reminder;
  }

  /**
   * This must mirror rigValues. The jump count, components and service items are not in the rig
   * row, so callers fill them in afterwards.
   */
  private Rig readRig(Cursor cursor) {
    Rig rig = new Rig();
    rig.setId(LogbookDatabaseHelper.getInteger(cursor, "_id"));
    rig.setActive(LogbookDatabaseHelper.getBoolean(cursor, "active"));
    rig.setName(LogbookDatabaseHelper.getString(cursor, "name"));
    rig.setPrimary(LogbookDatabaseHelper.getBoolean(cursor, "_primary"));
    rig.setArchived(LogbookDatabaseHelper.getBoolean(cursor, "archived"));
    rig.setNotes(LogbookDatabaseHelper.getString(cursor, "notes"));
    rig.setLastModified(LogbookDatabaseHelper.getDateTime(cursor, "last_modified_utc"));
    rig.setUniqueId(LogbookDatabaseHelper.getString(cursor, "unique_id"));
    rig.setPreviousJumpCount(LogbookDatabaseHelper.getInteger(cursor, "previous_jump_count"));
    return rig;
  }

  /**
   * Removes every component of the rig. The int id is concatenated into the selection, so no
   * argument binding is needed.
   */
  private void deleteComponents(int rigId, SQLiteDatabase db) {
    db.delete("rig_component", "rig = " + rigId, null);
  }

  private void deleteReminders(int rigId, SQLiteDatabase db) {
    db.delete("rig_reminder", "rig = " + rigId, null);
  }

  /**
   * No orderBy is given, so components come back in whatever order SQLite returns. Only the cursor
   * is closed, and the caller owns db.
   */
  private List<Contact> queryComponents(int rigId, SQLiteDatabase db) {
    List<Contact> components = new ArrayList();
    Cursor cursor = null;
    try {
      cursor = db.query("rig_component", LogbookDatabaseHelper.rigComponentColumns, "rig = " + rigId, null, null, null, null);
      while (cursor.moveToNext()) {
        components.add(readComponent(cursor));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return components;
  }

  /**
   * The inner join counts only log_entry_rig rows that have a matching log_entry row. count(*)
   * always yields one row, so the 0 branch is reached only if the cursor is empty.
   */
  private int countLogEntries(int rigId, SQLiteDatabase db) {
    String sql = "select count(*)" + " from " + "log_entry" + " inner join " + "log_entry_rig" + " on " + "log_entry" + "." + "_id" + " = " + "log_entry_rig" + "." + "log_entry" + " where " + "log_entry_rig" + "." + "rig" + " = " + String.valueOf(rigId);
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(sql, null);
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
   * This works the same way as queryComponents, but for rig_reminder rows. It also leaves db open.
   */
  private List<ServiceItem> queryReminders(int rigId, SQLiteDatabase db) {
    List<ServiceItem> reminders = new ArrayList();
    Cursor cursor = null;
    try {
      cursor = db.query("rig_reminder", LogbookDatabaseHelper.rigReminderColumns, "rig = " + rigId, null, null, null, null);
      while (cursor.moveToNext()) {
        reminders.add(readReminder(cursor));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return reminders;
  }

  /**
   * The clause uses ? placeholders that are bound to args. Only the first matching row is used,
   * and the method returns null when there is none.
   */
  private Rig queryRig(SQLiteDatabase db, String clause, String... args) {
    Rig rig = null;
    Cursor cursor = null;
    try {
      cursor = db.query("rig", LogbookDatabaseHelper.rigColumns, clause, args, null, null, null);
      if (cursor.moveToFirst()) {
        rig = readRig(cursor);
        rig.setJumpCount(countLogEntries(rig.getId(), db));
        rig.getComponents().addAll(queryComponents(rig.getId(), db));
        rig.getServiceItems().addAll(queryReminders(rig.getId(), db));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return rig;
  }

  /**
   * This always stamps the rig's last-modified time with the current time before saving.
   */
  public void updateRig(Rig rig) {
    updateRigStamped(rig, true);
  }

  /**
   * With touchTimestamp false, the rig's existing last-modified date is written unchanged. The
   * children are replaced inside one transaction, so if any step throws before
   * setTransactionSuccessful, endTransaction rolls back and the old component and reminder rows
   * stay in place.
   */
  public void updateRigStamped(Rig rig, boolean touchTimestamp) {
    if (touchTimestamp) {
      rig.setLastModified(new Date(System.currentTimeMillis()));
    }
    ContentValues values = rigValues(rig);
    SQLiteDatabase db = this.helper.getWritableDatabase();
    db.beginTransaction();
    try {
      db.update("rig", values, "_id = " + rig.getId(), null);
      deleteComponents(rig.getId(), db);
      insertComponents(rig.getId(), rig.getComponents(), db);
      deleteReminders(rig.getId(), db);
      insertReminders(rig.getId(), rig.getServiceItems(), db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * The last-modified date and the unique id are filled in only when they are missing, so a rig
   * that already carries them, even empty lists of children, is stored as given.
   */
  public void addRig(Rig rig) {
    if (rig.getLastModified() == null) {
      rig.setLastModified(new Date(System.currentTimeMillis()));
    }
    if (rig.getUniqueId() == null || rig.getUniqueId().equals("")) {
      rig.setUniqueId(UUID.randomUUID().toString());
    }
    ContentValues values = rigValues(rig);
    SQLiteDatabase db = this.helper.getWritableDatabase();
    db.beginTransaction();
    try {
      // The new row id must be written into the rig before the child inserts, because they use
      // rig.getId() as their foreign key.
      rig.setId((int) db.insert("rig", null, values));
      insertComponents(rig.getId(), rig.getComponents(), db);
      insertReminders(rig.getId(), rig.getServiceItems(), db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * This is a soft delete. The rig row stays with active set to 0, so listActiveRigs and
   * listPrimaryRigs no longer return it, while its components and reminders are deleted. The Rig
   * object passed in is not changed.
   */
  public void retireRig(Rig rig) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    db.beginTransaction();
    try {
      deleteComponents(rig.getId(), db);
      deleteReminders(rig.getId(), db);
      ContentValues values = new ContentValues();
      values.put("active", Boolean.valueOf(false));
      db.update("rig", values, "_id = " + rig.getId(), null);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * field is concatenated as the column name, and args is bound to its single placeholder, so
   * exactly one argument is expected. The method reports whether any row matches.
   */
  public boolean rigExists(String field, String... args) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("rig", LogbookDatabaseHelper.rigColumns, field + " = ?", args, null, null, null);
      return cursor.getCount() > 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  /**
   * Returns the first rig with that exact name, or null when there is none.
   */
  public Rig findRigByName(String name) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    try {
      return queryRig(db, "name = ?", name);
    } finally {
      db.close();
    }
  }

  /**
   * Returns rigs that are active and not archived.
   */
  public List<Rig> listActiveRigs() {
    return queryRigs(false, false);
  }

  /**
   * Archived rigs must also be active, so a rig that is both retired and archived is excluded.
   */
  public List<Rig> listArchivedRigs() {
    return queryRigs(false, true);
  }

  public Rig findRigByUniqueId(String uniqueId) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    try {
      return queryRig(db, "unique_id = ?", uniqueId);
    } finally {
      db.close();
    }
  }

  /**
   * Unlike the other reads, these rigs carry no components, no reminders and no jump count.
   * Retired rigs (active = 0) are left out.
   */
  public List<Rig> listPrimaryRigs() {
    List<Rig> rigs = new ArrayList();
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("rig", LogbookDatabaseHelper.rigColumns, "_primary = 1 and active = 1", null, null, null, null);
      while (cursor.moveToNext()) {
        Rig rig = readRig(cursor);
        rigs.add(rig);
      }
      return rigs;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  /**
   * Opens a database, reads the rig and closes the database. The result is null when the id has no
   * row.
   */
  public Rig findRigById(int rigId) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    try {
      return readRigById(rigId, db);
    } finally {
      db.close();
    }
  }

  /**
   * The caller owns db and must close it. This lets findRigsByIds reuse one database for many ids.
   */
  public Rig readRigById(int rigId, SQLiteDatabase db) {
    return queryRig(db, "_id = ?", String.valueOf(rigId));
  }

  /**
   * When allRigs is true the archived argument is ignored, so this returns retired and archived
   * rigs too, sorted by name.
   */
  public List<Rig> listAllRigs() {
    return queryRigs(true, false);
  }

  /**
   * Returns one entry per input id, in input order. A duplicate id gives a duplicate rig, and an
   * id with no row adds null to the list.
   */
  public List<Rig> findRigsByIds(List<Integer> rigIds) {
    List<Rig> rigs = new ArrayList();
    SQLiteDatabase db = this.helper.getReadableDatabase();
    try {
      for (Integer rigId : rigIds) {
        Rig rig = readRigById(rigId.intValue(), db);
        rigs.add(rig);
      }
      return rigs;
    } finally {
      db.close();
    }
  }
}
