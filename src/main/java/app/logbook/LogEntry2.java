/*
 * One logbook jump as a mutable record. It links the jump to its skydive type (Canopy), aircraft
 * (LogEntry), location (LogEntryBackup) and signature (Vendor). It also owns two lists, rigs and
 * images, which the constructor creates empty. getRigs and getImages hand out those same list
 * objects, so callers add and remove entries on them directly; no setter replaces either list. All
 * other fields are set one by one through setters, with no checks.
 */
package app.logbook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogEntry2 {
    /**
     * Final and created in the constructor, so never null; the raw type lets any object be added.
     */
    private final List rigs;
    private final List images;

    /**
     * Null until setSkydiveType runs, as are the other reference fields below.
     */
    private Canopy skydiveType;
    private LogEntry aircraft;
    private DistanceUnit altitudeUnit;
    private LogEntryBackup location;
    private Vendor signature;

    /**
     * Three independent dates; nothing orders the jump date, last modification and last signature
     * against each other.
     */
    private Date date;
    private Date lastModified;
    private Date lastSignature;

    /**
     * Altitudes, freefall seconds and distance to target are Integer, so null can mean not
     * recorded. id and jumpNumber are int and read 0 until set.
     */
    private Integer exitAltitude;
    private Integer deploymentAltitude;
    private Integer freefallSeconds;
    private Integer distanceToTarget;
    private int id;
    private int jumpNumber;

    /**
     * cutaway starts false; notes and uniqueId start null, not empty.
     */
    private boolean cutaway;
    private String notes;
    private String uniqueId;

    /**
     * Only the two lists are initialised here. Every other reference stays null, including the
     * Integer measurements, which start as null rather than 0.
     */
    public LogEntry2() {
        rigs = new ArrayList();
        images = new ArrayList();
    }

    public void setFreefallSeconds(Integer freefallSeconds) {
        this.freefallSeconds = freefallSeconds;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumpNumber(int jumpNumber) {
        this.jumpNumber = jumpNumber;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setLastSignature(Date lastSignature) {
        this.lastSignature = lastSignature;
    }

    public void setLocation(LogEntryBackup location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSignature(Vendor signature) {
        this.signature = signature;
    }

    public void setSkydiveType(Canopy skydiveType) {
        this.skydiveType = skydiveType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public LogEntry getAircraft() {
        return aircraft;
    }

    public DistanceUnit getAltitudeUnit() {
        return altitudeUnit;
    }

    public Date getDate() {
        return date;
    }

    public Integer getDeploymentAltitude() {
        return deploymentAltitude;
    }

    public Integer getDistanceToTarget() {
        return distanceToTarget;
    }

    /**
     * Returns null when no exit altitude was set. Assigning that result to an int throws
     * NullPointerException on unboxing; the same holds for the other Integer getters.
     */
    public Integer getExitAltitude() {
        return exitAltitude;
    }

    public Integer getFreefallSeconds() {
        return freefallSeconds;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, so changes made by the caller are seen by this entry.
     */
    public List getImages() {
        return images;
    }

    public int getJumpNumber() {
        return jumpNumber;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public Date getLastSignature() {
        return lastSignature;
    }

    public LogEntryBackup getLocation() {
        return location;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Live list as well; edits by the caller change this entry's rigs.
     */
    public List getRigs() {
        return rigs;
    }

    public Vendor getSignature() {
        return signature;
    }

    public Canopy getSkydiveType() {
        return skydiveType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isCutaway() {
        return cutaway;
    }

    public void setAircraft(LogEntry aircraft) {
        this.aircraft = aircraft;
    }

    public void setAltitudeUnit(DistanceUnit altitudeUnit) {
        this.altitudeUnit = altitudeUnit;
    }

    public void setCutaway(boolean cutaway) {
        this.cutaway = cutaway;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDeploymentAltitude(Integer deploymentAltitude) {
        this.deploymentAltitude = deploymentAltitude;
    }

    public void setDistanceToTarget(Integer distanceToTarget) {
        this.distanceToTarget = distanceToTarget;
    }

    public void setExitAltitude(Integer exitAltitude) {
        this.exitAltitude = exitAltitude;
    }
}
