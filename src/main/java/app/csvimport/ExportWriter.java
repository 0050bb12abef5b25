/*
 * Exports the logbook in one pass into two writers: an XML document with the lookup tables, the
 * settings totals, the signatures and every jump, and a CSV with one row per jump. writeExport
 * first loads all skydive types, locations, aircraft, rigs and signatures and builds id-to-name
 * maps from them. It also reads the jump-to-rig, jump-to-image and jump-to-signature links into
 * maps keyed by the jump's _id. It then walks the jump cursor once, writing each jump's XML
 * log_entry and its CSV row together. The images field is shared state: it is cleared when an
 * export starts and filled while jumps are written, so getImages reflects only the latest
 * writeExport.
 */
package app.csvimport;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.logbook.Canopy;
import app.logbook.Contact;
import app.logbook.ImageType;
import app.logbook.LogEntry;
import app.logbook.LogEntryBackup;
import app.logbook.LogbookDatabaseHelper;
import app.logbook.PhotoAttachment;
import app.logbook.Rig;
import app.logbook.ServiceItem;
import app.logbook.Vendor;
import app.logbook2.AircraftDao;
import app.logbook2.CursorHandle;
import app.logbook2.JumpDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SettingsStore;
import app.logbook2.SignatureDao;
import app.logbook2.SkydiveTypeDao;

/**
 * Writes the whole logbook as the XML that SkydivingLogbookImporter reads (version 2) and the jumps
 * as the CSV that DatabaseImporter reads (a header, then columns 0 to 12). Lookups are written by
 * unique id in the XML and by name in the CSV. Images are referenced by file name; getImages lists
 * the image files the export refers to, once each.
 */
public class ExportWriter {

	/**
	 * Thirteen column names; their order must match the values array written for each jump in
	 * writeExport, or the columns shift.
	 */
	private static final String[] CSV_HEADER = {
		"jump_number", "date", "location", "aircraft", "rigs", "skydive_type", "exit_altitude",
		"deployment_altitude", "altitude_unit", "distance_to_target", "freefall_time", "cutaway", "notes"
	};

	private final Context context;
	private final LogbookFileManager storage;
	/**
	 * Date-only pattern used for reminder dates; no time zone is set on it, so it formats in the
	 * device's default zone.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Timestamp pattern with no zone suffix; the constructor pins it to UTC, matching the
	 * last_modified_utc element names.
	 */
	private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Filled by writeExport with attachments whose file exists in storage, skipping file names
	 * already seen.
	 */
	private final List<PhotoAttachment> images = new ArrayList<>();

	public ExportWriter(Context context, LogbookFileManager storage) {
		this.context = context;
		this.storage = storage;
		// Without this, timestamps would be formatted in the default zone while the element names
		// say UTC.
		this.dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The image files referenced by the last export, each file once, in the order met.
	 */
	public List<PhotoAttachment> getImages() {
		// The live list is returned, so a later writeExport clears and refills the list a caller
		// already holds.
		return images;
	}

	public void writeExport(Writer xml, Writer csv) throws IOException {
		// Clearing first keeps images from a previous export out of this one.
		images.clear();

		// All lookups are loaded before any output, because the CSV rows need their names and the
		// XML sections are written from these same lists.
		List<Canopy> skydiveTypes = new SkydiveTypeDao(context).listAllTypes();
		List<LogEntryBackup> locations = new LocationDao(context).findAll();
		List<LogEntry> aircrafts = new AircraftDao(context).findAll();
		// queryRigs(true, false): every rig, with its components and reminders
		List<Rig> rigs = new RigRepository(context).listAllRigs();
		List<Vendor> signatures = new SignatureDao(context).listSignatures();

		// Id-to-name maps let each CSV row show names where the XML writes ids; if two entries
		// share a unique id, the last one put wins.
		Map<String, String> skydiveTypeNames = new HashMap<>();
		for(Canopy type : skydiveTypes) {
			skydiveTypeNames.put(type.getUniqueId(), type.getName());
		}
		Map<String, String> locationNames = new HashMap<>();
		for(LogEntryBackup location : locations) {
			locationNames.put(location.getUniqueId(), location.getName());
		}
		Map<String, String> aircraftNames = new HashMap<>();
		for(LogEntry aircraft : aircrafts) {
			aircraftNames.put(aircraft.getUniqueId(), aircraft.getName());
		}
		Map<String, String> rigNames = new HashMap<>();
		for(Rig rig : rigs) {
			rigNames.put(rig.getUniqueId(), rig.getName());
		}

		JumpDao jumpDao = new JumpDao(context);
		// The link tables are read completely before the jump cursor opens, so the jump loop only
		// does map lookups; a jump with no link row is absent from that map.
		Map<Integer, List<String>> jumpRigs = readJumpRigs(jumpDao);
		Map<Integer, List<PhotoAttachment>> jumpImages = readJumpImages(jumpDao);
		Map<Integer, String> jumpSignatures = readJumpSignatures(jumpDao);

		XmlSerializer out = Xml.newSerializer();
		out.setOutput(xml);
		// Standalone is declared true, and the root element carries version 2.
		out.startDocument("UTF-8", true);
		out.startTag(null, "skydiving_logbook");
		out.attribute(null, "version", "2");

		SettingsStore settings = new SettingsStore(context);
		out.startTag(null, "logbook_history");
		// Settings values, written as plain decimal text under logbook_history.
		element(out, "freefall_time", String.valueOf(settings.getFreefallTime()));
		element(out, "cutaways", String.valueOf(settings.getCutaways()));
		out.endTag(null, "logbook_history");

		out.startTag(null, "skydive_types");
		for(Canopy type : skydiveTypes) {
			out.startTag(null, "skydive_type");
			element(out, "id", type.getUniqueId());
			element(out, "name", type.getName());
			element(out, "active", String.valueOf(type.isActive()));
			element(out, "default", String.valueOf(type.isDefault()));
			element(out, "notes", type.getNotes());
			// A null profile gives an empty element rather than calling name() on null.
			element(out, "freefall_profile", type.getFreefallProfile() == null ? null : type.getFreefallProfile().name());
			// A null last-modified date also gives an empty element, through formatDateTime.
			element(out, "last_modified_utc", formatDateTime(type.getLastModified()));
			element(out, "previous_jump_count", String.valueOf(type.getPreviousJumpCount()));
			out.endTag(null, "skydive_type");
		}
		out.endTag(null, "skydive_types");

		out.startTag(null, "locations");
		for(LogEntryBackup location : locations) {
			out.startTag(null, "location");
			element(out, "id", location.getUniqueId());
			element(out, "name", location.getName());
			element(out, "active", String.valueOf(location.isActive()));
			element(out, "home", String.valueOf(location.isHome()));
			element(out, "notes", location.getNotes());
			element(out, "last_modified_utc", formatDateTime(location.getLastModified()));
			element(out, "previous_jump_count", String.valueOf(location.getPreviousJumpCount()));
			out.endTag(null, "location");
		}
		out.endTag(null, "locations");

		out.startTag(null, "aircrafts");
		for(LogEntry aircraft : aircrafts) {
			out.startTag(null, "aircraft");
			element(out, "id", aircraft.getUniqueId());
			element(out, "name", aircraft.getName());
			element(out, "active", String.valueOf(aircraft.isActive()));
			element(out, "default", String.valueOf(aircraft.isDefault()));
			element(out, "notes", aircraft.getNotes());
			element(out, "last_modified_utc", formatDateTime(aircraft.getLastModified()));
			element(out, "previous_jump_count", String.valueOf(aircraft.getPreviousJumpCount()));
			out.endTag(null, "aircraft");
		}
		out.endTag(null, "aircrafts");

		// The rig's own fields come before its components and reminders, because the importer
		// takes the first element of each name inside the rig.
		out.startTag(null, "rigs");
		for(Rig rig : rigs) {
			out.startTag(null, "rig");
			element(out, "id", rig.getUniqueId());
			element(out, "name", rig.getName());
			element(out, "active", String.valueOf(rig.isActive()));
			element(out, "primary", String.valueOf(rig.isPrimary()));
			element(out, "archived", String.valueOf(rig.isArchived()));
			element(out, "notes", rig.getNotes());
			element(out, "last_modified_utc", formatDateTime(rig.getLastModified()));
			element(out, "previous_jump_count", String.valueOf(rig.getPreviousJumpCount()));
			out.startTag(null, "components");
			// Components and service items come back untyped and are cast one by one; each list is
			// written in the order it is returned.
			for(Object item : rig.getComponents()) {
				Contact component = (Contact) item;
				out.startTag(null, "component");
				element(out, "name", component.getName());
				element(out, "serial_number", component.getSerialNumber());
				element(out, "notes", component.getNotes());
				out.endTag(null, "component");
			}
			out.endTag(null, "components");
			out.startTag(null, "reminders");
			for(Object item : rig.getServiceItems()) {
				ServiceItem reminder = (ServiceItem) item;
				out.startTag(null, "reminder");
				element(out, "name", reminder.getName());
				element(out, "interval", String.valueOf(reminder.getIntervalCount()));
				// The unit is written by its enum constant name.
				element(out, "interval_unit", reminder.getIntervalUnit().name());
				// The reminder's start date is written as last_completed_date, date only, without
				// a time.
				element(out, "last_completed_date", formatDate(reminder.getStartDate()));
				out.endTag(null, "reminder");
			}
			out.endTag(null, "reminders");
			out.endTag(null, "rig");
		}
		out.endTag(null, "rigs");

		out.startTag(null, "signatures");
		for(Vendor signature : signatures) {
			// The signature image is read from image storage by its file name before the element
			// is opened.
			byte[] bytes = storage.readFileBytes(storage.imageFile(signature.getFilename()));
			out.startTag(null, "signature");
			element(out, "id", String.valueOf(signature.getId()));
			element(out, "license", signature.getLicense());
			// Missing bytes give an empty image element; Base64.DEFAULT wraps lines, so the
			// encoded text contains newlines.
			element(out, "image", bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT));
			out.endTag(null, "signature");
		}
		out.endTag(null, "signatures");

		// The CSV header is written before any jump, even when there are no jumps.
		CsvWriter csvWriter = new CsvWriter(csv);
		csvWriter.writeRecord(CSV_HEADER);

		// File names already met across all jumps, so images gets each file once even when several
		// jumps share it.
		Set<String> imageNames = new HashSet<>();
		out.startTag(null, "log_entries");
		// The cursor is closed in finally, so an IOException from either writer still releases it.
		CursorHandle jumps = jumpDao.queryJumpCursor();
		try {
			Cursor c = jumps.getCursor();
			while(c.moveToNext()) {
				// _id keys the link maps; unique_id is what the XML writes as the jump id.
				int id = LogbookDatabaseHelper.getInteger(c, "_id");
				Integer jumpNumber = LogbookDatabaseHelper.getInteger(c, "jump_number");
				String date = LogbookDatabaseHelper.getString(c, "date");
				Integer distanceToTarget = LogbookDatabaseHelper.getInteger(c, "distance_to_target");
				String altitudeUnit = LogbookDatabaseHelper.getString(c, "altitude_unit");
				Integer exitAltitude = LogbookDatabaseHelper.getInteger(c, "exit_altitude");
				Integer deploymentAltitude = LogbookDatabaseHelper.getInteger(c, "deployment_altitude");
				Integer freefallTime = LogbookDatabaseHelper.getInteger(c, "freefall_time_seconds");
				String skydiveTypeId = LogbookDatabaseHelper.getString(c, "skydive_type");
				String locationId = LogbookDatabaseHelper.getString(c, "location");
				String aircraftId = LogbookDatabaseHelper.getString(c, "aircraft");
				// A null cutaway column reads as false.
				boolean cutaway = Boolean.TRUE.equals(LogbookDatabaseHelper.getBoolean(c, "cutaway"));
				String notes = LogbookDatabaseHelper.getString(c, "notes");
				// A jump with no rig rows gets an empty list, which gives an empty rigs element
				// and an empty CSV rigs field.
				List<String> rigIds = jumpRigs.containsKey(id) ? jumpRigs.get(id) : new ArrayList<String>();

				out.startTag(null, "log_entry");
				element(out, "id", LogbookDatabaseHelper.getString(c, "unique_id"));
				// Integers use the CSV formatter in the XML too, so both outputs show the same
				// text for a value.
				element(out, "jump_number", CsvWriter.formatInteger(jumpNumber));
				element(out, "date", date);
				element(out, "skydive_type_id", skydiveTypeId);
				element(out, "location_id", locationId);
				element(out, "aircraft_id", aircraftId);
				element(out, "altitude_unit", altitudeUnit);
				element(out, "cutaway", String.valueOf(cutaway));
				element(out, "exit_altitude", CsvWriter.formatInteger(exitAltitude));
				element(out, "deployment_altitude", CsvWriter.formatInteger(deploymentAltitude));
				element(out, "freefall_time", CsvWriter.formatInteger(freefallTime));
				element(out, "distance_to_target", CsvWriter.formatInteger(distanceToTarget));
				element(out, "notes", notes);
				element(out, "last_modified_utc", formatDateTime(LogbookDatabaseHelper.getDateTime(c, "last_modified_utc")));
				// Unlike the other fields, last_signature_utc is left out entirely when the column
				// is null.
				if(!LogbookDatabaseHelper.isNull(c, "last_signature_utc")) {
					element(out, "last_signature_utc", formatDateTime(LogbookDatabaseHelper.getDateTime(c, "last_signature_utc")));
				}
				// A jump without a signature row gives null here, and so an empty signature_id
				// element.
				element(out, "signature_id", jumpSignatures.get(id));
				out.startTag(null, "rigs");
				for(String rigId : rigIds) {
					element(out, "rig_id", rigId);
				}
				out.endTag(null, "rigs");
				out.startTag(null, "images");
				if(jumpImages.containsKey(id)) {
					for(PhotoAttachment image : jumpImages.get(id)) {
						out.startTag(null, "image");
						element(out, "image_md5", image.getMd5());
						element(out, "image_file", image.getFilename());
						element(out, "image_type", image.getImageType().getValue());
						out.endTag(null, "image");
						// add runs first, so a name is marked as seen even when its file is
						// missing and is not checked again; the XML still lists every image row.
						if(imageNames.add(image.getFilename()) && storage.imageFile(image.getFilename()).exists()) {
							images.add(image);
						}
					}
				}
				out.endTag(null, "images");
				out.endTag(null, "log_entry");

				// Rig ids without a known name are skipped: ids a (Main) and b (unknown) give
				// "Main", and ids a and c (Spare) give "Main, Spare".
				StringBuilder rigList = new StringBuilder();
				for(String rigId : rigIds) {
					if(rigNames.get(rigId) == null) continue;
					if(rigList.length() > 0) rigList.append(", ");
					rigList.append(rigNames.get(rigId));
				}
				// Text fields go through quoteField and numbers through formatInteger, in
				// CSV_HEADER order; each lookup id becomes its name, which is null for an id
				// missing from its map.
				csvWriter.writeRecord(new String[] {
					CsvWriter.formatInteger(jumpNumber),
					CsvWriter.quoteField(date),
					CsvWriter.quoteField(locationNames.get(locationId)),
					CsvWriter.quoteField(aircraftNames.get(aircraftId)),
					CsvWriter.quoteField(rigList.toString()),
					CsvWriter.quoteField(skydiveTypeNames.get(skydiveTypeId)),
					CsvWriter.formatInteger(exitAltitude),
					CsvWriter.formatInteger(deploymentAltitude),
					CsvWriter.quoteField(altitudeUnit),
					CsvWriter.formatInteger(distanceToTarget),
					CsvWriter.formatInteger(freefallTime),
					CsvWriter.chooseString(cutaway, "true", "false"),
					CsvWriter.quoteField(notes)
				});
			}
		} finally {
			// Closing the handle releases the jump cursor even when writing fails partway.
			jumps.close();
		}
		out.endTag(null, "log_entries");

		out.endTag(null, "skydiving_logbook");
		// The document is ended before flushing; neither writer is closed, so closing stays with
		// the caller.
		out.endDocument();
		xml.flush();
		csv.flush();
	}

	/**
	 * Rig unique ids per log_entry id.
	 */
	private Map<Integer, List<String>> readJumpRigs(JumpDao jumpDao) {
		Map<Integer, List<String>> result = new HashMap<>();
		CursorHandle handle = jumpDao.queryRigCursor();
		try {
			Cursor c = handle.getCursor();
			while(c.moveToNext()) {
				String rigUniqueId = LogbookDatabaseHelper.getString(c, "rig");
				// Link rows without a rig are dropped, so such a jump may have no entry at all.
				if(rigUniqueId == null) continue;
				int jumpId = LogbookDatabaseHelper.getInteger(c, "log_entry");
				// Each jump's rig ids keep the cursor's row order.
				if(!result.containsKey(jumpId)) result.put(jumpId, new ArrayList<String>());
				result.get(jumpId).add(rigUniqueId);
			}
		} finally {
			handle.close();
		}
		return result;
	}

	/**
	 * Image rows per log_entry id.
	 */
	private Map<Integer, List<PhotoAttachment>> readJumpImages(JumpDao jumpDao) {
		Map<Integer, List<PhotoAttachment>> result = new HashMap<>();
		CursorHandle handle = jumpDao.queryImageCursor();
		try {
			Cursor c = handle.getCursor();
			while(c.moveToNext()) {
				PhotoAttachment image = new PhotoAttachment();
				image.setLogEntryId(LogbookDatabaseHelper.getInteger(c, "log_entry"));
				// The stored type string is mapped through ImageType.fromValue, and the XML writes
				// it back with getValue.
				image.setImageType(ImageType.fromValue(LogbookDatabaseHelper.getString(c, "image_type")));
				image.setFilename(LogbookDatabaseHelper.getString(c, "filename"));
				image.setMd5(LogbookDatabaseHelper.getString(c, "md5"));
				// Rows are grouped per jump, keeping the cursor order within each group.
				if(!result.containsKey(image.getLogEntryId())) result.put(image.getLogEntryId(), new ArrayList<PhotoAttachment>());
				result.get(image.getLogEntryId()).add(image);
			}
		} finally {
			handle.close();
		}
		return result;
	}

	/**
	 * Signature _id (the id written in the signatures section) per log_entry id.
	 */
	private Map<Integer, String> readJumpSignatures(JumpDao jumpDao) {
		Map<Integer, String> result = new HashMap<>();
		CursorHandle handle = jumpDao.querySignatureCursor();
		try {
			Cursor c = handle.getCursor();
			while(c.moveToNext()) {
				// A later row for the same jump replaces an earlier one, so at most one signature
				// id is kept per jump.
				result.put(LogbookDatabaseHelper.getInteger(c, "log_entry"), LogbookDatabaseHelper.getString(c, "signature"));
			}
		} finally {
			handle.close();
		}
		return result;
	}

	private String formatDate(Date date) {
		// Null stays null, which element turns into an empty element.
		return date == null ? null : dateFormat.format(date);
	}

	private String formatDateTime(Date date) {
		return date == null ? null : dateTimeFormat.format(date);
	}

	/**
	 * A null text gives an empty element, which the importer reads as its default.
	 */
	private static void element(XmlSerializer out, String name, String text) throws IOException {
		out.startTag(null, name);
		// Null text writes no text node, giving <name/>; an empty string also gives an empty
		// element.
		if(text != null) {
			out.text(text);
		}
		out.endTag(null, name);
	}
}
