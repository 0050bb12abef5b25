package app.logbook;

/**
 * Holder for one image on an entry. sortOrder defaults to 0, and nothing here keeps it unique, so
 * equal values can tie.
 */
public class PhotoAttachment {
    private String caption;
    private ImageType imageType;
    private int sortOrder;
    private String filePath;

    public String getCaption() {
        return caption;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setCaption(String s) {
        caption = s;
    }

    public void setImageType(ImageType imagetype) {
        imageType = imagetype;
    }

    public void setSortOrder(int i) {
        sortOrder = i;
    }

    public void setFilePath(String s) {
        filePath = s;
    }
}
