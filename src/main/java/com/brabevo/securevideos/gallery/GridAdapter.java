/*
 * Adapts a list of File items to square grid cells, each showing the file name and a thumbnail
 * requested from the fragment's image fetcher. GridLayoutListener supplies the column count and
 * the item height once the grid is measured. Until then numColumns is 0 and the shared layout
 * params use MATCH_PARENT height. The checked state of each cell is redrawn as a color filter
 * every time it is bound.
 */
package com.brabevo.securevideos.gallery;

import static com.brabevo.securevideos.gallery.ImageGridFragment.DEBUG;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevo.securevideos.R;

import java.io.File;

class GridAdapter extends ArrayAdapter {
    final ImageGridFragment fragment;

    private final Context context;

    private int itemHeight = 0;

    private int numColumns = 0;

    private AbsListView.LayoutParams itemLayoutParams;

    public GridAdapter(ImageGridFragment fragment, Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0);
        this.fragment = fragment;
        this.context = context;
        itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View newItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.grid_item_video, parent, false);
    }

    private void bindView(View v, ArrayAdapter a, int position) {
        // Fresh or recycled views may carry an older height; the comparison skips re-setting
        // params that already match.
        if (v.getLayoutParams().height != itemHeight) {
            v.setLayoutParams(itemLayoutParams);
        }

        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final TextView textView = (TextView) v.findViewById(android.R.id.text1);
        final File file = (File) a.getItem(position);
        final String fileName = file.getName();
        textView.setText(fileName);
        final Uri uri = Uri.fromFile((File) getItem(position));
        Log.d("Debug", "bindView " + position + "," + imageView + "," + uri);
        fragment.imageFetcher.loadImage(uri, imageView);
        boolean selected = fragment.gridView.isItemChecked(position);
        // Recycled views keep the filter of the item they last showed, so the checked state is
        // applied again on each bind.
        fragment.setGridItemColorFilter(imageView, selected);

    }

    /**
     * Returns the current number of columns for the GridView
     */
    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Sets the item height for grid items and the image size of the fetcher.
     */
    public void setItemHeight(int height) {
        // An equal height returns early, which avoids a needless rebind of every cell.
        if (height == itemHeight) {
            return;
        }
        itemHeight = height;
        itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // The fetcher's image size follows the cell height, so thumbnails are requested at the
        // square cell size.
        fragment.imageFetcher.setImageSize(height);
        // Rebinds the visible cells so they pick up the new layout params.
        notifyDataSetChanged();
    }

    /**
     * Sets the number of columns in the GridView
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (DEBUG) {
                Log.d("ImageWorker", "getView(" + position + "," + view + "," + container +")");
            }
            if (view == null) {
                view = newItemView(position, container);
            }
            // fragment.adapter is this same adapter, created in ImageGridFragment.onCreate.
            bindView(view, fragment.adapter, position);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
