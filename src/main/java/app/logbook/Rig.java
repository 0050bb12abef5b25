package app.logbook;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Gear record with its log entries and service items. A new rig starts enabled and has empty notes
 * rather than null; retired and active start false.
 */
public class Rig {
    private final List logEntries;
    private final List serviceItems;

    private int packCount;
    private int repackCount;
    private Date lastPacked;
    private String notes;
    private String serial;
    private int inspectionCount;
    private String model;
    private boolean enabled;
    private boolean retired;
    private boolean active;

    public Rig() {
        logEntries = new ArrayList();
        serviceItems = new ArrayList();
        notes = "";
        enabled = true;
    }

    /**
     * Returns the list held by this rig, so changes made through it change the rig.
     */
    public List getLogEntries() {
        return logEntries;
    }

    public int getPackCount() {
        return packCount;
    }

    public int getRepackCount() {
        return repackCount;
    }

    public Date getLastPacked() {
        return lastPacked;
    }

    // Worst status over all service items; past due wins immediately.
    public ServiceItem.ServiceStatus getServiceStatus() {
        // With no service items the result is NotDue. Each item's status is worked out against the
        // current time, so the result can change between calls without any edit.
        ServiceItem.ServiceStatus servicestatus = ServiceItem.ServiceStatus.NotDue;
        ServiceItem serviceitem;
        for (Iterator iterator = serviceItems.iterator(); iterator.hasNext(); ) {
            serviceitem = (ServiceItem) iterator.next();

            if (serviceitem.getStatus() == ServiceItem.ServiceStatus.PastDue)
                return ServiceItem.ServiceStatus.PastDue;
            if (serviceitem.getStatus() == ServiceItem.ServiceStatus.DueSoon) {
                servicestatus = ServiceItem.ServiceStatus.DueSoon;
            }
        }
        return servicestatus;
    }

    public String getNotes() {
        return notes;
    }

    public String getSerial() {
        return serial;
    }

    public int getInspectionCount() {
        return inspectionCount;
    }

    public List getServiceItems() {
        return serviceItems;
    }

    /**
     * Repacks plus inspections, e.g. 12 repacks and 3 inspections give 15; packCount is not
     * included.
     */
    public int getTotalCount() {
        return getRepackCount() + getInspectionCount();
    }

    public String getModel() {
        return model;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRetired() {
        return retired;
    }

    public boolean isActive() {
        return active;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setRetired(boolean flag) {
        retired = flag;
    }

    public void setPackCount(int i) {
        packCount = i;
    }

    public void setRepackCount(int i) {
        repackCount = i;
    }

    public void setLastPacked(Date date) {
        lastPacked = date;
    }

    public void setNotes(String s) {
        notes = s;
    }

    public void setSerial(String s) {
        serial = s;
    }

    public void setInspectionCount(int i) {
        inspectionCount = i;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public void setModel(String s) {
        model = s;
    }
}
