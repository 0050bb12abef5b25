/*
 * Each of the four fields is set by a setter and read back unchanged. imageType stays null until
 * set, so no kind is assumed.
 */
package app.logbook;

/**
 * Holder for one image on a jump. logEntryId defaults to 0 until set.
 */
public class PhotoAttachment {
    private String filename;
    private ImageType imageType;
    private int logEntryId;
    /**
     * Held as given; nothing in this class computes it or compares it against the file.
     */
    private String md5;

    public String getFilename() {
        return filename;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public int getLogEntryId() {
        return logEntryId;
    }

    public String getMd5() {
        return md5;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public void setLogEntryId(int logEntryId) {
        this.logEntryId = logEntryId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
