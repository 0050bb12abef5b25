package app.logbook;

/**
 * Plain holder. Nothing is checked or trimmed, and each field stays null or 0 until its setter
 * runs.
 */
public class Contact {
    private int contactId;
    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setContactId(int i) {
        contactId = i;
    }

    public void setName(String s) {
        name = s;
    }

    public void setEmail(String s) {
        email = s;
    }

    public void setPhone(String s) {
        phone = s;
    }
}
