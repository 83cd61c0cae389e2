/*
 * Drives ExamplePhotoPickerActivity as a user would, through clicks on its album list, photo grid,
 * back text, strip of picked thumbnails and Done button, then checks views and the returned
 * result. Each test writes PNG files whose last-modified times the provider reports as dates
 * taken, then builds the activity. Helpers find views by id; donePaths presses Done and asserts
 * the result code and finishing before reading the "paths" extra.
 */
package app.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import mediastore.ExternalImagesProvider;
import model.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photo.corner.heartanimationphotoeffect.com.R;

/**
 * The example picker as a host app starts it, over pictures written into external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamplePhotoPickerActivityTest {
    /**
     * Set by launch: Camera holds oldest a.png, newest b.png and middle c.png; Trips holds d.png,
     * the newest of all.
     */
    private File oldest, newest, middle, trip;

    @Before
    public void setUp() {
        // Before each test, so the activity's media queries reach the provider, which scans
        // external storage at query time.
        Robolectric.setupContentProvider(ExternalImagesProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a 40x30 PNG into folder under external storage and stamps its modified time; an empty
     * folder puts it at the storage root. BasePhotoPickerActivityTest uses it too.
     */
    static File picture(String folder, String name, long modified) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stamped after the stream closes, since writing would move the time again.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Files are written before the build, as the tests read albums right after setup(); c.png is
     * written after b.png yet dated between them, so the order checked is by date, not by write
     * order.
     */
    private ExamplePhotoPickerActivity launch() throws IOException {
        oldest = picture("Camera", "a.png", 1_000_000_000L);
        newest = picture("Camera", "b.png", 3_000_000_000L);
        middle = picture("Camera", "c.png", 2_000_000_000L);
        trip = picture("Trips", "d.png", 4_000_000_000L);
        return Robolectric.buildActivity(ExamplePhotoPickerActivity.class).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the album at position 0, which the tests expect to be Camera, and returns the grid
     * that should now show.
     */
    private static GridView openFirstAlbum(Activity activity) {
        ListView albums = activity.findViewById(R.id.photoGroupList);
        albums.performItemClick(null, 0, 0);
        return activity.findViewById(R.id.photoGridView);
    }

    private static void pick(Activity activity, int... positions) {
        GridView grid = activity.findViewById(R.id.photoGridView);
        for (int position : positions) {
            grid.performItemClick(null, position, 0);
        }
    }

    private static ViewGroup strip(Activity activity) {
        return activity.findViewById(R.id.selectedPhotosSubLayout);
    }

    private static List<String> donePaths(Activity activity) {
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("paths");
    }

    @Test
    public void opensOnAlbumsInNameOrderWithCountsAndFolders() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        ListView albums = activity.findViewById(R.id.photoGroupList);
        // The Camera row is expected to show the folder above Camera, the storage root with a
        // trailing slash.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

        // Two albums, Camera before Trips though Trips holds the newest photo, so the list is in
        // name order.
        assertEquals(2, albums.getAdapter().getCount());
        View camera = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", text(camera, R.id.tvAlbumName));
        assertEquals("3", text(camera, R.id.tvPhotoCount));
        assertEquals(folder, text(camera, R.id.tvAlbumPath));
        assertNotNull(((ImageView) camera.findViewById(R.id.imgAlbumCover)).getDrawable());
        View trips = albums.getAdapter().getView(1, null, albums);
        assertEquals("Trips", text(trips, R.id.tvAlbumName));
        assertEquals("1", text(trips, R.id.tvPhotoCount));

        assertEquals("Select photos", text(activity.getWindow().getDecorView(), R.id.tvTopHeader));
        // With a limit of 3 the prompt is plural and names the limit; the grid stays hidden until
        // an album opens.
        assertEquals("Select up to 3 photos", text(activity.getWindow().getDecorView(), R.id.tvSelectedPhotoNum));
        assertEquals(View.GONE, activity.findViewById(R.id.photoGridView).getVisibility());
    }

    @Test
    public void openingAnAlbumShowsItsPhotosNewestFirst() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        GridView grid = openFirstAlbum(activity);

        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photoGroupList).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            paths[i] = ((PhotoItem) grid.getAdapter().getItem(i)).getPath();
        }
        // b.png (3,000,000,000 ms) first, then c.png, then a.png, whatever their write order.
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), Arrays.asList(paths));
        assertEquals("Camera", text(activity.getWindow().getDecorView(), R.id.tvTopHeader));
        assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
    }

    @Test
    public void backGoesFromTheGridToTheAlbumsThenLeaves() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        openFirstAlbum(activity);
        TextView back = activity.findViewById(R.id.tvBack);
        // The back text shows an arrow inside an album and a cross on the album list, where a
        // second press finishes the activity.
        assertEquals("←", back.getText().toString());

        back.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoGroupList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photoGridView).getVisibility());
        assertEquals("Select photos", text(activity.getWindow().getDecorView(), R.id.tvTopHeader));
        assertEquals("✕", back.getText().toString());
        assertFalse(activity.isFinishing());

        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksAddThumbnailsUpToTheLimit() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        openFirstAlbum(activity);
        // Three distinct picks reach the limit of 3; the fourth, a repeat of position 0, is
        // expected not to add another thumbnail.
        pick(activity, 0, 1, 2, 0);

        assertEquals(3, strip(activity).getChildCount());
        assertNotNull(((ImageView) strip(activity).getChildAt(0).findViewById(R.id.imgThumb)).getDrawable());
    }

    @Test
    public void removeTakesThePhotoOutOfTheStripAndTheResult() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        openFirstAlbum(activity);
        pick(activity, 0, 1);

        // Removes the first thumbnail, the newest b.png, leaving c.png as the only path returned.
        strip(activity).getChildAt(0).findViewById(R.id.btnRemovePhoto).performClick();

        assertEquals(1, strip(activity).getChildCount());
        assertEquals(Arrays.asList(middle.getPath()), donePaths(activity));
    }

    @Test
    public void doneReturnsThePickedPathsAcrossAlbums() throws IOException {
        ExamplePhotoPickerActivity activity = launch();
        openFirstAlbum(activity);
        // Position 2 of Camera is the oldest a.png; after going back, list position 1 is Trips,
        // whose only photo is d.png. Picks from both albums survive the switch and come back in
        // pick order.
        pick(activity, 2);
        activity.findViewById(R.id.tvBack).performClick();
        ((ListView) activity.findViewById(R.id.photoGroupList)).performItemClick(null, 1, 0);
        pick(activity, 0);

        assertEquals(Arrays.asList(oldest.getPath(), trip.getPath()), donePaths(activity));
    }

    @Test
    public void aPictureAtTheStorageRootIsAnAlbumWithNoName() throws IOException {
        // Written without launch, so this picture is the only one; its album is expected to have
        // an empty name rather than none.
        File root = picture("", "e.png", 1_000_000_000L);
        ExamplePhotoPickerActivity activity = Robolectric.buildActivity(ExamplePhotoPickerActivity.class).setup().get();

        ListView albums = activity.findViewById(R.id.photoGroupList);
        assertEquals(1, albums.getAdapter().getCount());
        assertEquals("", text(albums.getAdapter().getView(0, null, albums), R.id.tvAlbumName));
        openFirstAlbum(activity);
        pick(activity, 0);
        assertEquals(Arrays.asList(root.getPath()), donePaths(activity));
    }

    @Test
    public void anEmptyMediaStoreShowsNoAlbums() {
        // With no files at all the album list is expected to be empty and the activity to stay
        // open.
        ExamplePhotoPickerActivity activity = Robolectric.buildActivity(ExamplePhotoPickerActivity.class).setup().get();

        assertEquals(0, ((ListView) activity.findViewById(R.id.photoGroupList)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
