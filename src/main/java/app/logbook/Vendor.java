package app.logbook;

/**
 * Holds one signature row. id defaults to 0 and strings stay null until set, with no checks.
 */
public class Vendor {
    private int id;
    private String filename;
    private String md5;
    private String license;

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public String getLicense() {
        return license;
    }

    public String getMd5() {
        return md5;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
