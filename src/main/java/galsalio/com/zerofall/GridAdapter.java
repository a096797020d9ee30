/*
 * Backs a GridView with the given bitmap list, one ImageView per position, and uses the position
 * as the item id. Each cell is fixed at size by size pixels. CENTER_INSIDE scales a bitmap down to
 * fit but never enlarges it.
 */
package galsalio.com.zerofall;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The preview's icon grid: one square cell of size pixels per bitmap, in the order of Utility.icons.
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Bitmap> icons;
    private int size;

    public GridAdapter(Context context, ArrayList<Bitmap> icons, int size) {
        this.context = context;
        this.icons = icons;
        this.size = size;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView; size, scale and bitmap are set
        // again each time because a reused cell still shows another position.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cell.setImageBitmap(icons.get(position));
        return cell;
    }
}
