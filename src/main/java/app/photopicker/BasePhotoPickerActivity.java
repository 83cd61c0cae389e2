/*
 * Lets the user pick photos from the device's external image store, using two screens that swap by
 * visibility: a list of albums and a grid of one album's photos. onCreate finds the views, then
 * runs loadPhotos to group every image row by album name and date-taken string into photoGroups,
 * then populateGroups to build one album entry per key, then setupGrid to create the grid list and
 * the selection list. Tapping an album refills the grid list newest first. Tapping a photo appends
 * it to the selection and to a thumbnail strip until getMaxSelection is reached. Subclasses supply
 * the limit, the header font, the bar color and the handler that the done button calls with the
 * selection.
 */
package app.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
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

public abstract class BasePhotoPickerActivity extends Activity {
    protected static final String TAG = PhotoPickerActivity.class.getSimpleName();

    /**
     * Photos chosen so far, in tap order. The same photo can be added more than once, because
     * nothing is checked before adding.
     */
    private List<PhotoItem> selectedPhotos;
    /**
     * Backing list of the grid, built once in setupGrid and handed to gridAdapter. loadGroup
     * clears and refills this same list rather than replacing it.
     */
    private List<PhotoItem> photos;
    private PhotoGridAdapter gridAdapter;

    private GridView photoGrid;
    private ListView groupList;
    private Typeface iconTypeface;

    private HorizontalScrollView selectedScroll;
    private TextView selectedCountView;
    /**
     * Scrolls the selected strip to its right end. It is built once in onCreate and posted after
     * each added thumbnail.
     */
    private Runnable scrollToEnd;
    private TextView headerView, backView;
    /**
     * Maps album name to date-taken string to photos. It is a TreeMap, so albums iterate in sorted
     * name order, and both the album list and loadGroup's position lookup rely on that order.
     */
    private Map<String, Map<String, List<PhotoItem>>> photoGroups;

    /**
     * Sums the list sizes over every date subgroup of one album; for example, dates holding 3 and
     * 2 photos give 5. The album must already be a key in photoGroups.
     */
    private int countPhotos(String groupName) {
        int nPhoto = 0;
        for (Map.Entry<String, List<PhotoItem>> dateGroup : photoGroups.get(groupName).entrySet()) {
            nPhoto += dateGroup.getValue().size();
        }
        return nPhoto;
    }

    /**
     * A null name restores the album list state, with the default title and the first back icon.
     * Any name shows the grid state, with that name as the title. The visibility of the two views
     * is the only record of which screen is shown, and onBackPressed reads it.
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
        // Rebuilt from scratch on each call, so any earlier groups are dropped.
        photoGroups = new TreeMap<>();

        final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};

        // No selection and no sort order, so every external image row is read in the order the
        // provider returns it.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (cursor.moveToFirst()) {
            String imgFolderName;
            String imgFilePath;
            long imgId;
            String imgDateTakenString;
            // Column indexes are looked up once, before the loop, and reused for each row.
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
                // A new album key was stored with a null value just above. This swaps in a real
                // map, so from here on each album maps to a non-null map.
                Map<String, List<PhotoItem>> dateMap = photoGroups.get(imgFolderName);
                if (dateMap == null) {
                    dateMap = new HashMap<>();
                    photoGroups.put(imgFolderName, dateMap);
                }
                // Date keys come straight from the column as strings. A row with no date is stored
                // under a null key, which a HashMap accepts.
                if (!dateMap.containsKey(imgDateTakenString)) {
                    dateMap.put(imgDateTakenString, null);
                }

                imgFilePath = cursor.getString(imagePathColumn);
                imgId = cursor.getLong(idColumn);

                List<PhotoItem> photos;
                // Same two-step pattern for the date key: the null placeholder is replaced by a
                // new list. Every list in photoGroups therefore gets at least one photo, added
                // just below.
                if ((photos = photoGroups.get(imgFolderName).get(imgDateTakenString)) == null) {
                    photos = new ArrayList<>();
                    photoGroups.get(imgFolderName).put(imgDateTakenString, photos);
                }

                // A missing or unparsable date leaves 0, so in loadGroup such photos sort after
                // every photo with a positive date.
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

                photos.add(new PhotoItem(imgFilePath, imgDateTakenLong , imgId));
            } while (cursor.moveToNext());

            // Writes every album, date key and path to the info log.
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
        // Also reached when the query returns no rows. photoGroups then stays empty, and
        // populateGroups adds no albums.
        cursor.close();
    }

    /* Populate photo groups to UI */
    private void populateGroups() {
        // Builds one AlbumItem per album in photoGroups' sorted order, so list position n matches
        // the nth key that loadGroup looks up.
        List<AlbumItem> listAlbum = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<PhotoItem>>> group : photoGroups.entrySet()) {

            // The first photo of whichever date subgroup the HashMap yields first becomes the
            // album's thumbnail. loadPhotos never leaves a map or list empty, so get(0) always
            // finds a photo.
            PhotoItem singlePhotoItem = group.getValue()
                    .entrySet()
                    .iterator()
                    .next()
                    .getValue()
                    .get(0);

            final String groupName = group.getKey();

            String fullPath = singlePhotoItem.getPath();
            // The folder path is the prefix before "<album>/". For example,
            // "/sdcard/Pictures/Foo/x.png" with album "Foo" gives "/sdcard/Pictures/".
            // A name that is no folder segment of the path gives an empty folder path.
            int albumStart = fullPath.indexOf(groupName + "/");
            // An album stored under the empty name searches for "/". For a path starting with "/"
            // this is found at 0, which gives an empty folder path.
            final String folderPath = albumStart < 0 ? "" : fullPath.substring(0, albumStart);

            listAlbum.add(new AlbumItem(
                    groupName,
                    folderPath,
                    ThumbnailLoader.loadThumbnail(singlePhotoItem.getPath(), ThumbnailLoader.getThumbnailSize(this, 256)),
                    countPhotos(group.getKey()))
            );
        }

        // The header typeface may be null; it is passed through as given.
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

        // Maps the list position back to an album through the TreeMap's sorted key order. This
        // holds only while photoGroups is unchanged after populateGroups ran.
        String groupName = (String) photoGroups.keySet().toArray()[position];
        for (Map.Entry<String, List<PhotoItem>> dateGroup : photoGroups.get(groupName).entrySet()) {
            for (PhotoItem photo : dateGroup.getValue()) {
                photos.add(photo);
            }
        }

        // Sorts newest first: a larger dateTaken comes earlier, so dates 2000 and 1000 come out as
        // 2000, then 1000. Equal dates keep their gathered order, because Collections.sort is
        // stable.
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

        // Called after the shared list is refilled, so the grid redraws with the new album.
        gridAdapter.notifyDataSetChanged();

        updateHeader(groupName);
    }

    /* When select a photo */
    private void addSelectedPhoto(final PhotoItem photo) {
        // The grid handler checks the limit before calling this. The method itself adds without
        // checking size or duplicates.
        selectedPhotos.add(photo);
        /* Create UI for selected photo */
        LinearLayout wrapper = findViewById(R.id.selectedPhotosSubLayout);
        // Inflated with the strip as parent only to get layout parameters, without attaching. The
        // wrapper view is added explicitly below.
        View photoItemLayout = getLayoutInflater().inflate(R.layout.selected_photo_item, wrapper, false);
        final RelativeLayout itemWrapper = photoItemLayout.findViewById(R.id.selectedPhotoItemWrapper);
        ImageView imgView = photoItemLayout.findViewById(R.id.imgThumb);
        imgView.setImageBitmap(ThumbnailLoader.loadThumbnail(photo.getPath(), ThumbnailLoader.getThumbnailSize(this, 256)));
        Button removeBtn = photoItemLayout.findViewById(R.id.btnRemovePhoto);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first equal entry from the selection and removes this thumbnail from
                // whatever parent it has now, which frees one slot under the limit.
                selectedPhotos.remove(photo);
                ViewGroup parent = (ViewGroup) itemWrapper.getParent();
                parent.removeView(itemWrapper);
            }
        });
        removeBtn.setTypeface(iconTypeface);
        wrapper.addView(itemWrapper);

        // Posted rather than run at once, so the scroll happens on a later turn of the UI thread,
        // after the new thumbnail is laid out. The newest thumbnail then shows at the right end.
        selectedScroll.post(scrollToEnd);
    }

    private void setupGrid() {
        // Must run after onCreate has found photoGrid and selectedCountView. It creates the lists
        // that the grid click handler and loadGroup use.
        photos = new ArrayList<>();
        gridAdapter = new PhotoGridAdapter(this, photos);

        photoGrid.setAdapter(gridAdapter);

        selectedPhotos = new ArrayList<>();

        // A limit of exactly 1 picks the single-photo text. Any other value is filled into the
        // multiple-photos string.
        String selectedPhotoCountText = getMaxSelection() == 1
                ? getString(R.string.select_a_photo)
                : getString(R.string.select_multiple_photos, getMaxSelection());
        selectedCountView.setText(selectedPhotoCountText);
    }

    // Maximum selection shot: single or multiple
    protected abstract int getMaxSelection();

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // In the grid state, back returns to the album list instead of leaving, and the grid list
        // stays as it is until the next loadGroup refills it. From the album list, the default
        // back behaviour runs.
        if (photoGrid.getVisibility() == View.VISIBLE) {
            updateHeader(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * May return null; onCreate then keeps the default header and count fonts.
     */
    protected abstract Typeface getHeaderTypeface();

    // When done is clicked, all selected photos are passed here to handle
    protected abstract void onPhotosConfirmed(List<PhotoItem> selectedPhotos);

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set and the icon font loaded before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iconTypeface = Typeface.createFromAsset(getAssets(), "MaterialIcons-Regular.ttf");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photopicker);

        RelativeLayout topContentView = findViewById(R.id.topBar);
        // The color string from the subclass is parsed here and used as the top bar background.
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
        // The picker starts in the album list state, with the grid hidden until an album is
        // tapped.
        photoGrid.setVisibility(View.GONE); // Use visibility to handle two state

        // Order matters: populateGroups reads the photoGroups that loadPhotos fills, and every
        // view field these three calls use is assigned above.
        loadPhotos();
        populateGroups();
        setupGrid();

        // Register grid's items
        photoGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Taps beyond the limit are ignored. For example, with a limit of 3 and 3 photos
                // selected, 3 < 3 is false, so nothing is added.
                if (selectedPhotos.size() < getMaxSelection()) {
                    addSelectedPhoto(photos.get(position));
                }
            }
        });

        Button btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Passes the selection field itself, so later taps or removals change the list
                 // the handler holds.
                 onPhotosConfirmed(selectedPhotos);
            }
        });
    }

    // Set background color of top bar
    protected abstract String getTopBarColor();
}
