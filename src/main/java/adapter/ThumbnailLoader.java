package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at thumbnail size, so that a large photo never comes into memory whole.
 */
public class ThumbnailLoader {

    /**
     * The given size in density-independent pixels, as pixels on this screen.
     */
    public static int getThumbnailSize(Context context, int size) {
        // For example, 120 at density 2.0 gives 240 pixels.
        return Math.round(size * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decodes by the largest power-of-two step that keeps the shorter side at least size, so the
     * result is less than twice size there. A file that cannot be decoded gives null.
     */
    public static Bitmap loadThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = 1;
        // For 800×600 and size 100: 600/2 = 300 and 600/4 = 150 both reach 100, but 600/8 = 75
        // does not. So the step is 4, giving 200×150.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
