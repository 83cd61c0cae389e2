/*
 * Feeds a grid of thumbnails from the list the owner keeps; each cell spans its column, is
 * cellSize pixels tall, and decodes its photo's file anew whenever the grid asks for it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import model.PhotoItem;

/**
 * The photo grid: one square thumbnail per photo. It keeps the list it is given, so the owner
 * refills that list and calls notifyDataSetChanged.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoItem> photos;
    private final int cellSize;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
        // 120 dp as pixels, e.g. 240 at density 2.0, used both for the cell height and as the
        // decode target.
        this.cellSize = ThumbnailLoader.getThumbnailSize(context, 120);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The media id rather than the position.
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setBackgroundColor(0xFF9E9E9E);
        }
        // Set on every call so a reused cell drops its old photo; a null from an undecodable file
        // leaves the grey background showing.
        cell.setImageBitmap(ThumbnailLoader.loadThumbnail(photos.get(position).getPath(), cellSize));
        return cell;
    }
}
