/*
 * Reads and writes logbook jumps in SQLite through LogbookDatabaseHelper. Each jump is a row in
 * log_entry, and its rigs and images are rows in log_entry_rig and log_entry_image, keyed by the
 * log_entry column. Writes build the jump row with jumpValues and then replace or add the linked
 * rows inside one transaction, so a failure before setTransactionSuccessful leaves no partial
 * jump. Reads go the other way: findJump turns a row into a LogEntry2 with readJump and then fills
 * in type, location, aircraft, rigs, images and signature from the helper DAOs. New jumps take
 * their number from the largest stored jump_number plus one.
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

import app.logbook.DistanceUnit;
import app.logbook.ImageType;
import app.logbook.LogEntry2;
import app.logbook.LogbookDatabaseHelper;
import app.logbook.PhotoAttachment;
import app.logbook.Rig;

/** 
 * 
 * Access to skydives and to everything connected to the jump:
 * 1. Instructor signature
 * 2. Rig
 * 3. Images
 *   
 */
public class JumpDao
{
	/**
	 * Every query here goes through this helper; most public methods open their own database from
	 * it and close it before returning.
	 */
	private final LogbookDatabaseHelper dbHelper;
    /**
     * Supplies the altitude unit and the exit and deployment altitudes used by initJump.
     */
    private final SettingsStore jumpDefaults;
    private final SkydiveTypeDao skydiveTypeDao;
    private final LocationDao locationDao;
    private final AircraftDao aircraftDao;
    /**
     * Gives the primary rigs for a new jump, and turns rig ids into Rig objects in loadRigs using
     * the caller's open database.
     */
    private final RigRepository rigDao;
    /**
     * findJump uses it to attach the signature stored for a jump.
     */
    private final SignatureDao signatureDao;
	
    public JumpDao(final Context context)
    {	   	
    	this.dbHelper = new LogbookDatabaseHelper(context);
        this.jumpDefaults = new SettingsStore(context);
        this.skydiveTypeDao = new SkydiveTypeDao(context);
        this.locationDao = new LocationDao(context);
        this.aircraftDao = new AircraftDao(context);
        this.rigDao = new RigRepository(context);
        this.signatureDao = new SignatureDao(context);
    }

    /**
     * Fills a new jump with the defaults from the settings and the next jump number.
     * 
     *@param jumpToBeSaved the fresh, new empty jump
     */
    public void initJump(final LogEntry2 jumpToBeSaved)
    {    	
    	// The starting jump number. It stays 1 when no jump exists yet.
    	jumpToBeSaved.setJumpNumber(1);
    	jumpToBeSaved.setDate(new Date());
    	jumpToBeSaved.setAltitudeUnit(this.jumpDefaults.getDistanceUnit());
    	jumpToBeSaved.setExitAltitude(this.jumpDefaults.getExitAltitude());
    	jumpToBeSaved.setDeploymentAltitude(this.jumpDefaults.getDeployAltitude());
    	jumpToBeSaved.setFreefallSeconds(0);
    	jumpToBeSaved.setDistanceToTarget(0);
    	jumpToBeSaved.setLastModified(new Date(System.currentTimeMillis()));
    	// Location, aircraft and type start as whatever the home, default aircraft and default
    	// type lookups return.
    	jumpToBeSaved.setLocation(this.locationDao.findHome());
    	jumpToBeSaved.setAircraft(this.aircraftDao.findDefault());
    	jumpToBeSaved.setSkydiveType(this.skydiveTypeDao.findDefaultType());

    	// Every primary rig is attached, so a new jump starts with all of them.
    	final List<Rig> rigs = this.rigDao.listPrimaryRigs();
    	if (rigs.size() >= 0) {
    		jumpToBeSaved.getRigs().addAll(rigs);
    	}
    	
    	// If the max row is missing or its value is null, the starting number 1 stays; otherwise a
    	// largest stored number of 41 gives the new jump 42.
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
    	try {
			c = db.query("log_entry", new String[] {LogbookDatabaseHelper.maxOf("jump_number")+" as jump_number"}, null, null, null, null, null);
    		if (c.moveToFirst() && !LogbookDatabaseHelper.isNull(c, "jump_number")) {
    			jumpToBeSaved.setJumpNumber(LogbookDatabaseHelper.getInteger(c, "jump_number") + 1);
    		}
    	} finally {
			// Cursor and database are closed in finally, so both are released even when the query
			// throws.
			if (c != null) c.close();
			db.close();
		}
    }

    /**
     * True when at least one log_entry row has this unique_id; the id is bound as a parameter
     * rather than spliced into the SQL.
     */
    public boolean existsUniqueId(final String uniqueId)
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
    	try {
    		c = db.query("log_entry", LogbookDatabaseHelper.logEntryColumns, "unique_id = ?", new String[] {String.valueOf(uniqueId)}, null, null, null);
            return c.getCount() > 0;
    	} finally {
			if (c != null) c.close();
			db.close();
		}
    }

    /**
     * Updates the jump and marks it as modified.
     */
    public void update(final LogEntry2 jumpToBeSaved)
    {
    	// This default path stamps lastModified with the current time before saving.
    	update(jumpToBeSaved, true);
    }

    public void update(final LogEntry2 jumpToBeSaved, final boolean markJumpUpdated)
    {
    	// With markJumpUpdated false, the stored last_modified_utc is written back unchanged.
    	if (markJumpUpdated) jumpToBeSaved.setLastModified(new Date(System.currentTimeMillis()));
    	// Values are built before the database opens, so a jump with a null altitude unit throws
    	// in jumpValues without touching the database.
    	final ContentValues values = jumpValues(jumpToBeSaved);

    	// Now save everything
    	final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	// The row update and the replacement of rigs and images share one transaction;
    	// endTransaction rolls all of it back unless setTransactionSuccessful ran.
    	db.beginTransaction();
    	try {
    		// 1. Jump
			db.update("log_entry", values, "_id = " + jumpToBeSaved.getId(), null);	    		
			
			// 2. Rig 
			deleteRigs(jumpToBeSaved.getId(), db);
			// Rigs are replaced wholesale: the old link rows go first, so a rig dropped from the
			// list disappears and a kept rig is written again as a new link row.
			insertRigs(jumpToBeSaved.getId(), jumpToBeSaved.getRigs(), db);
			
	   		// 3. Images
			deleteImages(jumpToBeSaved.getId(), db);
			// Images are replaced the same way; insertImages may swap an image's filename for one
			// already stored under the same md5.
			insertImages(jumpToBeSaved.getId(), jumpToBeSaved.getImages(), db);

			// End
			db.setTransactionSuccessful();
    	}
    	finally {
    		db.endTransaction();
    		db.close();
    	}
    }
    
    /**
     * Returns the row id from db.insert cast to int; the rig and image rows are linked to that id
     * within the same transaction.
     */
    public int insert(final LogEntry2 jumpToBeSaved)
    {
    	// An existing lastModified is kept, unlike update, which overwrites it by default.
    	if (jumpToBeSaved.getLastModified() == null) {
    		jumpToBeSaved.setLastModified(new Date(System.currentTimeMillis()));
    	}
    	// unique_id is what existsUniqueId and idByUniqueId match on. A
    	// null or empty value is replaced by a random UUID before saving.
    	if (jumpToBeSaved.getUniqueId() == null || jumpToBeSaved.getUniqueId().equals("")) {
    		jumpToBeSaved.setUniqueId(UUID.randomUUID().toString());
    	}
    	// jumpValues reads the unique id just set, so the saved row carries a non-empty one.
    	final ContentValues values = jumpValues(jumpToBeSaved);
    	
    	// now save everything else
    	final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	int newId = 0;
    	db.beginTransaction();
    	// The jump row must be inserted first because the rig and image rows need its new id.
    	try {
    		// 1. Jump
			newId = (int)db.insert("log_entry", null, values);    		

			// 2. Rig
			insertRigs(newId, jumpToBeSaved.getRigs(), db);

			// 3. Images
			insertImages(newId, jumpToBeSaved.getImages(), db);

			// End
			db.setTransactionSuccessful();
    	}
    	finally {
    		db.endTransaction();
    		db.close();
    	}
    	
		return newId;
    }
    
    /**
     * Links each image to its own logEntryId, the shape loadAllImages produces, all in one
     * transaction.
     */
    public void insertImages(final List<PhotoAttachment> images)
    {
    	final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	db.beginTransaction();
    	try {
	   		insertImages(images, db);
			db.setTransactionSuccessful();
    	}
    	finally {
    		db.endTransaction();
    		db.close();
    	}
    }
    
    /**
     * Rig and image rows are removed before the jump row, in one transaction, so none is left
     * pointing at a deleted jump id.
     */
    public void delete(final LogEntry2 jumpToDelete)
    {
    	final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	db.beginTransaction();
    	try {
    		// 1. Rig
    		deleteRigs(jumpToDelete.getId(), db);
    		
    		// 2. Images
    		deleteImages(jumpToDelete.getId(), db);
    		
    		// 3. Jump
			db.delete("log_entry", "_id = " + jumpToDelete.getId(), null);	    		
			db.setTransactionSuccessful();
    	}
    	finally {
    		db.endTransaction();
    		db.close();
    	}
    }
	
    /**
     * True when any row has this number, duplicates included; the int is spliced straight into the
     * where clause.
     */
    public boolean existsJumpNumber(final int jumpNumber)
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
        try {
	        c = db.query("log_entry", LogbookDatabaseHelper.logEntryColumns, "jump_number = " + jumpNumber, null, null, null, null);
	        return (c.getCount() > 0);
		} finally {
			if (c != null) c.close();
			db.close();
		}
    }
    
    /**
     * Type, location and aircraft come out as their unique_id, not their _id; the left outer joins
     * keep jumps whose references are null, which then show null. The database stays open and
     * reaches the caller inside CursorHandle together with the cursor.
     */
    public CursorHandle queryJumpCursor() 
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		final Cursor jumpCursor = db.rawQuery(
				"select log_entry._id, log_entry.jump_number, log_entry.date, log_entry.distance_to_target, log_entry.altitude_unit, log_entry.exit_altitude, log_entry.deployment_altitude, log_entry.freefall_time_seconds, skydive_type.unique_id as skydive_type, location.unique_id as location, aircraft.unique_id as aircraft, log_entry.cutaway, log_entry.notes, log_entry.last_modified_utc, log_entry.last_signature_utc, log_entry.unique_id from log_entry left outer join skydive_type on log_entry.skydive_type = skydive_type._id left outer join location on log_entry.location = location._id left outer join aircraft on log_entry.aircraft = aircraft._id"
				, null);
		return new CursorHandle(db, jumpCursor);
    }

    /**
     * Rows are ordered by log_entry descending, and each image keeps the id of the jump that owns
     * it.
     */
    public List<PhotoAttachment> loadAllImages()
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
    	try {
    		final List<PhotoAttachment> images = new ArrayList<PhotoAttachment>();
    		c = db.query("log_entry_image", LogbookDatabaseHelper.logEntryImageColumns, null, null, null, null, "log_entry DESC");
    		while (c.moveToNext()) {
    			final PhotoAttachment image = new PhotoAttachment();
				image.setLogEntryId(LogbookDatabaseHelper.getInteger(c, "log_entry"));
    			// image_type is stored as the string from getValue in imageValues and read back
    			// through ImageType.fromValue.
    			image.setImageType(ImageType.fromValue(LogbookDatabaseHelper.getString(c, "image_type")));
    			image.setFilename(LogbookDatabaseHelper.getString(c, "filename"));
    			image.setMd5(LogbookDatabaseHelper.getString(c, "md5"));
    			images.add(image);
    		}
    		return images;
    	} finally {
			if (c != null) c.close();
			db.close();
    	}
    }

    /**
     * All image rows in no set order; the database stays open inside the CursorHandle.
     */
    public CursorHandle queryImageCursor()
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		final Cursor imageCursor = db.query("log_entry_image", 
				LogbookDatabaseHelper.logEntryImageColumns, null, null, null, null, null);
		return new CursorHandle(db, imageCursor);
    }

    /**
     * One row per jump-rig link with the rig given by its unique_id; a link whose rig row is
     * missing still appears, with a null rig.
     */
    public CursorHandle queryRigCursor()
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		final Cursor rigCursor = db.rawQuery(
				"select log_entry_rig._id, log_entry_rig.log_entry, rig.unique_id as rig from log_entry_rig left outer join rig on log_entry_rig.rig = rig._id"
					, null);
		return new CursorHandle(db, rigCursor);
    }

    /**
     * All signature rows; the database stays open inside the CursorHandle.
     */
    public CursorHandle querySignatureCursor()
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		final Cursor signatureCursor = db.query("log_entry_signature", 
				LogbookDatabaseHelper.logEntrySignatureColumns, null, null, null, null, null);
		return new CursorHandle(db, signatureCursor);
    }
    
    /**
     * Returns the _id of the first row with this jump number, or 0 when none matches; with
     * duplicate numbers SQLite decides which row comes first.
     */
    public int idByJumpNumber(final int jumpNumber)
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
        try {
	        c = db.query("log_entry", LogbookDatabaseHelper.logEntryColumns, "jump_number = " + jumpNumber, null, null, null, null);
            return c.moveToFirst() && !LogbookDatabaseHelper.isNull(c, "_id") ? LogbookDatabaseHelper.getInteger(c, "_id") : 0;
		} finally {
			if (c != null) c.close();
			db.close();
		}
    }

    /**
     * Same lookup keyed on unique_id, which is bound as a parameter; 0 means no match.
     */
    public int idByUniqueId(final String uniqueId)
    {
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
        try {
	        c = db.query("log_entry", LogbookDatabaseHelper.logEntryColumns, "unique_id = ?", new String[] {String.valueOf(uniqueId)}, null, null, null);
            return c.moveToFirst() && !LogbookDatabaseHelper.isNull(c, "_id") ? LogbookDatabaseHelper.getInteger(c, "_id") : 0;
		} finally {
			if (c != null) c.close();
			db.close();
		}
    }
    
	/**
	 * Returns null when no row has this id. Each reference column is resolved only when non-null,
	 * so a jump without a type, location or aircraft keeps null for it.
	 */
	public LogEntry2 findJump(final int jumpId)
	{		 
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	LogEntry2 jump = null;
    	Cursor c = null;
    	try {
    		final StringBuilder whereClause = new StringBuilder();
    		whereClause.append("_id").append(" = ").append(jumpId);
    		c = db.query("log_entry", LogbookDatabaseHelper.logEntryColumns, whereClause.toString(), 
    				null, null, null, null);
    		if (c.moveToFirst()) {
    			// Jump
    			jump = readJump(c);
    			if (!LogbookDatabaseHelper.isNull(c, "skydive_type")) {
    				final int skydiveTypeId = LogbookDatabaseHelper.getInteger(c, "skydive_type");
    				jump.setSkydiveType(this.skydiveTypeDao.findTypeById(skydiveTypeId));
    			}
    			if (!LogbookDatabaseHelper.isNull(c, "location")) {
    				final int locationId = LogbookDatabaseHelper.getInteger(c, "location");
    				jump.setLocation(this.locationDao.findById(locationId));
    			}
    			if (!LogbookDatabaseHelper.isNull(c, "aircraft")) {
    				final int aircraftId = LogbookDatabaseHelper.getInteger(c, "aircraft");
    				jump.setAircraft(this.aircraftDao.findById(aircraftId));
    			}
    			
    			// Rig and images
    			jump.getRigs().addAll(loadRigs(jump.getId(), db));
    			// Rigs and images are read through the still-open db, which is why these helpers
    			// take it as a parameter, and they run before finally closes it.
    			jump.getImages().addAll(loadImages(jump.getId(), db));
    			
    			// Signature
    			jump.setSignature(this.signatureDao.findSignatureByLogEntry(jumpId));
    		}
    	} finally {
			if (c != null) c.close();
			db.close();
		}
    			
       	return jump;
	}
	
	/**
	 * Reads only the plain columns; the skydive_type, location and aircraft ids are left for
	 * findJump to resolve.
	 */
	private LogEntry2 readJump(final Cursor cursor)
	{
		final LogEntry2 jump = new LogEntry2();
		// jumpValues writes the same fields back to the same columns.
		jump.setId(LogbookDatabaseHelper.getInteger(cursor, "_id"));
		jump.setJumpNumber(LogbookDatabaseHelper.getInteger(cursor, "jump_number"));
		jump.setDate(LogbookDatabaseHelper.getDate(cursor, "date"));
		jump.setDistanceToTarget(LogbookDatabaseHelper.getInteger(cursor, "distance_to_target"));
		// altitude_unit holds the name written by jumpValues and is turned back into a unit by
		// DistanceUnit.parse.
		jump.setAltitudeUnit(DistanceUnit.parse(LogbookDatabaseHelper.getString(cursor, "altitude_unit")));
		jump.setExitAltitude(LogbookDatabaseHelper.getInteger(cursor, "exit_altitude"));
		jump.setDeploymentAltitude(LogbookDatabaseHelper.getInteger(cursor, "deployment_altitude"));
		jump.setFreefallSeconds(LogbookDatabaseHelper.getInteger(cursor, "freefall_time_seconds"));
		jump.setCutaway(LogbookDatabaseHelper.getBoolean(cursor, "cutaway"));
		jump.setNotes(LogbookDatabaseHelper.getString(cursor, "notes"));
		// Timestamps go through getDateTime while date uses getDate, matching formatDateTime and
		// formatDate in jumpValues.
		jump.setLastModified(LogbookDatabaseHelper.getDateTime(cursor, "last_modified_utc"));
		jump.setLastSignature(LogbookDatabaseHelper.getDateTime(cursor, "last_signature_utc"));
		jump.setUniqueId(LogbookDatabaseHelper.getString(cursor, "unique_id"));
		
		return jump;
	}

    /**
     * Removes every rig link of the jump; the owner is found by the log_entry column, not by _id.
     */
    private void deleteRigs(final int logEntryId, final SQLiteDatabase db)
    {
    	db.delete("log_entry_rig", "log_entry = " + logEntryId, null);
    }

    /**
     * Each row is tied to the logEntryId passed in, whatever the image's own logEntryId holds.
     */
    private void insertImages(final int logEntryId, final List<PhotoAttachment> images, final SQLiteDatabase db)
    {
	    for (final PhotoAttachment image : images) {
	        // If any image row already has this md5, its stored filename
	        // replaces this one, and the last matching row wins. Images inserted earlier in the
	        // same loop are also matched.
	        final String filename = findImageFilename(image.getMd5(), db);
	        if (filename != null) {
	        	image.setFilename(filename);
	        }
	    	// The filename is changed on the caller's PhotoAttachment itself, so the caller sees
	    	// the reused name too.
	    	db.insert("log_entry_image", null, imageValues(logEntryId, image));
	    }
    }
    
    /**
     * Each image's logEntryId is used as its log_entry id (see imageValuesOf). This matches
     * loadAllImages, which fills logEntryId from log_entry.
     */
    private void insertImages(final List<PhotoAttachment> images, final SQLiteDatabase db)
    {
	    for (final PhotoAttachment image : images) {
	        // Same md5 lookup as the other overload, so a duplicate image reuses the stored
	        // filename.
	        final String filename = findImageFilename(image.getMd5(), db);
	        if (filename != null) {
	        	image.setFilename(filename);
	        }
	    	db.insert("log_entry_image", null, imageValuesOf(image));
	    }
    }
    
	/**
	 * Writes one link row per list entry in order, so a rig listed twice gets two rows.
	 */
	private void insertRigs(final int logEntryId, final List<Rig> rigs, final SQLiteDatabase db)
	{
	    // Insert rigs
	    for (final Rig rig : rigs) {
	    	final ContentValues rigValues = rigValues(logEntryId, rig);
	    	db.insert("log_entry_rig", null, rigValues);
	    }
	}
    private ContentValues rigValues(final int logEntryId, final Rig rig)
    {
    	final ContentValues rigValues = new ContentValues();
    	rigValues.put("log_entry", logEntryId);
    	// The rig column holds the rig's _id.
    	rigValues.put("rig", rig.getId());
    	return rigValues;
    }
    
	/**
	 * Nullable references and numbers go in as explicit nulls, so an update clears a stored value
	 * instead of keeping it.
	 */
	private ContentValues jumpValues(final LogEntry2 jump)
	{
       	// Save jump
       	final ContentValues values = new ContentValues();
       	values.put("jump_number", jump.getJumpNumber());
       	values.put("date", LogbookDatabaseHelper.formatDate(jump.getDate()));
       	if (jump.getSkydiveType() != null) values.put("skydive_type", jump.getSkydiveType().getId());
       	else values.putNull("skydive_type");
       	if (jump.getLocation() != null) values.put("location", jump.getLocation().getId());
       	else values.putNull("location");
       	if (jump.getAircraft() != null) values.put("aircraft", jump.getAircraft().getId());
       	else values.putNull("aircraft");
       	// There is no null branch here: a null distance is left out, so an update keeps the stored
       	// value and an insert leaves the column to its default.
       	if (jump.getDistanceToTarget() != null) values.put("distance_to_target", jump.getDistanceToTarget());
       	// The altitude unit must not be null here. initJump fills it from
       	// the settings.
       	values.put("altitude_unit", jump.getAltitudeUnit().getName());
       	if (jump.getExitAltitude() != null) values.put("exit_altitude", jump.getExitAltitude());
       	else values.putNull("exit_altitude");
       	if (jump.getDeploymentAltitude() != null) values.put("deployment_altitude", jump.getDeploymentAltitude());
       	else values.putNull("deployment_altitude");
       	if (jump.getFreefallSeconds() != null) values.put("freefall_time_seconds", jump.getFreefallSeconds());
       	else values.putNull("freefall_time_seconds");
       	values.put("cutaway", jump.isCutaway());
       	values.put("notes", jump.getNotes());
       	// insert and update set lastModified before this runs, except update called with
       	// markJumpUpdated false.
       	values.put("last_modified_utc", LogbookDatabaseHelper.formatDateTime(jump.getLastModified()));
       	values.put("unique_id", jump.getUniqueId());
       	if (jump.getLastSignature() != null) values.put("last_signature_utc", LogbookDatabaseHelper.formatDateTime(jump.getLastSignature()));
       	else values.putNull("last_signature_utc");
		return values;
	}
	
	/**
	 * Each link row yields one Rig from rigDao on the same db. Only the cursor is closed here,
	 * because the database belongs to the caller.
	 */
	private List<Rig> loadRigs(final int logEntryId, final SQLiteDatabase db)
	{
		Cursor c = null;
		final List<Rig> rigs = new ArrayList<Rig>();
		try {
			c = db.query("log_entry_rig", LogbookDatabaseHelper.logEntryRigColumns, "log_entry = " + logEntryId, null, null, null, null);
			while (c.moveToNext()) {
				final int rigId = LogbookDatabaseHelper.getInteger(c, "rig");
				rigs.add(this.rigDao.readRigById(rigId, db));
			}
		}
		finally {
			if (c != null) c.close();
		}
		return rigs;
	}

	/**
	 * Unlike loadAllImages, the owner id comes from the argument, which equals each row's
	 * log_entry because of the where clause.
	 */
	private List<PhotoAttachment> loadImages(final int logEntryId, final SQLiteDatabase db)
    {
		Cursor c = null;
		final List<PhotoAttachment> images = new ArrayList<PhotoAttachment>();
		try {
			c = db.query("log_entry_image", LogbookDatabaseHelper.logEntryImageColumns, "log_entry = " + logEntryId, null, null, null, null);
	    	while (c.moveToNext()) {
	    		final PhotoAttachment image = new PhotoAttachment();
	    		// The owning log_entry id, the same value imageValuesOf writes back.
	    		image.setLogEntryId(logEntryId);
				image.setImageType(ImageType.fromValue(LogbookDatabaseHelper.getString(c, "image_type")));
				image.setFilename(LogbookDatabaseHelper.getString(c, "filename"));
				image.setMd5(LogbookDatabaseHelper.getString(c, "md5"));
				images.add(image);
			}
		}
		finally {
			if (c != null) c.close();
		}
		return images;
    }
    
    /**
     * Removes every image row of the jump; nothing here touches the files those rows name.
     */
    private void deleteImages(final int logEntryId, final SQLiteDatabase db)
    {
    	db.delete("log_entry_image", "log_entry = " + logEntryId, null);
    }
    
    /**
     * Returns the filename of the last matching row in cursor order, or null when none matches;
     * rows a.jpg then b.jpg with the same md5 give b.jpg.
     */
    private String findImageFilename(String md5, SQLiteDatabase db) {
    	Cursor c = null;
    	String filename = null;
		try {
			c = db.query("log_entry_image", LogbookDatabaseHelper.logEntryImageColumns, "md5 = ?", new String[] {String.valueOf(md5)}, null, null, null);
			while (c.moveToNext()) {
				filename = LogbookDatabaseHelper.getString(c, "filename");
			}
		} finally {
			if (c != null) c.close();
		}
		return filename;
    }
    
    /**
     * The image's own logEntryId becomes the owning log_entry.
     */
    private ContentValues imageValuesOf(PhotoAttachment image)
    {
    	return imageValues(image.getLogEntryId(), image);
    }
    
    private ContentValues imageValues(int logEntryId, PhotoAttachment image)
    {
    	final ContentValues imageValues = new ContentValues();
		imageValues.put("log_entry", logEntryId);
		// image_type is required, since getValue is called on it directly.
		imageValues.put("image_type", image.getImageType().getValue());
		imageValues.put("md5", image.getMd5());
		imageValues.put("filename", image.getFilename());
        return imageValues;
    }

    /**
     * Lists jumps by number, highest first, with the names of type, location and aircraft and a
     * signature _id that is null when unsigned. The caller closes the cursor and the database
     * stays open. A jump with several signature rows appears once per signature.
     */
    public Cursor queryJumpSummaries()
	{
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		return db.rawQuery(
				"select log_entry._id, log_entry.jump_number, log_entry.date, log_entry.distance_to_target, log_entry.notes, skydive_type.name as skydive_type_name, location.name as location_name, aircraft.name as aircraft_name, log_entry_signature._id as signature_id from log_entry left outer join skydive_type on log_entry.skydive_type = skydive_type._id left outer join location on log_entry.location = location._id left outer join aircraft on log_entry.aircraft = aircraft._id left outer join log_entry_signature on log_entry._id = log_entry_signature.log_entry order by log_entry.jump_number desc"
					, null);
	}
	/**
	 * Gets the next jump (the latest + 1)
	 * 
	 * Does NOT save the jump, and updates only minimal information.
	 * 
	 * @return a new jump, or the next jump (if any exists).
	 */
	public LogEntry2 createNextJump() 
	{
    	final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    	Cursor c = null;
    	
    	// Ends up as the largest stored number, or -1 when there is none.
    	Integer jumpNumber = null;
   		int latestJumpId = -1;
   		try {
	    	try {
	    		c = db.query("log_entry", new String[] {LogbookDatabaseHelper.maxOf("jump_number")+" as jump_number"}, null, null, null, null, null);
	    		jumpNumber = c.moveToFirst() && !LogbookDatabaseHelper.isNull(c, "jump_number")
	    			? LogbookDatabaseHelper.getInteger(c, "jump_number")
	    			: -1;
			} finally {
				 if (c != null) c.close();
			}
			
	   		// Only a positive maximum leads to the id lookup; 0 or -1 leaves latestJumpId at -1,
	   		// so a fresh jump is built.
	   		if (jumpNumber > 0) {
	   			try {
			   		// When several rows share the largest number, the first one returned supplies
			   		// the template.
			   		c = db.query("log_entry", new String[] {"_id"}, 
			   				"jump_number = " + jumpNumber, null, null, null, null);
			   		if (c.moveToFirst() && !LogbookDatabaseHelper.isNull(c, "_id")) {
			   			latestJumpId = LogbookDatabaseHelper.getInteger(c, "_id");
			   		}
		    	} finally {
					 if (c != null) c.close();
				}
	   		}
   		} finally {
   			// Closed before findJump or initJump run, since each of them opens its own database.
   			db.close();
   		}
    	
    	LogEntry2 jump;
       	// Example: latest number 57 stored under _id 80 gives a copy of that jump's details
       	// numbered 58.
       	if (latestJumpId >= 0) {
       		jump = findJump(latestJumpId);
           	// Jump number
       		jump.setJumpNumber(jumpNumber + 1);
           	// New unique ID
       		jump.setUniqueId(UUID.randomUUID().toString());
           	// Current time 
       		jump.setLastModified(new Date(System.currentTimeMillis()));
           	// No signature
       		jump.setSignature(null);
       		// Signature and images are cleared; everything else findJump read, date and notes
       		// included, carries over from the previous jump.
       		jump.setLastSignature(null);
           	// No images
       		jump.getImages().clear();
       	} else {
       		jump = new LogEntry2();
       		// With no stored jump, initJump fills in the defaults and leaves the number at 1.
       		initJump(jump);
       	}
       	return jump;
	}
}
