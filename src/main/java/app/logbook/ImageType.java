package app.logbook;

public enum ImageType {
    Diagram("LogEntryDiagramImageType"),
    Photo("LogEntryPhotoImageType");
    private final String value;

    private ImageType(String s) {
        value = s;
    }

    /**
     * Any string other than the diagram value maps to Photo, unknown ones included; null throws.
     */
    public static ImageType fromValue(String s) {
        if (s.equals("LogEntryDiagramImageType"))
            return Diagram;
        else
            return Photo;
    }

    public String getValue() {
        return value;
    }
}
