package app.logbook;

/**
 * Plain holder. vendorId defaults to 0 and strings stay null until set, with no checks.
 */
public class Vendor {
    private int vendorId;
    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String s) {
        name = s;
    }

    public void setVendorId(int i) {
        vendorId = i;
    }

    public void setPhone(String s) {
        phone = s;
    }

    public void setEmail(String s) {
        email = s;
    }
}
