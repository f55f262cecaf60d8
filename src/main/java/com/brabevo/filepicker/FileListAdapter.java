package com.brabevo.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brabevo.securevideos.R;

import java.io.File;

/**
 * Array adapter of File items. Each row's label is filled in by an asynchronous LoadNameTask.
 */
class FileListAdapter extends ArrayAdapter {

    final PickFilesFragment fragment;

    public FileListAdapter(PickFilesFragment fragment, Context context) {
        // Passing 0 as the resource is acceptable because getView inflates its own layout.
        super(context, 0);
        this.fragment = fragment;
    }

    /**
     * Create a new item with a given parent and position.
     */
    private View createItemView(int position, ViewGroup parent) {
        // Inflate a new layout.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(R.layout.layout_list_note, parent,
                false);
        // Initialize the item's tag with an ItemHolder object.
        // An object that holds the subviews associated with the item.
        itemView.setTag(new FileItemHolder(fragment, itemView));
        return itemView;
    }


    /**
     * Bind an existing item to a given datum.
     */
    private void bindItemView(View itemView, ArrayAdapter adapter, int position) {
        // Get the ViewHolder from the tag
        FileItemHolder holder = (FileItemHolder) itemView.getTag();
        // Fetch the file using @adapter, which was passed in
        File file = (File) adapter.getItem(position);
        // Ensure that any previous tasks associated with this
        // item are cancelled.
        if (holder.pendingTask != null) {
            // Cancels the previous task for this row so a late result cannot overwrite the newly
            // bound file.
            holder.pendingTask.cancel(true);
        }
        // Initialize the item's pendingTask field with a LoadNameTask
        holder.pendingTask = new LoadNameTask(
                fragment, itemView, file, null);
        // Put the new pendingTask into action
        holder.pendingTask.execute();
    }


    /**
     * Return a View that displays the data at the specified
     * position in the data set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Recycled views are reused, and binding always starts a new task for the current
        // position.
        if (convertView == null) {
            // Inflate a View to represent the current item in the list.
            itemView = createItemView(position, parent);
        } else {
            itemView = convertView;
        }
        // Bind the View to its corresponding datum.
        bindItemView(itemView, this, position);
        return itemView;
    }


}
