/*
 * A standalone activity that runs the same two-screen photo picker: an album list and a photo
 * grid, swapped by visibility. onCreate loads every external image into photoGroups, keyed by
 * album name and then date-taken string. It fills the album list from those keys and prepares the
 * grid and selection lists. An album tap fills the grid newest first, and a photo tap adds to the
 * selection strip while under getMaxSelection. The hooks that decide the limit, fonts, bar color
 * and confirm handling have concrete default bodies here that subclasses can override.
 */
package app.photopicker;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.AlbumItem;
import model.PhotoItem;
import adapter.AlbumListAdapter;
import adapter.PhotoGridAdapter;
import adapter.ThumbnailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import photo.corner.heartanimationphotoeffect.com.R;

@SuppressLint("Registered")
public class PhotoPickerActivity extends AppCompatActivity {
    protected static final String TAG = PhotoPickerActivity.class.getSimpleName();

    /**
     * Chosen photos in tap order. A photo tapped twice appears twice, because nothing is checked
     * before adding.
     */
    private List<PhotoItem> selectedPhotos;
    /**
     * The list that gridAdapter was built with. loadGroup empties and refills this same object, so
     * the field is never reassigned after setupGrid.
     */
    private List<PhotoItem> photos;
    private PhotoGridAdapter gridAdapter;

    private GridView photoGrid;
    private ListView groupList;
    private Typeface iconTypeface;

    private HorizontalScrollView selectedScroll;
    private TextView selectedCountView;
    /**
     * Runnable that scrolls the selected strip to the far right; it is posted after each thumbnail
     * is added.
     */
    private Runnable scrollToEnd;
    private TextView headerView, backView;
    /**
     * Album, then date-taken string, then photos. The outer TreeMap keeps albums in sorted name
     * order, and that order links album list positions to keys.
     */
    private Map<String, Map<String, List<PhotoItem>>> photoGroups;

    /**
     * Adds up the size of each date list in one album; for example, lists of 4 and 1 give 5. The
     * album must already be present as a key.
     */
    private int countPhotos(String groupName) {
        int nPhoto = 0;
        for (Map.Entry<String, List<PhotoItem>> dateGroup : photoGroups.get(groupName).entrySet()) {
            nPhoto += dateGroup.getValue().size();
        }
        return nPhoto;
    }

    /**
     * Null selects the album list screen, with the default title and back icon. A name selects the
     * grid screen, with that name as the title. onBackPressed decides what to do from the
     * visibility set here.
     */
    private void updateHeader(String groupName) {
        final String defaultTitle = getString(getMaxSelection() == 1 ? R.string.select_photo : R.string.select_photos);
        headerView.setText(groupName == null ? defaultTitle : groupName);
        /* special icon */
        backView.setText(getString(groupName == null
                ? R.string.remove_character
                : R.string.back_character));
        if (groupName == null) {
            photoGrid.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
        } else {
            photoGrid.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.GONE);
        }
    }

    /* Load photo data */
    private void loadPhotos() {
        // A fresh map on each call; any previous grouping is discarded.
        photoGroups = new TreeMap<>();

        final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};

        // No filter and no sort order, so all external image rows arrive in provider order.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (cursor.moveToFirst()) {
            String imgFolderName;
            String imgFilePath;
            long imgId;
            String imgDateTakenString;
            // Column indexes are resolved once before the loop and reused for every row.
            int folderNameColumn = cursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateTakenColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int imagePathColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

            do {
                imgFolderName = cursor.getString(folderNameColumn);
                // A file at the storage root has no album name; the TreeMap takes no null key.
                if (imgFolderName == null) {
                    imgFolderName = "";
                }
                // Check if folder has exist.
                if (!photoGroups.containsKey(imgFolderName)) {
                    photoGroups.put(imgFolderName, null);
                }

                // Check if the date taken exists as a sub group
                imgDateTakenString = cursor.getString(dateTakenColumn);
                // The key put with a null value just above gets its real map here, so each album
                // ends up with a non-null date map.
                Map<String, List<PhotoItem>> dateMap = photoGroups.get(imgFolderName);
                if (dateMap == null) {
                    dateMap = new HashMap<>();
                    photoGroups.put(imgFolderName, dateMap);
                }
                // The date string is used as the key unchanged. Rows with no date share a null
                // key, which a HashMap allows.
                if (!dateMap.containsKey(imgDateTakenString)) {
                    dateMap.put(imgDateTakenString, null);
                }

                imgFilePath = cursor.getString(imagePathColumn);
                imgId = cursor.getLong(idColumn);

                List<PhotoItem> photos;
                // The null placeholder for the date key is swapped for a new list, and a photo is
                // added to it below, so no list stays empty.
                if ((photos = photoGroups.get(imgFolderName).get(imgDateTakenString)) == null) {
                    photos = new ArrayList<>();
                    photoGroups.get(imgFolderName).put(imgDateTakenString, photos);
                }

                // Stays 0 when the date is null or does not parse, so such photos go after every
                // positive date in the sort.
                long imgDateTakenLong = 0;
                if (imgDateTakenString != null) {
                    try {
                        imgDateTakenLong = Long.parseLong(imgDateTakenString);
                    } catch (Throwable e) {
                        Log.w(TAG,
                                String.format("Parse date string %s to long value ERROR!", imgDateTakenString),
                                e);
                    }
                }

                photos.add(new PhotoItem(imgFilePath, imgDateTakenLong, imgId));
            } while (cursor.moveToNext());

            // Logs each album, date key and file path at info level.
            Log.i(TAG, "Photo data:");
            for (Map.Entry<String, Map<String, List<PhotoItem>>> group : photoGroups.entrySet()) {
                Log.i(TAG, "Group: " + group.getKey());
                for (Map.Entry<String, List<PhotoItem>> dateGroup : photoGroups.get(group.getKey()).entrySet()) {
                    Log.i(TAG, "Date taken: " + dateGroup.getKey());
                    List<PhotoItem> photos = photoGroups.get(group.getKey()).get(dateGroup.getKey());
                    for (int idx = 0; idx < photos.size(); idx++) {
                        Log.i(TAG, photos.get(idx).getPath());
                    }
                }
            }
        }
        // Runs also when moveToFirst finds no rows; photoGroups is then empty and the album list
        // gets no entries.
        cursor.close();
    }

    /* Populate photo groups to UI */
    private void populateGroups() {
        // One AlbumItem per album, in the TreeMap's sorted order, so the nth list row is the nth
        // key that loadGroup reads.
        List<AlbumItem> listAlbum = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<PhotoItem>>> group : photoGroups.entrySet()) {

            // Takes the first photo of the first date subgroup the HashMap iterates as the
            // thumbnail. Because loadPhotos never leaves a map or list empty, get(0) is always
            // present.
            PhotoItem singlePhotoItem = group.getValue()
                    .entrySet()
                    .iterator()
                    .next()
                    .getValue()
                    .get(0);

            final String groupName = group.getKey();

            String fullPath = singlePhotoItem.getPath();
            // This takes the path up to where "<album>/" first appears. For example,
            // "/sdcard/DCIM/Camera/a.jpg" with album "Camera" gives "/sdcard/DCIM/".
            // A name that is no folder segment of the path gives an empty folder path.
            int albumStart = fullPath.indexOf(groupName + "/");
            // For the empty album name the search is for "/". For a path like "/x.png" this is
            // found at 0, so the folder path is empty.
            final String folderPath = albumStart < 0 ? "" : fullPath.substring(0, albumStart);

            listAlbum.add(new AlbumItem(
                    groupName,
                    folderPath,
                    ThumbnailLoader.loadThumbnail(singlePhotoItem.getPath(), ThumbnailLoader.getThumbnailSize(this, 256)),
                    countPhotos(group.getKey()))
            );
        }

        // getHeaderTypeface can be null and is handed to the adapter unchanged.
        AlbumListAdapter groupAdapter = new AlbumListAdapter(this, listAlbum, getHeaderTypeface());
        groupList.setAdapter(groupAdapter);

        // Register event
        groupList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadGroup(position);
            }
        });
    }

    /* When select a group */
    private void loadGroup(int position) {
        photos.clear();

        // Turns the row position back into an album name through the sorted key order. This stays
        // correct only while photoGroups does not change after the list was built.
        String groupName = (String) photoGroups.keySet().toArray()[position];
        for (Map.Entry<String, List<PhotoItem>> dateGroup : photoGroups.get(groupName).entrySet()) {
            for (PhotoItem photo : dateGroup.getValue()) {
                photos.add(photo);
            }
        }

        // A larger dateTaken goes first, so dates 5 and 9 are ordered 9, 5. Collections.sort is
        // stable, so equal dates keep the order in which they were gathered.
        Collections.sort(photos, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem t1, PhotoItem t2) {
                return compareByDate(t1, t2);
            }

            public int compareByDate(PhotoItem t1, PhotoItem t2) {
                if (t1.getDateTaken() < t2.getDateTaken()) return 1;
                if (t1.getDateTaken() > t2.getDateTaken()) return -1;

                return 0;
            }
        });

        // Tells the grid to redraw from the refilled shared list.
        gridAdapter.notifyDataSetChanged();

        updateHeader(groupName);
    }

    /* When select a photo */
    private void addSelectedPhoto(final PhotoItem photo) {
        // No limit or duplicate check happens here; the grid click handler checks the limit before
        // calling.
        selectedPhotos.add(photo);
        /* Create UI for selected photo */
        LinearLayout wrapper = findViewById(R.id.selectedPhotosSubLayout);
        // Passing the strip as parent with attach false only supplies layout parameters. The
        // wrapper is attached explicitly further down.
        View photoItemLayout = getLayoutInflater().inflate(R.layout.selected_photo_item, wrapper, false);
        final RelativeLayout itemWrapper = photoItemLayout.findViewById(R.id.selectedPhotoItemWrapper);
        ImageView imgView = photoItemLayout.findViewById(R.id.imgThumb);
        imgView.setImageBitmap(ThumbnailLoader.loadThumbnail(photo.getPath(), ThumbnailLoader.getThumbnailSize(this, 256)));
        Button removeBtn = photoItemLayout.findViewById(R.id.btnRemovePhoto);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the first equal entry from the selection and detaches this thumbnail from
                // its current parent, freeing one slot under the limit.
                selectedPhotos.remove(photo);
                ViewGroup parent = (ViewGroup) itemWrapper.getParent();
                parent.removeView(itemWrapper);
            }
        });
        removeBtn.setTypeface(iconTypeface);
        wrapper.addView(itemWrapper);

        // Posting defers the scroll to a later turn of the UI thread, after the new thumbnail is
        // laid out, so the strip ends showing it at the right.
        selectedScroll.post(scrollToEnd);
    }

    /**
     * Relies on photoGrid and selectedCountView already being found. It creates the lists used by
     * loadGroup and the grid click handler.
     */
    private void setupGrid() {
        photos = new ArrayList<>();
        gridAdapter = new PhotoGridAdapter(this, photos);

        photoGrid.setAdapter(gridAdapter);

        selectedPhotos = new ArrayList<>();

        // Only a limit of 1 uses the single-photo text. Otherwise the limit is inserted into the
        // multiple-photos string.
        String selectedPhotoCountText = getMaxSelection() == 1
                ? getString(R.string.select_a_photo)
                : getString(R.string.select_multiple_photos, getMaxSelection());
        selectedCountView.setText(selectedPhotoCountText);
    }

    // Maximum selection shot: single or multiple
    public int getMaxSelection() {
        // With 0, the grid handler's test size < 0 is false for every size, so no tap adds a
        // photo. The header and count text take the plural branch, since 0 is not 1.
        return 0;
    }

    @Override
    public void onBackPressed() {
        // While the grid shows, back goes to the album list and leaves the grid list as it is.
        // Otherwise the default back behaviour runs.
        if (photoGrid.getVisibility() == View.VISIBLE) {
            updateHeader(null);
        } else {
            super.onBackPressed();
        }
    }

    public Typeface getHeaderTypeface() {
        // Returning null makes onCreate skip setting the header and count typefaces, and the album
        // adapter receives null.
        return null;
    }

    // When done is clicked, all selected photos are passed here to handle
    public void onPhotosConfirmed(List<PhotoItem> selectedPhotos) {
        // Handle your code here
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen and the icon font is loaded before super.onCreate and
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iconTypeface = Typeface.createFromAsset(getAssets(), "MaterialIcons-Regular.ttf");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photopicker);

        RelativeLayout topContentView = findViewById(R.id.topBar);
        // The value from getTopBarColor is parsed into the top bar's background color.
        topContentView.setBackgroundColor(Color.parseColor(getTopBarColor()));

        headerView = findViewById(R.id.tvTopHeader);
        headerView.setSelected(true);
        selectedCountView = findViewById(R.id.tvSelectedPhotoNum);
        if (getHeaderTypeface() != null) {
            headerView.setTypeface(getHeaderTypeface());
            selectedCountView.setTypeface(getHeaderTypeface());
        }
        headerView.setText(getString(getMaxSelection() == 1
                ? R.string.select_photo
                : R.string.select_photos));
        backView = findViewById(R.id.tvBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backView.setTypeface(iconTypeface);

        selectedScroll = findViewById(R.id.selectedPhotoScrollView);
        scrollToEnd = new Runnable() {
            @Override
            public void run() {
                selectedScroll.fullScroll(View.FOCUS_RIGHT);
            }
        };
        groupList = findViewById(R.id.photoGroupList);

        photoGrid = findViewById(R.id.photoGridView);
        // Starts on the album list; the grid stays hidden until an album is picked.
        photoGrid.setVisibility(View.GONE); // Use visibility to handle two state

        // loadPhotos must come first because populateGroups reads photoGroups. All the view fields
        // these calls touch are assigned above.
        loadPhotos();
        populateGroups();
        setupGrid();

        // Register grid's items
        photoGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Extra taps are dropped: with a limit of 2 and 2 already chosen, 2 < 2 is false.
                if (selectedPhotos.size() < getMaxSelection()) {
                    addSelectedPhoto(photos.get(position));
                }
            }
        });

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Hands over the selectedPhotos field itself, so the handler sees later additions
                 // and removals.
                 onPhotosConfirmed(selectedPhotos);
            }
        });
    }

    // Set background color of top bar
    public String getTopBarColor() {
        // onCreate passes this value to Color.parseColor for the top bar background.
        return null;
    }
}
