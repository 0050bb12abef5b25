/*
 * Upgrades a version 1 database for syncing. It adds last_modified_utc and unique_id columns to
 * log_entry, skydive_type, location, aircraft and rig, plus last_signature_utc on log_entry, then
 * fills them on existing rows. Each stamp method walks one table's _id values with a cursor and
 * updates that row with a new random UUID and a shared timestamp. addSyncColumns must run the
 * ALTER statements first, because the updates write to those columns.
 */
package app.logbook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.UUID;

class SyncColumnsMigration
{
    /**
     * Sets last_signature_utc to the given time, formatted as yyyy-MM-dd HH:mm:ss, on each log
     * entry row with a non-null _id. It leaves unique_id and last_modified_utc to stampLogEntries.
     */
    private void setLogEntrySignatureDates(SQLiteDatabase db, Date dateTime)
    {
        Cursor logEntries = null;

        try
        {
            logEntries = db.rawQuery("SELECT _id FROM log_entry WHERE _id IS NOT NULL", null);

            // moveToFirst returns false on an empty table, so the do-while body is skipped and no
            // update runs.
            if(logEntries.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    values.put("last_signature_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    // The id is appended to the where clause as text, e.g. "_id = 7". It comes
                    // from the table's own integer key.
                    db.update("log_entry", values, "_id = " + LogbookDatabaseHelper.getInteger(logEntries, "_id"), null);
                }
                while(logEntries.moveToNext());
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when an update throws.
            if (logEntries != null)
                logEntries.close();
        }
    }

    /**
     * Gives each aircraft row its own random UUID and the shared timestamp. The same loop is
     * repeated for locations, log entries, rigs and skydive types, differing only in the table
     * name.
     */
    private void stampAircraft(SQLiteDatabase db, Date dateTime)
    {
        Cursor records = null;

        try
        {
            records = db.rawQuery("SELECT _id FROM aircraft", null);

            if(records.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    // A fresh UUID per row, so existing rows, which had no unique_id before the
                    // column was added, each get a distinct identifier.
                    values.put("unique_id", UUID.randomUUID().toString());
                    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    db.update("aircraft", values, "_id = " + LogbookDatabaseHelper.getInteger(records, "_id"), null);
                }
                while(records.moveToNext());
            }
        }
        finally
        {
            if (records != null)
                records.close();
        }
    }

    private void stampLocations(SQLiteDatabase db, Date dateTime)
    {
        Cursor records = null;

        try
        {
            records = db.rawQuery("SELECT _id FROM location", null);

            if(records.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UUID.randomUUID().toString());
                    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    db.update("location", values, "_id = " + LogbookDatabaseHelper.getInteger(records, "_id"), null);
                }
                while(records.moveToNext());
            }
        }
        finally
        {
            if (records != null)
                records.close();
        }
    }

    /**
     * Fills unique_id and last_modified_utc on log entries. last_signature_utc is set separately
     * by setLogEntrySignatureDates.
     */
    private void stampLogEntries(SQLiteDatabase db, Date dateTime)
    {
        Cursor records = null;

        try
        {
            records = db.rawQuery("SELECT _id FROM log_entry", null);

            if(records.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UUID.randomUUID().toString());
                    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    db.update("log_entry", values, "_id = " + LogbookDatabaseHelper.getInteger(records, "_id"), null);
                }
                while(records.moveToNext());
            }
        }
        finally
        {
            if (records != null)
                records.close();
        }
    }

    private void stampRigs(SQLiteDatabase db, Date dateTime)
    {
        Cursor records = null;

        try
        {
            records = db.rawQuery("SELECT _id FROM rig", null);

            if(records.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UUID.randomUUID().toString());
                    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    db.update("rig", values, "_id = " + LogbookDatabaseHelper.getInteger(records, "_id"), null);
                }
                while(records.moveToNext());
            }
        }
        finally
        {
            if (records != null)
                records.close();
        }
    }

    private void stampSkydiveTypes(SQLiteDatabase db, Date dateTime)
    {
        Cursor records = null;

        try
        {
            records = db.rawQuery("SELECT _id FROM skydive_type", null);

            if(records.moveToFirst())
            {
                do
                {
                    ContentValues values = new ContentValues();
                    values.put("unique_id", UUID.randomUUID().toString());
                    values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(dateTime));

                    db.update("skydive_type", values, "_id = " + LogbookDatabaseHelper.getInteger(records, "_id"), null);
                }
                while(records.moveToNext());
            }
        }
        finally
        {
            if (records != null)
                records.close();
        }
    }

    /**
     * Entry point called by onUpgrade for files older than version 2. The columns are added
     * without defaults, so existing rows hold NULL until the stamp methods below fill them.
     */
    public void addSyncColumns(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE log_entry ADD COLUMN last_modified_utc text");
        db.execSQL("ALTER TABLE log_entry ADD COLUMN last_signature_utc text");
        db.execSQL("ALTER TABLE log_entry ADD COLUMN unique_id text");

        db.execSQL("ALTER TABLE skydive_type ADD COLUMN last_modified_utc text");
        db.execSQL("ALTER TABLE skydive_type ADD COLUMN unique_id text");

        db.execSQL("ALTER TABLE location ADD COLUMN last_modified_utc text");
        db.execSQL("ALTER TABLE location ADD COLUMN unique_id text");

        db.execSQL("ALTER TABLE aircraft ADD COLUMN last_modified_utc text");
        db.execSQL("ALTER TABLE aircraft ADD COLUMN unique_id text");

        db.execSQL("ALTER TABLE rig ADD COLUMN last_modified_utc text");
        db.execSQL("ALTER TABLE rig ADD COLUMN unique_id text");

        // One instant is captured once and passed to every stamp method, so all migrated rows in
        // all five tables carry the same last_modified_utc, and log entries also share the same
        // last_signature_utc.
        final Date now = new Date(System.currentTimeMillis());

        // The order of the stamp calls does not change the result, since each call touches
        // different columns or tables. They only need to follow the ALTER statements.
        stampLogEntries(db, now);
        setLogEntrySignatureDates(db, now);
        stampAircraft(db, now);
        stampLocations(db, now);
        stampRigs(db, now);
        stampSkydiveTypes(db, now);
    }
}
