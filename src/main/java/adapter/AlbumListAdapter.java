/*
 * Turns a list of albums into list-view rows showing cover, name, folder path and photo count,
 * with an optional typeface on the three texts. The list view takes the count from getCount and
 * calls getView for each visible row, passing back a scrolled-off row for reuse, and every field
 * is refilled from the album at that position.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import model.AlbumItem;

import photo.corner.heartanimationphotoeffect.com.R;

/**
 * The album list: one row per album with its cover, name, folder path and photo count.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumItem> albums;
    private final Typeface typeface;

    /**
     * A null typeface keeps the row layout's default.
     */
    public AlbumListAdapter(Context context, List<AlbumItem> albums, Typeface typeface) {
        this.context = context;
        this.albums = albums;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the list view; a reused row
        // keeps the previous album's values until the lines below overwrite them.
        View row = convertView != null
                ? convertView
                : LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        AlbumItem album = albums.get(position);

        ImageView cover = row.findViewById(R.id.imgAlbumCover);
        cover.setImageBitmap(album.getCover());
        TextView name = row.findViewById(R.id.tvAlbumName);
        name.setText(album.getName());
        TextView folderPath = row.findViewById(R.id.tvAlbumPath);
        folderPath.setText(album.getFolderPath());
        TextView photoCount = row.findViewById(R.id.tvPhotoCount);
        // setText with a bare int would look the number up as a string resource id, hence
        // String.valueOf.
        photoCount.setText(String.valueOf(album.getPhotoCount()));

        if (typeface != null) {
            name.setTypeface(typeface);
            folderPath.setTypeface(typeface);
            photoCount.setTypeface(typeface);
        }
        return row;
    }
}
