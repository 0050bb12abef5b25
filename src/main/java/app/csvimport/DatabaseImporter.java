/*
 * Imports jump log entries from a CSV document. importCsv skips the header and reads every record
 * into memory. If any row has fewer than 12 fields, it rejects the whole file before anything is
 * written. Otherwise importRows upserts each row by jump number. The location, aircraft, skydive
 * type and rig names in a row are resolved through per-instance caches, which look each name up or
 * insert it once. Expected columns are: 0 jump number, 1 date, 2 location, 3 aircraft, 4 rigs, 5
 * type, 6 exit altitude, 7 deployment altitude, 8 unit, 9 distance, 10 freefall seconds, 11
 * cutaway, and 12 optional notes.
 */
package app.csvimport;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.logbook.Canopy;
import app.logbook.DistanceUnit;
import app.logbook.LogEntry;
import app.logbook.LogEntry2;
import app.logbook.LogEntryBackup;
import app.logbook.Rig;
import app.logbook2.AircraftDao;
import app.logbook2.JumpDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SkydiveTypeDao;

class DatabaseImporter {
    private final Context context;

    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); //$NON-NLS-1$
    
    /**
     * Each cache maps a trimmed name to the object found or inserted for it. The caches live as
     * long as this importer, so a name repeated across rows reaches the database only once.
     */
    private final Map skydiveTypeCache = new HashMap();

    private final Map locationCache = new HashMap();

    private final Map aircraftCache = new HashMap();

    private final Map rigCache = new HashMap();

    DatabaseImporter(Context context) {
        this.context = context;
    }

    private void importRows(List lines, ProgressBar progressBar) {
        progressBar.setMax(lines.size());
        // Progress starts at 1, so after the last row it equals the maximum.
        int currentProgress = 1;
        
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            String[] tokens = (String[]) iterator.next();
            progressBar.setProgress(currentProgress++);
            importRow(tokens);
        }        
    }
    
    private void importRow(String[] tokens) {
        Integer jumpNumber = parseInteger(tokens[0], Integer.valueOf(0));
        // An empty jump-number cell parses to the default 0, so that row is skipped along with
        // non-positive numbers.
        if (jumpNumber.intValue() <= 0) return;
            
        JumpDao dao = new JumpDao(context);
        int id = dao.idByJumpNumber(jumpNumber);
        // A non-positive id means no jump has this number yet, so a new entry is inserted.
        // Otherwise the stored jump is loaded and every column below overwrites it.
        boolean doInsert = id <= 0;
        
        LogEntry2 entry;
        if (doInsert) {
			entry = new LogEntry2();
			entry.setJumpNumber(jumpNumber);
		} else {
			entry = dao.findJump(id);
		}
        entry.setDate(parseDate(tokens[1]));
        entry.setLocation(resolveLocation(tokens[2]));
        entry.setAircraft(resolveAircraft(tokens[3]));
        entry.setSkydiveType(resolveSkydiveType(tokens[5]));
        entry.setExitAltitude(parseInteger(tokens[6], Integer.valueOf(0)));
        entry.setDeploymentAltitude(parseInteger(tokens[7], Integer.valueOf(0)));
        entry.setAltitudeUnit(DistanceUnit.parse(tokens[8]));
        // Distance to target defaults to null, not 0, so an empty cell stays empty.
        entry.setDistanceToTarget(parseInteger(tokens[9], null));
        entry.setFreefallSeconds(parseInteger(tokens[10], Integer.valueOf(0)));
        entry.setCutaway(parseBoolean(tokens[11], false));
        // Rows with exactly 12 fields have no notes column, and they get empty notes instead.
        if (tokens.length >= 13) {
        	entry.setNotes(tokens[12]);
        } else {
        	entry.setNotes(""); //$NON-NLS-1$
        }
        assignRigs(entry,tokens[4]);
        if (doInsert) {
        	dao.insert(entry);
        } else {
        	dao.update(entry);
        }
    }

    private LogEntry resolveAircraft(String name) {
        if (name == null) return null;
        if (name.trim().isEmpty()) return null;
        
        name = name.trim();
        
        if (!aircraftCache.containsKey(name)) {
        	AircraftDao dao = new AircraftDao(context);
        	LogEntry aircraft = dao.findByName(name);
            if (aircraft == null) {
                aircraft = new LogEntry();
                aircraft.setActive(true);
                aircraft.setName(name);
                dao.insert(aircraft);
            }
            aircraftCache.put(name,aircraft);
        }
        return (LogEntry) aircraftCache.get(name);
    }

    /**
     * A numeric text is true only when it equals 1, so "0" and "2" are both false. Non-numeric
     * text falls back to Boolean.valueOf, where "TRUE" is true and "yes" is false.
     */
    private boolean parseBoolean(String string, boolean defaultValue) {
        if (string != null && string.length() > 0) {
            try {
                return Integer.parseInt(string) == 1;
            } catch (Exception e) {
                return Boolean.valueOf(string).booleanValue();
            }
        }
        return defaultValue;
    }

    private Date parseDate(String string) {
        // A missing or unparsable date becomes new Date(0), the epoch, instead of failing the row.
        if (string == null) return new Date(0);
        try {
            return dateFormat.parse(string);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private Integer parseInteger(String string, Integer defaultValue) {
        if (string == null) return defaultValue;
        if (string.length() > 0) {
            // Text that is not a plain integer, such as "abc" or " 5", throws
            // NumberFormatException. That ends the import in importCsv, which returns false, and
            // rows written earlier stay written.
            return Integer.valueOf(string);
        }
        return defaultValue;
    }

    private LogEntryBackup resolveLocation(String name) {
        if (name == null) return null;
        // Blank names yield null. Trimming makes " X " and "X" share one cache entry and one
        // database record.
        if (name.trim().isEmpty()) return null;
        
        name = name.trim();
        
        if (!locationCache.containsKey(name)) {
        	LocationDao dao = new LocationDao(context);
        	LogEntryBackup location = dao.findByName(name);
            if (location == null) {
                location = new LogEntryBackup();
                location.setActive(true);
                location.setName(name);
                dao.insert(location);
            }
            locationCache.put(name,location);
        }
        return (LogEntryBackup) locationCache.get(name);
    }

    private Rig resolveRig(String name) {
        if (name == null) return null;
        if (name.trim().isEmpty()) return null;
        
        name = name.trim();
        
        if (!rigCache.containsKey(name)) {
        	RigRepository dao = new RigRepository(context);
        	Rig rig = dao.findRigByName(name);
            if (rig == null) {
                rig = new Rig();
                rig.setActive(true);
                rig.setName(name);
                dao.addRig(rig);
            }
            rigCache.put(name,rig);
        }
        return (Rig) rigCache.get(name);
    }

    private Canopy resolveSkydiveType(String name) {
        if (name == null) return null;
        if (name.trim().isEmpty()) return null;
        
        name = name.trim();
        
        if (!skydiveTypeCache.containsKey(name)) {
        	SkydiveTypeDao dao = new SkydiveTypeDao(context);
        	Canopy skydiveType = dao.findTypeByName(name);
            if (skydiveType == null) {
            	skydiveType = new Canopy();
            	skydiveType.setActive(true);
            	skydiveType.setName(name);
                dao.addSkydiveType(skydiveType);
            }
            skydiveTypeCache.put(name,skydiveType);
        }
        return (Canopy) skydiveTypeCache.get(name);
    }

    private void assignRigs(LogEntry2 entry, String rigNames) {
        // Clearing first makes the cell the full rig set. An empty cell splits to one empty
        // token, which resolveRig drops, leaving no rigs.
        entry.getRigs().clear();
        // The separator pattern absorbs spaces around commas. For example, "A , B" yields "A" and
        // "B".
        String[] tokens = rigNames.split("\\s*,\\s*"); //$NON-NLS-1$
        for (String token : tokens) {
            Rig rig = resolveRig(token);
            if (rig != null) entry.getRigs().add(rig);
        }
    }
    
    boolean importCsv(Uri source, ProgressBar progressBar) {
    	boolean result = false;
        CsvReader reader = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(source);
            // Records are read through CsvReader, which returns null once the stream ends.
            reader = new CsvReader(new BufferedReader(new InputStreamReader(inputStream)));
            
            // skip header
            reader.readRecord();
            
            // All rows are buffered and checked first, so a short row found late still stops the
            // import before any database change.
            ArrayList lines = new ArrayList();
            String[] tokens;
            boolean validData = true;
            while ((tokens = reader.readRecord()) != null) {
                // Column 11 is the last required one, so at least 12 fields are needed. Column 12
                // is optional.
                if (tokens.length < 12) {
                    validData = false;
                    break;
                } 
                lines.add(tokens);
            }

            if (validData) {
            	importRows(lines, progressBar);
            } else {
                Log.e("DatabaseImport", "Invalid CSV data");  //$NON-NLS-1$//$NON-NLS-2$
            }
            // The result is true only when every row was long enough and importing raised no
            // exception.
            result = validData;
        } catch (Exception e) {
            Log.e("DatabaseImport", "CSV Import Failed", e);  //$NON-NLS-1$//$NON-NLS-2$
        } finally {
            try {
                if (reader != null) {
                	reader.close();
                }
            } catch (IOException e) {
                // A failure while closing turns even a completed import into false.
                result = false;
                Log.e("DatabaseImport", "CSV Import Failed", e);  //$NON-NLS-1$//$NON-NLS-2$
            }
        }
    	return result;
    }
}
