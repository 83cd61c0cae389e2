package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Stand-in for the device's media store, which Robolectric lacks. A query on the external images
 * lists the image files found under external storage, one row each, with the requested columns
 * only. Register it with Robolectric.setupContentProvider(ExternalImagesProvider.class,
 * MediaStore.AUTHORITY); it is not in the manifest.
 */
public class ExternalImagesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        // Selection, its arguments and sort order are ignored here, unlike the real media store,
        // which filters and sorts by them.
        MatrixCursor cursor = new MatrixCursor(projection);
        addImages(Environment.getExternalStorageDirectory(), cursor);
        return cursor;
    }

    private void addImages(File folder, MatrixCursor cursor) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                addImages(file, cursor);
            } else if (type != null && type.startsWith("image/")) {
                // Columns outside the projection are left out by the row builder.
                MatrixCursor.RowBuilder row = cursor.newRow();
                // The id is the row's position, not a stored media id.
                row.add(MediaStore.Images.ImageColumns._ID, cursor.getCount());
                // As in the device's store, a file at the storage root has no album name.
                row.add(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        folder.equals(Environment.getExternalStorageDirectory()) ? null : folder.getName());
                row.add(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
                row.add(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
