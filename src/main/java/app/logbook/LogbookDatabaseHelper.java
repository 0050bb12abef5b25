/*
 * Opens the SQLite logbook at schema version 4. onCreate builds every table in its final form and
 * seeds default aircraft and skydive types, while onUpgrade replays the version migrations in
 * order for older files. Static helpers read typed values from a Cursor by column name and convert
 * dates to and from the text kept in date columns. The column arrays list the projection for each
 * table. The stored Context is passed to the seeder and to the version 3 migration.
 */
package app.logbook;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogbookDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Column projection for log_entry, matching the columns onCreate defines, including those that
	 * older files gain through the sync and version 3 migrations.
	 */
	public static final String[] logEntryColumns =
	{
		"_id", "jump_number", "date", "distance_to_target", "altitude_unit", "exit_altitude",
		"deployment_altitude", "skydive_type", "location", "aircraft", "freefall_time_seconds",
		"cutaway", "notes", "last_modified_utc", "last_signature_utc", "unique_id"
	};

	public static final String[] signatureColumns =
	{
		"_id", "filename", "md5", "license"
	};

	public static final String[] logEntrySignatureColumns =
	{
		"_id", "log_entry", "signature"
	};

	public static final String[] logEntryRigColumns =
	{
		"_id", "log_entry", "rig"
	};

	public static final String[] logEntryImageColumns =
	{
		"_id", "log_entry", "image_type", "md5", "filename"
	};

	/**
	 * Includes previous_jump_count, which older files gain only through the version 4 migration.
	 */
	public static final String[] skydiveTypeColumns =
	{
		"_id", "active", "name", "_default", "notes", "freefall_profile", "last_modified_utc", "unique_id",
		"previous_jump_count"
	};

	public static final String[] locationColumns =
	{
		"_id", "active", "name", "home", "notes", "last_modified_utc", "unique_id", "previous_jump_count"
	};

	public static final String[] aircraftColumns =
	{
		"_id", "active", "name", "_default", "notes", "last_modified_utc", "unique_id", "previous_jump_count"
	};

	public static final String[] rigColumns =
	{
		"_id", "active", "name", "_primary", "archived", "notes", "last_modified_utc", "unique_id", "previous_jump_count"
	};

	public static final String[] rigComponentColumns =
	{
		"_id", "rig", "name", "serial_number", "notes"
	};

    public static final String[] rigReminderColumns =
            {
                    "_id", "rig", "name", "last_completed_date", "interval", "interval_unit"
            };

	/**
	 * Date-only pattern used by formatDate and parseDate. dateTimeFormat adds hours, minutes and
	 * seconds and is used for the timestamps written to the *_utc columns.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Context context;

	public LogbookDatabaseHelper(Context context)
	{
		// The 4 is the schema version. Raising it makes SQLiteOpenHelper call onUpgrade with the
		// file's old version, so any new migration step belongs in onUpgrade as well.
		super(context, "PellaTixDatabase", null, 4);
		this.context = context;
	}

	public static String formatDateTime(Date date)
	{
		return dateTimeFormat.format(date);
	}

	public static String formatDate(Date date)
	{
		return dateFormat.format(date);
	}

	public static byte[] getBlob(Cursor cursor, String columnName)
	{
		return cursor.getBlob(cursor.getColumnIndex(columnName));
	}

	/**
	 * Returns null for SQL NULL. Otherwise it is true only for values above zero, so 1 gives true
	 * while 0 or -1 give false.
	 */
	public static Boolean getBoolean(Cursor cursor, String columnName)
	{
		if (isNull(cursor, columnName))
			return null;

		return getInteger(cursor, columnName) > 0;
	}

	public static Date getDate(Cursor cursor, String columnName)
	{
		return parseDate(getString(cursor, columnName));
	}

	public static Date getDateTime(Cursor cursor, String columnName)
	{
		return parseDateTime(getString(cursor, columnName));
	}

	/**
	 * Returns a boxed Integer so SQL NULL can come back as null. Callers that unbox the result
	 * must handle that case.
	 */
	public static Integer getInteger(Cursor cursor, String columnName)
	{
		if (isNull(cursor, columnName))
			return null;

		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public static String getString(Cursor cursor, String columnName)
	{
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public static boolean isNull(Cursor cursor, String columnName)
	{
		return cursor.isNull(cursor.getColumnIndex(columnName));
	}

	/**
	 * Wraps a column name for an aggregate projection, e.g. maxOf("jump_number") gives
	 * "max(jump_number)". The name is not quoted or checked.
	 */
	public static String maxOf(String columnName)
	{
		return "max(" + columnName + ")";
	}

	/**
	 * Null input gives null, and text that does not match yyyy-MM-dd is logged and also gives
	 * null, so a bad value looks the same as a missing one.
	 */
	public static Date parseDate(String date)
	{
		if (date == null)
			return null;

		try
		{
			return dateFormat.parse(date);
		}
		catch (ParseException e)
		{
			Log.e(LogbookDatabaseHelper.class.getCanonicalName(), "Could not parse date: " + date);
			return null;
		}
	}

	/**
	 * Unlike parseDate, both null and unparsable text give the epoch, new Date(0), so callers
	 * always receive a Date.
	 */
	private static Date parseDateTime(String date)
	{
		try
		{
			if (date==null)
				return new Date(0);

			return dateTimeFormat.parse(date);
		}
		catch (ParseException e)
		{
			Log.e(LogbookDatabaseHelper.class.getCanonicalName(), "Could not parse date: " + date);
			return new Date(0);
		}
	}

	/**
	 * Creates the current schema directly, so a fresh install never runs onUpgrade. Any column
	 * that a migration adds must also appear here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// unique_id is text but falls back to 0 when an insert omits it. previous_jump_count
		// defaults to 0, matching the version 4 migration.
		db.execSQL(
				"create table location (" +
						"_id integer primary key autoincrement, " +
						"active integer not null, " +
						"name text not null, " +
						"home integer not null, " +
						"notes text, " +
						"last_modified_utc text, " +
						"unique_id text not null default 0, " +
                        "previous_jump_count integer default 0" +
						");"
		);

		db.execSQL(
				"create table aircraft (" +
						"_id integer primary key autoincrement, " +
						"active integer not null, " +
						"name text not null, " +
						"_default integer not null, " +
						"notes text, " +
						"last_modified_utc text, " +
						"unique_id text not null default 0, " +
                        "previous_jump_count integer default 0" +
						");"
		);

		db.execSQL(
				"create table skydive_type (" +
						"_id integer primary key autoincrement, " +
						"active integer not null, " +
						"name text not null, " +
						"_default integer not null, " +
						"notes text, " +
						"freefall_profile text, " +
						"last_modified_utc text, " +
						"unique_id text not null default 0, " +
                        "previous_jump_count integer default 0" +
						");"
		);

		db.execSQL(
				"create table rig (" +
						"_id integer primary key autoincrement, " +
						"active integer not null, " +
						"name text not null, " +
						"_primary integer not null, " +
						"archived integer not null, " +
						"notes text, " +
						"last_modified_utc text, " +
						"unique_id text not null default 0, " +
                        "previous_jump_count integer default 0" +
						");"
		);

		// Created after rig, the table its foreign key names.
		db.execSQL(
				"create table rig_component (" +
						"_id integer primary key autoincrement, " +
						"rig integer not null, " +
						"name text not null, " +
						"serial_number text, " +
						"notes text, " +
						"foreign key (rig) references rig(_id)" +
						");"
		);

        db.execSQL(
                "create table rig_reminder (" +
                        "_id integer primary key autoincrement, " +
                        "rig integer not null, " +
                        "name text not null, " +
                        "last_completed_date text not null, " +
                        "interval integer not null, " +
                        "interval_unit text not null, " +
                        "foreign key (rig) references rig(_id)" +
                        ");"
        );

		// Already uses the filename and md5 columns that the version 3 migration rebuilds older
		// signature tables into.
		db.execSQL(
				"create table signature (" +
						"_id integer primary key autoincrement, " +
						"filename text not null, " +
						"md5 text not null, " +
						"license text not null" +
						");"
		);

		// Table creation follows the references: log_entry comes after skydive_type, location and
		// aircraft, and the join tables come after log_entry.
		db.execSQL(
				"create table log_entry (" +
						"_id integer primary key autoincrement, " +
						"jump_number integer not null, " +
						"date text not null, " +
						"distance_to_target integer, " +
						"altitude_unit text not null, " +
						"exit_altitude integer, " +
						"deployment_altitude integer, " +
						"freefall_time_seconds integer, " +
						"skydive_type integer, " +
						"location integer, " +
						"aircraft integer, " +
						"cutaway integer not null, " +
						"notes text, " +
						"last_modified_utc text, " +
						"last_signature_utc text, " +
						"unique_id text not null default 0 , " +
						"foreign key (skydive_type) references skydive_type(_id)" +
						"foreign key (location) references location(_id)" +
						"foreign key (aircraft) references aircraft(_id)" +
						");"
		);

		db.execSQL(
				"create table log_entry_rig (" +
						"_id integer primary key autoincrement, " +
						"log_entry integer not null, " +
						"rig integer not null, " +
						"foreign key (log_entry) references log_entry(_id), " +
						"foreign key (rig) references rig(_id)" +
						");"
		);

		db.execSQL(
				"create table log_entry_signature (" +
						"_id integer primary key autoincrement, " +
						"log_entry integer not null, " +
						"signature integer not null, " +
						"foreign key (log_entry) references log_entry(_id), " +
						"foreign key (signature) references signature(_id)" +
						");"
		);

		db.execSQL(
				"create table log_entry_image (" +
						"_id integer primary key autoincrement, " +
						"log_entry integer not null, " +
						"image_type text not null, " +
						"md5 text not null, " +
						"filename text not null, " +
						"foreign key (log_entry) references log_entry(_id)" +
						");"
		);

		// Seeding runs last because it inserts into skydive_type and aircraft, which must already
		// exist.
		DefaultDataSeeder.insertDefaultSkydiveTypes(db, context);
		DefaultDataSeeder.insertDefaultAircraft(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The steps are cumulative and run in order: upgrading from version 1 runs all three,
		// while upgrading from 3 runs only the version 4 step. Each step assumes the columns its
		// predecessors added.
		if (oldVersion < 2)
			new SyncColumnsMigration().addSyncColumns(db);

		if (oldVersion < 3)
			new DatabaseMigrationV3().migrate(db, context);

		if (oldVersion < 4)
			new DatabaseMigrationV4().addPreviousJumpCount(db);
	}
}
