/*
 * Two kinds of jump image, with the string code stored for each.
 */
package app.logbook;

public enum ImageType {
    Diagram("LogEntryDiagramImageType"),
    Photo("LogEntryPhotoImageType");
    private final String value;

    private ImageType(String value) {
        this.value = value;
    }

    /**
     * Any string other than the diagram code, even an unknown one, yields Photo; a null value
     * throws NullPointerException.
     */
    public static ImageType fromValue(String value) {
        if (value.equals("LogEntryDiagramImageType"))
            return Diagram;
        else
            return Photo;
    }

    public String getValue() {
        return value;
    }
}
