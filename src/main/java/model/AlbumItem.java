package model;

import android.graphics.Bitmap;

/**
 * One row of the album list: the album's name, the folder that holds it, its cover thumbnail
 * (null when the cover cannot be decoded) and how many photos it has.
 */
public class AlbumItem {
    private final String name;
    private final String folderPath;
    private final Bitmap cover;
    private final int photoCount;

    /**
     * Values are kept as given, with no checks, and the cover bitmap is shared rather than copied.
     */
    public AlbumItem(String name, String folderPath, Bitmap cover, int photoCount) {
        this.name = name;
        this.folderPath = folderPath;
        this.cover = cover;
        this.photoCount = photoCount;
    }

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public Bitmap getCover() {
        return cover;
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
