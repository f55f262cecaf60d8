package com.brabevo.filepicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Background loader for the filtered and sorted contents of one directory. It caches the last
 * result.
 */
class FileListLoader extends android.support.v4.content.AsyncTaskLoader {

    String mimeType;
    private Uri dataUri;
    private List results;

    public FileListLoader(Context context, Bundle args) {
        super(context);
        this.dataUri = args.getParcelable("data");
        this.mimeType = args.getString("type");
    }

    /**
     * Get MIME type from file extension, or null if there is none
     */
    String getMimeType(File file) {
        String type = null;
        String fileName = file.getName();
        // For "clip.mp4" the index is 4, so the extension is "mp4". A name with no dot has no MIME
        // type.
        int extIndex = fileName.lastIndexOf('.');
        if (extIndex != -1) {
            String extension = fileName.substring(extIndex + 1);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Sets the results and then if the loader is started, deliver the
     * results to the client.
     */
    public void publishResults(List data) {
        // Results that arrive after a reset are ignored. They are only delivered while the loader
        // is started.
        if (!isReset()) {
            results = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    public void deliverResult(Object data) {
        publishResults((List) data);
    }


    /**
     * Loads the file list in the background
     */
    @Override
    public Object loadInBackground() {
        return loadFiles();
    }


    /**
     * Delivers any cached results, then loads again if needed.
     */
    @Override
    protected void onStartLoading() {
        // Cached results are delivered immediately when the loader starts, without waiting for a
        // reload.
        if (results != null) {
            publishResults(results);
        }
        if (takeContentChanged() || results == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Stops the loader first so a running load is cancelled before the cache is cleared.
        onStopLoading();
        results = null;
    }

    public List loadFiles() {
        File dir = new File(dataUri.getPath());
        File[] files = dir.listFiles(new MimeTypeFilter(this));
        // listFiles returns null for a path that is not a directory or cannot be read.
        if (files == null) {
            // Not a readable directory
            return Collections.emptyList();
        }
        // Sorts folders first, then by name. The array is wrapped, not copied.
        Arrays.sort(files, new FileNameComparator(this));
        return Arrays.asList(files);
    }
}
