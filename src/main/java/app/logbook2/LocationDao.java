/*
 * Reads and writes rows of the "location" table, mapping each row to and from a LogEntryBackup
 * through toValues and fromCursor. Each public method gets a database from dbHelper and closes it
 * in a finally block. Reads go through queryFirst, queryList or findHome, and every mapped row
 * also gets the number of log_entry rows whose location is its id. insert and update clear the
 * home flag on all rows and then write inside one transaction, so a failure in the write also
 * undoes the reset. insert also fills in a missing last-modified time and unique id.
 */
package app.logbook2;

import static app.logbook.LogbookDatabaseHelper.formatDateTime;
import static app.logbook.LogbookDatabaseHelper.getBoolean;
import static app.logbook.LogbookDatabaseHelper.getDateTime;
import static app.logbook.LogbookDatabaseHelper.getInteger;
import static app.logbook.LogbookDatabaseHelper.getString;
import static app.logbook.LogbookDatabaseHelper.locationColumns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.logbook.LogEntryBackup;
import app.logbook.LogbookDatabaseHelper;

/**
 * Stores location rows through LogEntryBackup.
 */
public class LocationDao {
	/**
	 * Every method gets its database from this helper.
	 */
	private final LogbookDatabaseHelper dbHelper;
	
	public LocationDao(Context context) {
		this.dbHelper = new LogbookDatabaseHelper(context);
	}
	
	// Clears the home flag on every location
	private void resetHome(SQLiteDatabase db) {
		// No where clause is given, so every location loses its home flag, including the one about
		// to be written.
		ContentValues values = new ContentValues();
		values.put("home", 0);
		db.update("location", values, null, null);
	}

	/**
	 * _id is left out, so insert lets SQLite assign it and update never changes it.
	 * jumpCount is derived and never written.
	 */
	private ContentValues toValues(LogEntryBackup location) {
		ContentValues values = new ContentValues();
		values.put("active", location.isActive());
		values.put("name", location.getName());
		values.put("home", location.isHome());
		values.put("notes", location.getNotes());
		values.put("last_modified_utc", formatDateTime(location.getLastModified()));
		values.put("unique_id", location.getUniqueId());
		values.put("previous_jump_count", location.getPreviousJumpCount());
		return values;
	}
	
	/**
	 * Reads the current cursor row without moving the cursor. jumpCount gets the number of
	 * log_entry rows whose location is this _id.
	 */
	private LogEntryBackup fromCursor(Cursor cursor) {
		LogEntryBackup location = new LogEntryBackup();
		location.setId(getInteger(cursor, "_id"));
		location.setActive(getBoolean(cursor, "active"));
		location.setName(getString(cursor, "name"));
		location.setHome(getBoolean(cursor, "home"));
		location.setNotes(getString(cursor, "notes"));
		// This runs one count query for each row read, so a list of 5 locations runs 5 extra
		// queries.
		location.setJumpCount(countLogEntries(location.getId(), dbHelper.getReadableDatabase()));
		location.setLastModified(getDateTime(cursor, "last_modified_utc"));
		location.setUniqueId(getString(cursor, "unique_id"));
		location.setPreviousJumpCount(getInteger(cursor, "previous_jump_count"));
		return location;
	}
	
	/**
	 * count(*) always returns one row, and 0 is only a fallback. The caller owns db, and only the
	 * cursor is closed here.
	 */
	private int countLogEntries(int locationId, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from log_entry where location = ?",
					new String[] { String.valueOf(locationId) });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Gives the first matching row, or null when none matches. No order is set, so if several rows
	 * match, SQLite picks which one comes first.
	 */
	private LogEntryBackup queryFirst(String whereClause, String... args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("location", locationColumns, whereClause, args, null, null, null);
			if (cursor.moveToFirst()) {
				return fromCursor(cursor);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	/**
	 * A null whereClause returns all rows. Rows are sorted by name, and an empty result gives an
	 * empty list.
	 */
	private List queryList(String whereClause) {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("location", locationColumns, whereClause, null, null, null, "name");
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	
	/**
	 * Fills in a missing lastModified and a null or "" uniqueId on the caller's object, then sets
	 * its id from the new row.
	 */
	public void insert(LogEntryBackup location) {
		if (location.getLastModified() == null) {
			location.setLastModified(new Date(System.currentTimeMillis()));
		}
		if (location.getUniqueId() == null || location.getUniqueId().equals("")) {
			location.setUniqueId(UUID.randomUUID().toString());
		}
		ContentValues values = toValues(location);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If anything throws before setTransactionSuccessful, endTransaction rolls back the home
		// reset, so the earlier home location stays flagged.
		db.beginTransaction();
		try {
			if (location.isHome()) {
				resetHome(db);
			}
			int id = (int) db.insert("location", null, values);
			location.setId(id);
			// The work is only committed once it is marked successful here, before endTransaction
			// runs in the finally block.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * The row stays in the table: findActive drops it, but findAll, findById and the log_entry
	 * counts still include it.
	 */
	public void deactivate(LogEntryBackup location) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("active", false);
			String whereClause = "_id = " + location.getId();
			db.update("location", values, whereClause, null);
		} finally {
			db.close();
		}
	}
	
	public boolean exists(String field, String... args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// field is a single column name and args must hold one value. For example,
			// exists("name", "Home") runs "name = ?".
			cursor = db.query("location", locationColumns, field + " = ?", args, null, null, null);
			// Matches count whether the location is active or inactive.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public LogEntryBackup findByName(String name) {
		return queryFirst("name = ?", name);
	}
	
	public List findAll() {
		return queryList(null);
	}
	
	public LogEntryBackup findByUniqueId(String uniqueId) {
		return queryFirst("unique_id = ?", uniqueId);
	}
	
	/**
	 * Gives the first row with home = 1, or null when no location is home.
	 */
	public LogEntryBackup findHome() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"location", 
					locationColumns, 
					"home = 1", null, 
					null, null, null);
			if (cursor.moveToFirst()) {
				return fromCursor(cursor);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public LogEntryBackup findById(int id) {
		return queryFirst("_id = ?", String.valueOf(id));
	}
	
	public List findActive() {
		return queryList("active = 1");
	}

	/**
	 * Always stamps lastModified with the current time before writing.
	 */
	public void save(LogEntryBackup location) {
		update(location, true);
	}

	/**
	 * With setModifiedTime false, the existing lastModified is written as it is. The row is
	 * matched by id, and an id that matches no row changes nothing.
	 */
	public void update(LogEntryBackup location, boolean setModifiedTime) {
		if (setModifiedTime) {
			location.setLastModified(new Date(System.currentTimeMillis()));
		}
		ContentValues values = toValues(location);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The reset and the update commit together, so a failed update does not leave every
		// location without a home flag.
		db.beginTransaction();
		try {
			if (location.isHome()) {
				resetHome(db);
			}
			String whereClause = "_id = " + location.getId() ;
			db.update("location", values, whereClause, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
