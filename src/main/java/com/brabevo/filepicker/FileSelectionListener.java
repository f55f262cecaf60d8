package com.brabevo.filepicker;

import android.net.Uri;

import java.util.List;

/**
 * Interface for listening for when a user clicks a file item to select it for
 * handling an intent. The Activity the fragments are attached to MUST
 * implement this interface.
 */
public interface FileSelectionListener {


    /**
     * Notify the parent Activity that a file has been selected.
     *
     * @param pathname The full path name (URI) of the selected file.
     * @param isFolder True if the selected file is a directory.
     */
    void onFileSelected(Uri pathname, boolean isFolder);

    /**
     * Called when the action item is pressed, with the File objects that are currently checked.
     */
    void onFilesSelected(List files);
}
