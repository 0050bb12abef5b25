/*
 * Reads and writes rows of the "aircraft" table, mapping each row to and from a LogEntry through
 * toValues and fromCursor. Each public method gets a database from dbHelper and closes it in a
 * finally block. Reads go through queryFirst, queryList or a direct query, and every mapped row
 * also gets a count of the log_entry rows that point at it. Writes stamp the last-modified time,
 * and insert also stamps a random unique id. When the object is flagged default, the default flag
 * is cleared on all rows before the write, so the written row is left as the default.
 */
package app.logbook2;

import static app.logbook.LogbookDatabaseHelper.aircraftColumns;
import static app.logbook.LogbookDatabaseHelper.formatDateTime;
import static app.logbook.LogbookDatabaseHelper.getBoolean;
import static app.logbook.LogbookDatabaseHelper.getDateTime;
import static app.logbook.LogbookDatabaseHelper.getInteger;
import static app.logbook.LogbookDatabaseHelper.getString;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.logbook.LogEntry;
import app.logbook.LogbookDatabaseHelper;

/**
 * Stores aircraft rows through LogEntry.
 */
public class AircraftDao {
	/**
	 * A helper is created per DAO from the given context, and every method gets its database from
	 * it.
	 */
	private final LogbookDatabaseHelper dbHelper;
	
	public AircraftDao(Context context) {
		this.dbHelper = new LogbookDatabaseHelper(context);
	}

	// Clears the default flag on every aircraft
	private void resetDefaults(SQLiteDatabase db) {
		// No where clause is given, so the update sets _default to 0 on every row, including the
		// row about to be written.
		ContentValues values = new ContentValues();
		values.put("_default", 0);
		db.update("aircraft", values, null, null);
	}
	
	/**
	 * Reads the current cursor row without moving the cursor. jumpCount gets the number of
	 * log_entry rows that reference this _id.
	 */
	private LogEntry fromCursor(Cursor cursor) {
		LogEntry aircraft = new LogEntry();
		aircraft.setId(getInteger(cursor, "_id"));
		aircraft.setActive(getBoolean(cursor, "active"));
		aircraft.setName(getString(cursor, "name"));
		aircraft.setDefault(getBoolean(cursor, "_default"));
		aircraft.setNotes(getString(cursor, "notes"));
		// Each mapped row runs its own count query, so reading a list of 10 aircraft runs 10 extra
		// count queries.
		aircraft.setJumpCount(countLogEntries(aircraft.getId(), dbHelper.getReadableDatabase()));
		aircraft.setLastModified(getDateTime(cursor, "last_modified_utc"));
		aircraft.setUniqueId(getString(cursor, "unique_id"));
		aircraft.setPreviousJumpCount(getInteger(cursor, "previous_jump_count"));
		return aircraft;
	}
	
	/**
	 * _id is left out, so insert lets SQLite assign it and update never changes it.
	 * jumpCount is derived and never written.
	 */
	private ContentValues toValues(LogEntry aircraft) {
		ContentValues values = new ContentValues();
		values.put("active", aircraft.isActive());
		values.put("name", aircraft.getName());
		values.put("_default", aircraft.isDefault());
		values.put("notes", aircraft.getNotes());
		values.put("last_modified_utc", formatDateTime(aircraft.getLastModified()));
		values.put("unique_id", aircraft.getUniqueId());
		values.put("previous_jump_count", aircraft.getPreviousJumpCount());
		return values;
	}
	
	/**
	 * A null whereClause selects every row. Rows are sorted by name, and an empty result gives an
	 * empty list, not null.
	 */
	private List queryList(String whereClause) {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("aircraft", aircraftColumns, whereClause, null, null, null, "name");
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
	 * Gives the first matching row, or null when nothing matches. No order is given, so if several
	 * rows match, SQLite decides which one comes first.
	 */
	private LogEntry queryFirst(String whereClause, String... args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("aircraft", aircraftColumns, whereClause, args, null, null, null);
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
	 * count(*) returns exactly one row, so the 0 branch only covers a cursor with no row. The
	 * caller owns db, and only the cursor is closed here.
	 */
	private int countLogEntries(int aircraftId, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from log_entry where aircraft = ?",
					new String[] { String.valueOf(aircraftId) });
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
	 * Missing fields are filled in on the caller's object: a null or "" uniqueId gets a new UUID.
	 * The object then gets the new row id, which is -1 if SQLite's insert fails.
	 */
	public void insert(LogEntry aircraft) {
		if (aircraft.getLastModified() == null) {
			aircraft.setLastModified(new Date(System.currentTimeMillis()));
		}
		if (aircraft.getUniqueId() == null || aircraft.getUniqueId().equals("")) {
			aircraft.setUniqueId(UUID.randomUUID().toString());
		}
		ContentValues values = toValues(aircraft);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The reset runs before the insert, so the new row, written with _default set, ends up
			// as the only default row.
			if (aircraft.isDefault()) {
				resetDefaults(db);
			}
			int id = (int) db.insert("aircraft", null, values);
			aircraft.setId(id);
		} finally {
			db.close();
		}
	}
	
	/**
	 * The row is kept and only marked inactive. findActive stops returning it, while findAll,
	 * findById and the log_entry counts still see it.
	 */
	public void deactivate(LogEntry aircraft) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("active", false);
			String whereClause = "_id = " + aircraft.getId();
			db.update("aircraft", values, whereClause, null);
		} finally {
			db.close();
		}
	}
	
	public boolean exists(String field, String... args) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// field is a single column name and args must hold one value. For example,
			// exists("name", "Otter") runs "name = ?".
			cursor = db.query("aircraft", aircraftColumns, field + " = ?", args, null, null, null);
			// Any matching row counts, whether it is active or not.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
	
	public LogEntry findByName(String name) {
		return queryFirst("name = ?", name);
	}
	
	public List findActive() {
		return queryList("active = 1");
	}
	
	public LogEntry findById(int id) {
		return queryFirst("_id = ?", String.valueOf(id));
	}
	
	public List findAll() {
		return queryList(null);
	}
	
	/**
	 * Gives the first row with _default = 1, or null if no aircraft is flagged.
	 */
	public LogEntry findDefault() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("aircraft", aircraftColumns, "_default = 1", null, null, null, null);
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

	public LogEntry findByUniqueId(String uniqueId) {
		return queryFirst("unique_id = ?", uniqueId);
	}

	/**
	 * Always refreshes lastModified to now before writing.
	 */
	public void save(LogEntry aircraft) {
		update(aircraft, true);
	}

	/**
	 * With setModifiedTime false, the object's current lastModified is written unchanged. The row
	 * is matched by id, and an id with no row writes nothing and raises no error.
	 */
	public void update(LogEntry aircraft, boolean setModifiedTime) {
		if (setModifiedTime) {
			aircraft.setLastModified(new Date(System.currentTimeMillis()));
		}
		ContentValues values = toValues(aircraft);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A row saved as not default only clears its own flag, and the other rows keep theirs.
			if (aircraft.isDefault()) {
				resetDefaults(db);
			}
			String whereClause = "_id = " + aircraft.getId() ;
			db.update("aircraft", values, whereClause, null);
		} finally {
			db.close();
		}
	}
}
