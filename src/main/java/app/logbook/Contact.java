package app.logbook;

/**
 * Holds one rig component row. Nothing is checked or trimmed, and each field stays null or 0
 * until its setter runs.
 */
public class Contact {
    private int id;
    private String name;
    private String serialNumber;
    private String notes;

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
