package com.brabevo.filepicker;

import android.view.View;
import android.widget.TextView;

import com.brabevo.securevideos.R;

/**
 * Simple view holder for the file item.
 */
class FileItemHolder {

    final PickFilesFragment pickFilesFragment;
    /**
     * The TextView in which to display the file's name.
     */
    public TextView label;

    /**
     * The pendingTask that loads the file's name.
     */
    public LoadNameTask pendingTask;

    /**
     * True if the name is loaded.
     */
    public boolean loaded;

    /**
     * Looks up the label by id text1 inside the item view.
     */
    public FileItemHolder(PickFilesFragment pickFilesFragment, View convertView) {
        this.pickFilesFragment = pickFilesFragment;
        label = (TextView) convertView.findViewById(R.id.text1);
    }
}
