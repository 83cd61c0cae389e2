/*
 * Checks loadThumbnail on a real PNG and on a file that only has an image name, under Robolectric
 * with native graphics so the bitmap really encodes and decodes.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLoaderTest {

    @Test
    public void scalesALargePictureNearTheSizeAndRejectsANonImage() throws IOException {
        File picture = new File(Environment.getExternalStorageDirectory(), "large.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap thumbnail = ThumbnailLoader.loadThumbnail(picture.getPath(), 100);
        // 800x600 at size 100: the shorter side 600 allows steps to 2 (300) and 4 (150) but not 8
        // (75), so the sample size is 4 and the result 200x150.
        assertEquals(200, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());

        File text = new File(Environment.getExternalStorageDirectory(), "notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        assertNull(ThumbnailLoader.loadThumbnail(text.getPath(), 100));
    }
}
