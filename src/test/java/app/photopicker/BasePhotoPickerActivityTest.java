/*
 * Runs SinglePhotoPicker, a host subclass of BasePhotoPickerActivity with a limit of one, against
 * an image provider registered under the media store authority, and checks it through its views.
 * The subclass records what it confirms and the provider subclass keeps its last cursor, so the
 * tests can see both the result and whether the loaded cursor was closed.
 */
package app.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mediastore.ExternalImagesProvider;
import model.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photo.corner.heartanimationphotoeffect.com.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BasePhotoPickerActivityTest {

    /** A host app's single-photo picker on the abstract variant. */
    public static class SinglePhotoPicker extends BasePhotoPickerActivity {
        /**
         * Null until onPhotosConfirmed runs.
         */
        List<PhotoItem> confirmed;

        @Override
        protected int getMaxSelection() {
            return 1;
        }

        @Override
        protected Typeface getHeaderTypeface() {
            return Typeface.SERIF;
        }

        @Override
        protected void onPhotosConfirmed(List<PhotoItem> selectedPhotos) {
            confirmed = selectedPhotos;
        }

        @Override
        protected String getTopBarColor() {
            return "#00796B";
        }
    }

    /** The media store stand-in, keeping the last cursor that it handed out. */
    public static class KeptCursorProvider extends ExternalImagesProvider {
        /**
         * Static so the test can read it without a handle on the provider; each query overwrites
         * it.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return last = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void loadingFilesARootPictureUnderANamelessAlbumAndClosesTheCursor() throws IOException {
        // Registering this provider under the media store authority routes the activity's image
        // query through it.
        Robolectric.setupContentProvider(KeptCursorProvider.class, MediaStore.AUTHORITY);
        // An empty folder puts e.png at the storage root, where the provider gives a null album
        // name; one album is still expected.
        ExamplePhotoPickerActivityTest.picture("", "e.png", 1_000_000_000L);
        SinglePhotoPicker activity = Robolectric.buildActivity(SinglePhotoPicker.class).setup().get();

        assertEquals(1, ((ListView) activity.findViewById(R.id.photoGroupList)).getAdapter().getCount());
        // This is the cursor the activity was given, so closed here means the activity closed it
        // after reading.
        assertTrue(KeptCursorProvider.last.isClosed());
    }

    @Test
    public void aLimitOfOneShowsTheSingularTextsAndTakesOnePick() throws IOException {
        Robolectric.setupContentProvider(ExternalImagesProvider.class, MediaStore.AUTHORITY);
        File first = ExamplePhotoPickerActivityTest.picture("Camera", "a.png", 2_000_000_000L);
        ExamplePhotoPickerActivityTest.picture("Camera", "b.png", 1_000_000_000L);
        SinglePhotoPicker activity = Robolectric.buildActivity(SinglePhotoPicker.class).setup().get();

        TextView header = activity.findViewById(R.id.tvTopHeader);
        assertEquals("Select photo", header.getText().toString());
        // The header takes the SERIF typeface the subclass returns.
        assertSame(Typeface.SERIF, header.getTypeface());
        assertEquals("Select a photo", ((TextView) activity.findViewById(R.id.tvSelectedPhotoNum)).getText().toString());

        ((ListView) activity.findViewById(R.id.photoGroupList)).performItemClick(null, 0, 0);
        GridView grid = activity.findViewById(R.id.photoGridView);
        grid.performItemClick(null, 0, 0);
        // This second pick is past the limit of one and is expected to change nothing, so one
        // thumbnail stays and first is the only confirmed path.
        grid.performItemClick(null, 1, 0);
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.selectedPhotosSubLayout)).getChildCount());
        assertEquals(1, activity.confirmed.size());
        assertEquals(first.getPath(), activity.confirmed.get(0).getPath());
    }
}
