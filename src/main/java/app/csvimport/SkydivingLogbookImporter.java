/*
 * Imports an XML logbook export into the app's local stores. importFile parses the file, rejects a
 * root whose version attribute is below 2, and then imports statistics, skydive types, locations,
 * aircraft, rigs and finally log entries with their signatures. The order matters because log
 * entries resolve their references through the maps that the earlier steps fill, keyed by each
 * record's id text. Skydive types, locations, aircraft, rigs and log entries are each matched
 * first by unique id and then by name or jump number. A record is inserted when no match exists
 * and is updated only when its last_modified_utc is later than the stored value. Diagrams and
 * images go to a caller-supplied callback, and any failure is logged and rethrown as an
 * IOException.
 */
package app.csvimport;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.logbook.Canopy;
import app.logbook.Contact;
import app.logbook.DistanceUnit;
import app.logbook.FreefallProfile;
import app.logbook.ImageType;
import app.logbook.IntervalUnit;
import app.logbook.LogEntry;
import app.logbook.LogEntry2;
import app.logbook.LogEntryBackup;
import app.logbook.Rig;
import app.logbook.ServiceItem;
import app.logbook.Vendor;
import app.logbook2.AircraftDao;
import app.logbook2.JumpDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SettingsStore;
import app.logbook2.SignatureDao;
import app.logbook2.SkydiveTypeDao;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The four lookup maps are final fields that are never cleared, so calling importFile twice on one
 * instance keeps the first import's entries, and a later file can resolve ids against them.
 */
public class SkydivingLogbookImporter
{
    private final Context context;
    /**
     * Stays null until importFile assigns it, and importLogEntries needs it to write signature
     * images, so the log-entry import must run through importFile.
     */
    private LogbookFileManager storage;
    /**
     * Used for plain dates such as a jump date or a service start date, parsed in the device's
     * default time zone because only the time-stamp format is switched to UTC.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The quoted T is a literal separator, and the pattern has no zone field, so importFile sets
     * this format to UTC before any parsing so that stored modification and signature times are
     * read as UTC.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * None means a matching record exists but the file's copy is not newer, so nothing is written,
     * although the record is still registered in its lookup map.
     */
    private enum SyncAction { None, New, Update }

    /**
     * Each map is keyed by the export's id text and holds the stored or newly built object.
     * Records without an id all share the key "", so the last such record wins, and a log entry
     * whose reference is missing or unknown gets null from get.
     */
    private final Map skydiveTypes = new HashMap();
    private final Map locations = new HashMap();
    private final Map aircrafts = new HashMap();
    private final Map rigs = new HashMap();

    public SkydivingLogbookImporter(Context context)
    {
        this.context = context;
    }


    /**
     * Each aircraft record is matched by unique id, then by name. For example, a record whose name
     * exists but whose timestamp is older than or equal to the stored one is left as it is, and a
     * newer timestamp triggers an update of the found object.
     */
    private void importAircrafts(Element root)
    {
        AircraftDao dao = new AircraftDao(context);

        SyncAction action;
        LogEntry aircraft;

        NodeList records = root.getElementsByTagName("aircraft");
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            String uniqueId = getTextValue(record, "id");
            String name = getTextValue(record, "name");
            Date mod = getDateTimeValue(record, "last_modified_utc");

            action = SyncAction.None;

            // getTextValue returns "" when the id element is absent, so the length check skips the
            // id lookup and falls through to matching by name.
            if(uniqueId.length() > 0 && dao.exists("unique_id",uniqueId))
            {
                aircraft = dao.findByUniqueId(uniqueId);

                // A missing or unparseable timestamp arrives as the epoch, which is never later
                // than a stored value set after the epoch, so such a record never overwrites an
                // existing one.
                if(mod.compareTo(aircraft.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }
            else if(!dao.exists("name",name))
            {
                action = SyncAction.New;
                aircraft = new LogEntry();
                aircraft.setName(name);
            }
            else
            {
                aircraft = dao.findByName(name);

                if(mod.compareTo(aircraft.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }

            if(action != SyncAction.None)
            {
                aircraft.setName(name);
                aircraft.setActive(getBooleanValue(record, "active", false));
                aircraft.setDefault(getBooleanValue(record, "default", false));
                aircraft.setNotes(getTextValue(record, "notes"));

                // The epoch stands for "no timestamp here", and it is replaced with the current
                // time so that the stored record carries a real modification time.
                if(mod.equals(new Date(0)))
                {
                    mod = new Date(System.currentTimeMillis());
                }

                aircraft.setLastModified(mod);

                // Even a record matched by name takes the file's id, so the next import of the
                // same file matches it by id.
                aircraft.setUniqueId(uniqueId);
                aircraft.setPreviousJumpCount(getIntValue(record, "previous_jump_count", 0));

                if(action == SyncAction.New)
                {
                    dao.insert(aircraft);
                }
                else if(action == SyncAction.Update)
                {
                    dao.update(aircraft, false);
                }
            }

            // Runs for every action, including None, so that log entries can reference aircraft
            // that were not changed by this import.
            aircrafts.put(uniqueId, aircraft);
        }
    }

    /**
     * Uses the same id-then-name matching and newer-timestamp rule as importAircrafts, and sets
     * the home flag in place of the default flag.
     */
    private void importLocations(Element root)
    {
        LocationDao dao = new LocationDao(context);

        SyncAction action;
        LogEntryBackup location;

        NodeList records = root.getElementsByTagName("location");
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            String uniqueId = getTextValue(record, "id");
            String name = getTextValue(record, "name");
            Date mod = getDateTimeValue(record, "last_modified_utc");

            action = SyncAction.None;

            // An empty id skips the id lookup, so the record is matched by name.
            if(uniqueId.length() > 0 && dao.exists("unique_id",uniqueId))
            {
                location = dao.findByUniqueId(uniqueId);

                if(mod.compareTo(location.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }
            else if(!dao.exists("name",name))
            {
                action = SyncAction.New;
                location = new LogEntryBackup();
                location.setName(name);
            }
            else
            {
                location = dao.findByName(name);

                if(mod.compareTo(location.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }

            if(action != SyncAction.None)
            {
                location.setName(name);
                location.setActive(getBooleanValue(record, "active", false));
                location.setHome(getBooleanValue(record, "home", false));
                location.setNotes(getTextValue(record, "notes"));

                // The epoch is replaced with the current time, as for aircraft.
                if(mod.equals(new Date(0)))
                {
                    mod = new Date(System.currentTimeMillis());
                }

                location.setLastModified(mod);

                location.setUniqueId(uniqueId);
                location.setPreviousJumpCount(getIntValue(record, "previous_jump_count", 0));

                if(action == SyncAction.New)
                {
                    dao.insert(location);
                }
                else if(action == SyncAction.Update)
                {
                    dao.update(location, false);
                }
            }

            // Registered even when the record is unchanged, so that log-entry location ids still
            // resolve.
            locations.put(uniqueId, location);
        }

    }

    /**
     * Runs in three phases: first it builds every signature and writes its image, then it inserts
     * or updates entries while it collects the row ids signed by each signature, and finally it
     * saves each signature that gained at least one entry.
     */
    private void importLogEntries(Element logs, Element signs, LogEntryCallback callback, ProgressBar progressBar)
    {
        Map signatures = new HashMap();
        Map<String, List> entries = new HashMap();

        NodeList sigs = signs.getElementsByTagName("signature");
        for (int i = 0; i < sigs.getLength(); i++) {
            Element record = (Element) sigs.item(i);
            String uniqueId = getTextValue(record, "id");
            // Each signature gets an empty list in entries under the same id, so the later get on
            // entries never returns null for a known signature id.
            Vendor signature = new Vendor();

            String license = getTextValue(record, "license");
            if(license == null)
            {
                license = "";
            }
            signature.setLicense(license);

            // extract signature image to file
            File file = storage.saveImageBytes(getBase64Bytes(record, "image"));

            // The md5 field is the saved file's name with ".jpg" removed, so a file named abc.jpg
            // gives abc.
            signature.setFilename (file.getName());
            signature.setMd5(file.getName().replace(".jpg",""));

            signatures.put(uniqueId, signature);
            entries.put(uniqueId, new ArrayList());
        }

        SyncAction action;
        // Declared outside the loop, and every branch assigns it before use, so the signature step
        // below always sees the current record's entry.
        LogEntry2 logEntry = null;
        JumpDao dao = new JumpDao(context);

        NodeList records = logs.getElementsByTagName("log_entry");
        for (int i = 0; i < records.getLength(); i++) {
            // Progress is the index as a percentage of the record count. For example, 20 records
            // give 0, 5, ..., 95, and the bar never reaches 100 inside this loop.
            progressBar.setProgress((int)((i *100.0)/ records.getLength()));

            Element record = (Element) records.item(i);
            int rowid = 0;
            String uid = getTextValue(record, "id");
            // A missing jump number becomes -1, which is then used both for matching and as the
            // stored value.
            int jump_number = getIntValue(record, "jump_number", -1);
            Date mod = getDateTimeValue(record, "last_modified_utc");

            action = SyncAction.None;

            // Matching by id comes first, and only an absent or unknown id falls back to the jump
            // number. An existing entry with the same number is then treated as the same jump.
            if (!uid.equals("") && dao.existsUniqueId(uid))
            {
                rowid = dao.idByUniqueId(uid);
                logEntry = dao.findJump(rowid);

                if(mod.compareTo(logEntry.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }
            else if(!dao.existsJumpNumber(jump_number))
            {
                action = SyncAction.New;
                logEntry = new LogEntry2();
            }
            else
            {
                rowid = dao.idByJumpNumber(jump_number);
                logEntry = dao.findJump(rowid);

                if(mod.compareTo(logEntry.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }

            if(action != SyncAction.None)
            {
                // Type, aircraft and location are resolved through the maps filled by the earlier
                // imports, so those imports must run first, and an unresolved id stores null.
                logEntry.setJumpNumber(jump_number);
                logEntry.setDate(getDateValue(record, "date"));
                logEntry.setSkydiveType((Canopy)skydiveTypes.get(getTextValue(record, "skydive_type_id")));
                logEntry.setAircraft((LogEntry)aircrafts.get(getTextValue(record, "aircraft_id")));
                logEntry.setLocation((LogEntryBackup)locations.get(getTextValue(record, "location_id")));
                logEntry.setAltitudeUnit(DistanceUnit.parse(getTextValue(record, "altitude_unit")));
                logEntry.setCutaway(getBooleanValue(record, "cutaway", false));
                logEntry.setDeploymentAltitude(getIntValue(record, "deployment_altitude", 0));
                logEntry.setExitAltitude(getIntValue(record, "exit_altitude", 0));
                logEntry.setFreefallSeconds(getIntValue(record, "freefall_time", 0));
                logEntry.setDistanceToTarget(getIntValue(record, "distance_to_target", 0));
                logEntry.setNotes(getTextValue(record, "notes"));

                // A missing modification time becomes the current time, as for the other record
                // types.
                if(mod.equals(new Date(0)))
                {
                    mod = new Date(System.currentTimeMillis());
                }

                logEntry.setLastModified(mod);

                logEntry.setUniqueId(uid);
                // Replaces the entry's rig list with the rigs named in this record, and the rigs
                // map must already hold them.
                linkRigsToEntry(logEntry,record);
                // flush attached images
                logEntry.getImages().clear();

                if(action == SyncAction.New)
                {
                    // The new row id is set on the entry and also kept in rowid so that images and
                    // signatures are linked to the inserted row.
                    rowid = dao.insert(logEntry);
                    logEntry.setId(rowid);
                }
                else if(action == SyncAction.Update)
                {
                    dao.update(logEntry,false);
                }

                // Only entries that were added or updated have their images reported, and rowid is
                // the matched or newly inserted row.
                importDiagramsAndImages(rowid, record, callback);
            }

            // The signature is checked even when the action is None, so a newer signature on an
            // otherwise unchanged entry is still recorded.
            Date signed = getDateTimeValue(record, "last_signature_utc");

            // A missing or unreadable time comes back as the epoch and means the entry is unsigned.
            if(signed != null && !signed.equals(new Date(0))) {

                // The entry is updated only when the file's signature time is later than the
                // stored one or none is stored. In that case the entry is saved a second time,
                // after any update above.
                if(logEntry.getLastSignature() == null ||
                        signed.compareTo(logEntry.getLastSignature()) > 0)
                {
                    logEntry.setLastSignature(signed);
                    dao.update(logEntry,false);

                    String signatureId = getTextValue(record, "signature_id");

                    // An empty or unknown signature id links nothing, and the entry keeps its new
                    // signature time without an attached signature.
                    if(signatureId != null && signatures.containsKey(signatureId))
                    {
                        entries.get(signatureId).add(rowid);
                    }
                }
            }
        }

        // now save signatures
        SignatureDao sigDao = new SignatureDao(context);

        // Signatures that no entry references are not saved, but their image files were already
        // written in the first loop.
        for (Object key : signatures.keySet())
        {
            if(entries.get(key.toString()).size() > 0)
            {
                sigDao.saveSignature((Vendor) signatures.get(key), entries.get(key.toString()));
            }
        }
    }

    /**
     * Uses the same id-then-name matching and newer-timestamp rule as the other record types. On
     * update, the existing components and service reminders are cleared and rebuilt from the file,
     * and a new rig simply starts with the file's lists.
     */
    private void importRigs(Element root)
    {
        RigRepository repository = new RigRepository(context);
        SyncAction action;
        Rig rig;

        NodeList records = root.getElementsByTagName("rig");
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            String uniqueId = getTextValue(record, "id");
            String name = getTextValue(record, "name");
            Date mod = getDateTimeValue(record, "last_modified_utc");

            action = SyncAction.None;

            if(uniqueId.length() > 0 && repository.rigExists("unique_id", uniqueId))
            {
                rig = repository.findRigByUniqueId(uniqueId);

                if(mod.compareTo(rig.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }
            else if(!repository.rigExists("name",name))
            {
                action = SyncAction.New;
                rig = new Rig();
                rig.setName(name);
            }
            else
            {
                rig = repository.findRigByName(name);

                if(mod.compareTo(rig.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }

            if(action != SyncAction.None)
            {
                rig.setName(name);
                rig.setActive(getBooleanValue(record, "active", false));
                rig.setPrimary(getBooleanValue(record, "primary", false));
                rig.setArchived(getBooleanValue(record, "archived", false));
                rig.setNotes(getTextValue(record, "notes"));

                if(mod.equals(new Date(0)))
                {
                    mod = new Date(System.currentTimeMillis());
                }

                rig.setLastModified(mod);

                rig.setUniqueId(uniqueId);
                rig.setPreviousJumpCount(getIntValue(record, "previous_jump_count", 0));

                if(action == SyncAction.Update) {
                    rig.getComponents().clear();
                }

                // Each rig record needs a direct components child. getChildElement returns null
                // without one, the call then throws, and importFile turns that into an IOException
                // for the whole import.
                NodeList components = getChildElement(record,"components").getElementsByTagName("component");

                for (int j = 0; j < components.getLength(); j++) {
                    Element component = (Element)components.item(j);
                    Contact equipment = new Contact();

                    equipment.setName(getTextValue(component, "name"));
                    equipment.setSerialNumber(getTextValue(component, "serial_number"));
                    equipment.setNotes(getTextValue(component, "notes"));
                    rig.getComponents().add(equipment);
                }

                if(action == SyncAction.Update) {
                    rig.getServiceItems().clear();
                }

                // Reminders follow the same rule, so a direct reminders child is required.
                NodeList reminders = getChildElement(record,"reminders").getElementsByTagName("reminder");

                for (int j = 0; j < reminders.getLength(); j++) {
                    Element reminder = (Element)reminders.item(j);
                    ServiceItem service = new ServiceItem();

                    service.setName(getTextValue(reminder, "name"));
                    service.setIntervalCount(getIntValue(reminder, "interval", 0));
                    service.setIntervalUnit(IntervalUnit.valueOf(getTextValue(reminder, "interval_unit")));
                    // A missing or unparseable date gives null through getDateValue.
                    service.setStartDate(getDateValue(reminder, "last_completed_date"));
                    rig.getServiceItems().add(service);
                }

                if(action == SyncAction.New)
                {
                    repository.addRig(rig);
                }
                else if(action == SyncAction.Update)
                {
                    // The false argument is passed in the same way as the other update calls in
                    // this class.
                    repository.updateRigStamped(rig, false);
                }
            }

            // Registered for every record, so that linkRigsToEntry can find unchanged rigs by id.
            rigs.put(uniqueId, rig);
        }
    }

    /**
     * Uses the same matching and timestamp rule as importAircrafts. The freefall profile is set
     * only when the text is non-empty, so an update with an empty profile keeps the stored one.
     */
    private void importSkydiveTypes(Element root)
    {
        SkydiveTypeDao dao = new SkydiveTypeDao(context);

        SyncAction action;
        Canopy skydiveType;

        NodeList records = root.getElementsByTagName("skydive_type");
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            String uniqueId = getTextValue(record, "id");
            String name = getTextValue(record, "name");
            Date mod = getDateTimeValue(record, "last_modified_utc");

            action = SyncAction.None;

            if(uniqueId.length() > 0 && dao.typeExists("unique_id",uniqueId))
            {
                skydiveType = dao.findTypeByUniqueId(uniqueId);

                if(mod.compareTo(skydiveType.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }
            else if(!dao.typeExists("name",name))
            {
                action = SyncAction.New;
                skydiveType = new Canopy();
                skydiveType.setName(name);
            }
            else
            {
                skydiveType = dao.findTypeByName(name);

                if(mod.compareTo(skydiveType.getLastModified())>0)
                {
                    action = SyncAction.Update;
                }
            }

            if(action != SyncAction.None)
            {
                skydiveType.setName(name);
                skydiveType.setActive(getBooleanValue(record, "active", false));
                skydiveType.setDefault(getBooleanValue(record, "default", false));
                skydiveType.setNotes(getTextValue(record, "notes"));

                if(mod.equals(new Date(0)))
                {
                    mod = new Date(System.currentTimeMillis());
                }

                skydiveType.setLastModified(mod);

                String profile = getTextValue(record, "freefall_profile");

                skydiveType.setUniqueId(uniqueId);
                skydiveType.setPreviousJumpCount(getIntValue(record, "previous_jump_count", 0));

                if(profile != null && profile.length() > 0)
                {
                    skydiveType.setFreefallProfile(FreefallProfile.valueOf(profile));
                }

                if(action == SyncAction.New)
                {
                    dao.addSkydiveType(skydiveType);
                }
                else if(action == SyncAction.Update)
                {
                    dao.updateSkydiveType(skydiveType, false);
                }
            }

            // Stored for every record, so that log entries can resolve their skydive_type_id.
            skydiveTypes.put(uniqueId, skydiveType);
        }
    }

    /**
     * Looks only at direct children and returns the first element with the exact name, or null.
     * This differs from the getElementsByTagName lookups elsewhere, which search all descendants.
     */
    private Element getChildElement(Element parent, String name)
    {
        NodeList nodeList = parent.getChildNodes();

        for(int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);

            if(node instanceof Element && name.equals(node.getNodeName()))
            {
                return (Element)node;
            }
        }

        return null;
    }

    /**
     * Returns an empty array when the element is absent, and it decodes the first matching
     * descendant's text with Android's default Base64 flags.
     */
    private byte[] getBase64Bytes(Element record, String name)
    {
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return new byte[0]; }

        return Base64.decode(nodes.item(0).getTextContent(),Base64.DEFAULT);
    }

    /**
     * The text "1" gives true and any other integer gives false. Text that is not a number falls
     * back to Boolean.valueOf, which gives true only for "true" in any case, so "TRUE" gives true
     * and "yes" or "2" gives false. Empty text or a missing element gives the default.
     */
    private boolean getBooleanValue(Element record, String name, boolean defaultValue)
    {
        boolean value = defaultValue;
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return defaultValue; }

        String string = nodes.item(0).getTextContent();

        if(string == null || string.length() == 0) {
            value = defaultValue;
        }
        else
        {
            try {
                value = Integer.parseInt(string) == 1;
            } catch (Exception nfe) {
                value = Boolean.valueOf(string);
            }
        }

        return value;
    }

    /**
     * Returns the epoch instead of null for a missing or unparseable value, and the callers treat
     * the epoch as "no timestamp".
     */
    private Date getDateTimeValue(Element record, String name)
    {
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return new Date(0); }

        String string = nodes.item(0).getTextContent();

        try {
                return dateTimeFormat.parse(string);
        } catch (ParseException pe) {
            return new Date(0);
        }
    }

    /**
     * Unlike getDateTimeValue, this returns null for a missing or unparseable date, and the value
     * is then stored as it is.
     */
    private Date getDateValue(Element record, String name)
    {
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return null; }

        String string = nodes.item(0).getTextContent();
        try {
            return dateFormat.parse(string);
        } catch (ParseException pe) {
            return null;
        }
    }

    /**
     * DOM getAttribute returns "" for an absent attribute, so the default applies. Non-numeric
     * text throws NumberFormatException, which importFile wraps.
     */
    private Integer getIntAttribute(Element element, String name, Integer defInt)
    {
        String strVal = element.getAttribute(name);

        if(strVal == null || strVal.length() == 0)
        {
            return defInt;
        }
        else
        {
            return Integer.valueOf(strVal);
        }
    }

    /**
     * The first descendant with the name is read, and empty text gives the default. Non-numeric
     * text throws, which aborts the whole import.
     */
    private Integer getIntValue(Element record, String name, Integer defInt)
    {
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return defInt; }

        String strVal = nodes.item(0).getTextContent();

        if(strVal == null || strVal.length() == 0)
        {
            return defInt;
        }
        else
        {
            return Integer.valueOf(strVal);
        }
    }

    /**
     * Returns "" when there is no such descendant, otherwise the text of the first one in document
     * order, which may sit inside a nested child element.
     */
    private String getTextValue(Element record, String name)
    {
        NodeList nodes = record.getElementsByTagName(name);

        if(nodes.getLength() <= 0) { return ""; }

        return nodes.item(0).getTextContent();
    }

    /**
     * A diagram carries its bytes inline, so its md5 is computed here from those bytes. Each
     * listed image carries only its md5, file name and type text. Every image goes to the callback
     * tagged with the entry's row id.
     */
    private void importDiagramsAndImages(int rowId, Element record, LogEntryCallback callback)
    {
        byte[] diagram = getBase64Bytes(record, "diagram");
        LogImage image;

        if((diagram != null) && (diagram.length > 0)) {

            image = new LogImage();

            image.setLogEntryId(rowId);
            image.setData(diagram);
            image.setType(ImageType.Diagram);

            image.setMd5(HashUtil.bytesMd5Hex(diagram));

            callback.onEntry(image);
        }

        Element images = getChildElement(record,"images");

        // An entry without a direct images child stops here, after any diagram has been reported.
        if(images == null) return;

        NodeList listNodes = images.getElementsByTagName("image");

        for (int i = 0; i < listNodes.getLength(); i++) {
            Element listNode = (Element)listNodes.item(i);

            image = new LogImage();
            image.setLogEntryId(rowId);
            image.setMd5(getTextValue(listNode,"image_md5"));
            image.setFileName(getTextValue(listNode,"image_file"));
            image.setType(ImageType.fromValue(getTextValue(listNode,"image_type")));

            callback.onEntry(image);
        }
    }

    /**
     * Clears the entry's rigs and then adds each rig whose id is in the rigs map, silently
     * skipping unknown ids. The record must contain a rigs element, because item(0) returns null
     * without one and the cast result is then dereferenced.
     */
    private void linkRigsToEntry(LogEntry2 logEntry, Element record)
    {
        logEntry.getRigs().clear();

        Element rigs = (Element) record.getElementsByTagName("rigs").item(0);
        NodeList nodes = rigs.getElementsByTagName("rig_id");

        for (int i = 0; i < nodes.getLength(); i++) {
            String id = ((Element)nodes.item(i)).getTextContent();
            Rig rig = (Rig)this.rigs.get(id);

            if(rig != null)
            {
                logEntry.getRigs().add(rig);
            }
        }

    }

    /**
     * Reads two totals from the history element's descendants and overwrites the stored settings,
     * with 0 when an element is missing.
     */
    private void importStatistics(Element root)
    {
        SettingsStore settings = new SettingsStore(context);

        settings.setFreefallTime(getIntValue(root,"freefall_time", 0));
        settings.setCutaways(getIntValue(root,"cutaways", 0));
    }

    public void importFile(File file, LogEntryCallback callback, ProgressBar progressBar) throws IOException
    {
        Document dom;

        try {

            //get the factory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();

            //parse using builder to get DOM representation of the XML file
            dom = db.parse(file);
            // Created before any import step runs, because importLogEntries writes signature
            // images through it.
            storage = new LogbookFileManager(context);
            // Set on every call, before any time-stamp parsing, so that modification and signature
            // times are read as UTC.
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Element root = dom.getDocumentElement();
            // An absent version attribute counts as 0 and is rejected along with version 1.
            int version = getIntAttribute(root, "version", 0);

            if(version < 2)
            {
                throw new IOException("SkydivingLogbook XML version not supported");
            }

            // Each section must be a direct child of the root. A missing section passes null, and
            // the matching import method then throws.
            Element history = getChildElement(root,"logbook_history");
            Element log_entries = getChildElement(root,"log_entries");
            Element signatures = getChildElement(root,"signatures");
            Element skydive_types = getChildElement(root,"skydive_types");
            Element locations = getChildElement(root,"locations");
            Element aircrafts = getChildElement(root,"aircrafts");
            Element rigs = getChildElement(root,"rigs");

            // Types, locations, aircraft and rigs must be imported before log entries, because
            // entries look them up in the maps; the statistics step has no such dependency.
            importStatistics(history);
            importSkydiveTypes(skydive_types);
            importLocations(locations);
            importAircrafts(aircrafts);
            importRigs(rigs);
            importLogEntries(log_entries, signatures, callback, progressBar);
        }catch(Exception ex) {
            Log.e("DatabaseImport", "XML Import Failed", ex);
            throw new IOException("XML Import Failed", ex);
        }
    }
}
