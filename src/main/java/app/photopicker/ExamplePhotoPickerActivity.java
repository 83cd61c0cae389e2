package app.photopicker;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import model.PhotoItem;

/**
 * A host app's picker: up to three photos under a blue top bar, whose paths go back to the
 * caller as the string list extra "paths".
 */
public class ExamplePhotoPickerActivity extends PhotoPickerActivity {

    @Override
    public int getMaxSelection() {
        return 3;
    }

    @Override
    public String getTopBarColor() {
        return "#3F51B5";
    }

    @Override
    public void onPhotosConfirmed(List<PhotoItem> selectedPhotos) {
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        // The paths keep the order of selectedPhotos; the tests expect that to be the order of
        // picking.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        finish();
    }
}
