/*
 * Mutable rig record whose service status is derived rather than stored. getServiceStatus asks
 * each ServiceItem in serviceItems for its status, and ServiceItem computes that against the
 * current time, so the result can change between calls while the rig stays the same. The
 * components and serviceItems lists are created once, are final, and are handed out live by their
 * getters, so callers edit them in place. Counts and flags are plain fields set through setters.
 */
package app.logbook;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Rig record with its components and service items (reminders). A new rig starts active and has
 * an empty name rather than null; archived and primary start false.
 */
public class Rig {
    private final List components;
    /**
     * getServiceStatus casts every element here to ServiceItem, so adding any other type makes
     * status queries throw ClassCastException.
     */
    private final List serviceItems;

    private int id;
    private int jumpCount;
    private Date lastModified;
    private String name;
    private String notes;
    private int previousJumpCount;
    private String uniqueId;
    private boolean active;
    private boolean archived;
    private boolean primary;

    public Rig() {
        components = new ArrayList();
        serviceItems = new ArrayList();
        // Empty string rather than null, so getName needs no null check until setName(null) is
        // called.
        name = "";
        active = true;
    }

    public List getComponents() {
        return components;
    }

    public int getId() {
        return id;
    }

    public int getJumpCount() {
        return jumpCount;
    }

    public Date getLastModified() {
        return lastModified;
    }

    // Worst status over all service items; past due wins immediately.
    public ServiceItem.ServiceStatus getServiceStatus() {
        // This starting value is also the result for an empty list, so a rig with no service items
        // is NotDue.
        ServiceItem.ServiceStatus status = ServiceItem.ServiceStatus.NotDue;
        ServiceItem item;
        for (Iterator iterator = serviceItems.iterator(); iterator.hasNext(); ) {
            item = (ServiceItem) iterator.next();

            // For example, statuses NotDue, DueSoon, NotDue give DueSoon, while DueSoon, PastDue
            // give PastDue without reading any later items.
            if (item.getStatus() == ServiceItem.ServiceStatus.PastDue)
                return ServiceItem.ServiceStatus.PastDue;
            // Once DueSoon is seen it is kept; a later NotDue does not reset it.
            if (item.getStatus() == ServiceItem.ServiceStatus.DueSoon) {
                status = ServiceItem.ServiceStatus.DueSoon;
            }
        }
        return status;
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

    public List getServiceItems() {
        return serviceItems;
    }

    /**
     * Logged jumps plus the previous jump count, e.g. 12 and 3 give 15.
     */
    public int getTotalJumps() {
        return getJumpCount() + getPreviousJumpCount();
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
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

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
