/*
 * Pairs a cursor with the database it came from, so one close() call releases both, the cursor
 * first.
 */
package app.logbook2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CursorHandle {
	private final SQLiteDatabase database;
	private final Cursor cursor;
	public CursorHandle(SQLiteDatabase database, Cursor cursor) {
		this.database = database;
		this.cursor = cursor;
	}
	
	public void close() {
		this.cursor.close();
		this.database.close();
	}

	public Cursor getCursor() {
		return cursor;
	}
}
