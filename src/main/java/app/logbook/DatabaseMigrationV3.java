package app.logbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.csvimport.LogbookFileManager;
import app.logbook2.SettingsStore;

/**
 * Version 3 step. Writes diagram and signature blobs out through LogbookFileManager, keeping file
 * names and hashes in tables, and moves settings into SettingsStore.
 */
class DatabaseMigrationV3
{
	private LogbookFileManager imageStore;

	public void migrate(SQLiteDatabase db, Context context)
	{
		// Must be set before any step that saves images.
		imageStore = new LogbookFileManager(context);

		// Add a "distance to target" column to the log entry table
		db.execSQL("ALTER TABLE log_entry ADD COLUMN distance_to_target integer");

		// Add a "default" attribute to skydive types
		db.execSQL("ALTER TABLE skydive_type ADD COLUMN _default integer not null default 0");

		// Add a "default" attribute to aircraft
		db.execSQL("ALTER TABLE aircraft ADD COLUMN _default integer not null default 0");

		// Add "filename" and "md5" string columns to the signature table
		db.execSQL("ALTER TABLE signature ADD COLUMN filename string not null default 'null'");
		// SQLite accepts a not-null column added to a table with rows only when it has a non-null
		// default, hence the 'null' text.
		db.execSQL("ALTER TABLE signature ADD COLUMN md5 string not null default 'null'");

		// Add the log_entry_image table
		db.execSQL("create table log_entry_image (_id integer primary key autoincrement, log_entry integer not null, image_type text not null, md5 text not null, filename text not null, foreign key (log_entry) references log_entry(_id));");

		// Add a temporary table to make the signature table changes easier
		db.execSQL("create table signature_temp (" +
			"_id integer primary key autoincrement, " +
			"filename text not null, " +
			"md5 text not null, " +
			"license text not null" +
		");");

		// Save all the log entry diagrams as images in the image table
		moveDiagramsToImages(db);

		// Alter the signature table:
		// - Change the "image" column from BLOB to "filename"
		// - Add an "md5" column
		rehashSignatures(db);

		// Remove the diagram blobs
		clearDiagramColumn(db);

		// Move the "settings" and "logbook_history" values into the settings store and drop both tables
		migrateSettings(db, context);
	}

	/**
	 * Run only after moveDiagramsToImages has copied the blobs. The column itself stays; only its
	 * values are cleared.
	 */
	private void clearDiagramColumn(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.putNull("diagram");
		db.update("log_entry", values, "diagram is not null",null);
	}

	private void moveDiagramsToImages(SQLiteDatabase db)
	{
		Cursor logEntries = null;

		try
		{
			logEntries = db.query("log_entry", new String[]{"_id", "diagram"}, "diagram is not null", null, null, null, null);

			if(logEntries.moveToFirst())
			{
				do
				{
					byte[] diagramImage = LogbookDatabaseHelper.getBlob(logEntries, "diagram");

					// Save the diagram as an image
					ContentValues row = new ContentValues();
					row.put("log_entry", LogbookDatabaseHelper.getInteger(logEntries, "_id"));
					final File file = imageStore.saveImageBytes(diagramImage);
					row.put("filename", file.getName());
					row.put("image_type", ImageType.Diagram.getValue());
					// md5 is the file name minus ".jpg", so this relies on saved files being named
					// after their hash.
					row.put("md5", file.getName().replace(".jpg", ""));

					db.insert("log_entry_image", null, row);
				}
				while(logEntries.moveToNext());
			}
		}
		finally
		{
			if (logEntries != null)
				logEntries.close();
		}
	}

	private void rehashSignatures(SQLiteDatabase db)
	{
		Cursor signatures = null;
		Cursor logEntrySignatures = null;

		try
		{
			// Save copies of all the signature images
			signatures = db.query("signature", new String[]{"_id", "image", "license"}, null, null, null, null, null);

			if(signatures.moveToFirst())
			{
				do
				{
					// The old id is kept to find the join rows that must point at the new row.
					final int oldSignatureId = LogbookDatabaseHelper.getInteger(signatures, "_id");
					byte[] signatureImage = LogbookDatabaseHelper.getBlob(signatures, "image");

					// Create a row in the new signature table
					ContentValues values = new ContentValues();

					final File file = imageStore.saveImageBytes(signatureImage);
					values.put("filename", file.getName());
					values.put("md5", file.getName().replace(".jpg", ""));
					values.put("license", LogbookDatabaseHelper.getString(signatures, "license"));

					// The new row's id can differ from the old one, which is why the join rows are
					// rewritten.
					final long newSignatureId = db.insert("signature_temp", null, values);

					// Change the log_entry_signature table to use the new ID
					if (logEntrySignatures != null)
						logEntrySignatures.close();
					logEntrySignatures = db.query("log_entry_signature", new String[]{"log_entry"}, "signature="+oldSignatureId, null, null, null, null);

					if(logEntrySignatures.moveToFirst())
					{
						do
						{
							final int logEntryId = LogbookDatabaseHelper.getInteger(logEntrySignatures, "log_entry");

							db.execSQL("UPDATE log_entry_signature SET signature = " + newSignatureId + " WHERE log_entry = " + logEntryId + " AND signature = " + oldSignatureId);
						}
						while(logEntrySignatures.moveToNext());
					}
				}
				while(signatures.moveToNext());
			}

			// The old table is replaced only after every row is copied and the join rows are
			// repointed; with no signatures it is replaced all the same.
			db.execSQL("DROP TABLE signature");
			db.execSQL("ALTER TABLE signature_temp RENAME TO signature");
		}
		finally
		{
			if (signatures != null)
				signatures.close();

			if (logEntrySignatures != null)
				logEntrySignatures.close();
		}
	}

	/**
	 * Reads one row of the settings × logbook_history cross join. If either table is empty nothing
	 * is copied, but both are dropped anyway.
	 */
	private void migrateSettings(SQLiteDatabase db, Context context)
	{
		final SettingsStore store = new SettingsStore(context);
		Cursor cursor = null;

		try
		{
			cursor = db.rawQuery(
				"select unit_of_measure, default_exit_altitude, default_deployment_altitude, freefall_time, cutaways from settings, logbook_history",
				null
			);

			if(cursor.moveToFirst())
			{
				// valueOf throws if the stored text is not an exact UnitSystem constant name.
				store.setUnitOfMeasure(UnitSystem.valueOf(LogbookDatabaseHelper.getString(cursor, "unit_of_measure")));
				store.setExitAltitude(LogbookDatabaseHelper.getInteger(cursor, "default_exit_altitude"));
				store.setDeployAltitude(LogbookDatabaseHelper.getInteger(cursor, "default_deployment_altitude"));
				store.setFreefallTime(LogbookDatabaseHelper.getInteger(cursor, "freefall_time"));
				store.setCutaways(LogbookDatabaseHelper.getInteger(cursor, "cutaways"));
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		db.execSQL("DROP TABLE logbook_history");
		db.execSQL("DROP TABLE settings");
	}
}
