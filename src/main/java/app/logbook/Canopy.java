/*
 * Mutable data record that LogEntry2 holds as its skydive type. Callers fill it through setters
 * and read it back through getters, and no field is validated. From outside, jumpCount can be read
 * only through getTotalJumps, because its own getter is private.
 */
package app.logbook;

import java.util.Date;

/**
 * Holds one skydive type row. A new skydive type starts active and not the default. The two flags
 * are set independently, and nothing here keeps them consistent.
 */
public class Canopy {
    /**
     * Null until setFreefallProfile runs; the no-argument constructor sets only active.
     */
    private FreefallProfile freefallProfile;
    private int id;
    private int jumpCount;
    private Date lastModified;
    private String name;
    private String uniqueId;
    private String notes;
    /**
     * Added to jumpCount by getTotalJumps. Neither count is range-checked, so a negative value
     * lowers the total.
     */
    private int previousJumpCount;
    private boolean active;
    private boolean isDefault;

    public Canopy() {
        active = true;
    }

    /**
     * Private, so callers see jumpCount only folded into getTotalJumps.
     */
    private int getJumpCount() {
        return jumpCount;
    }

    public FreefallProfile getFreefallProfile() {
        return freefallProfile;
    }

    public int getId() {
        return id;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public int getPreviousJumpCount() {
        return previousJumpCount;
    }

    /**
     * Sum of jumpCount and previousJumpCount, e.g. 120 and 500 give 620.
     */
    public int getTotalJumps() {
        // This is plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number
        // rather than failing.
        return getJumpCount() + getPreviousJumpCount();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setFreefallProfile(FreefallProfile freefallProfile) {
        this.freefallProfile = freefallProfile;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumpCount(int jumpCount) {
        this.jumpCount = jumpCount;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPreviousJumpCount(int previousJumpCount) {
        this.previousJumpCount = previousJumpCount;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
