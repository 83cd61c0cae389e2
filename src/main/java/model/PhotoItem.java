package model;

/**
 * One image from the media store: its file path, its date taken in ms and its media id.
 */
public class PhotoItem {
    private final String path;
    private final long dateTaken;
    private final long id;

    /**
     * Held as given. The path is what a picker returns to its caller.
     */
    public PhotoItem(String path, long dateTaken, long id) {
        this.path = path;
        this.dateTaken = dateTaken;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getId() {
        return id;
    }
}
