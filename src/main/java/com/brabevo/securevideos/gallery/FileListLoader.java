/*
 * Lists, off the main thread, the files in the folder that the key can decrypt, keeps the last
 * list, and reloads when FileChangeObserver reports a change. The constructor reads the folder and
 * key from the arguments and starts watching, and onReset stops watching, so the observer runs
 * from construction until reset.
 */
package com.brabevo.securevideos.gallery;

import static com.brabevo.securevideos.gallery.ImageGridFragment.DEBUG;
import static com.brabevo.securevideos.gallery.ImageGridFragment.TAG;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brabevo.vfs.CipherKey;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the files of a folder that the key can open, and reloads when the
 * folder changes.
 */
class FileListLoader extends AsyncTaskLoader {

  /**
   * Last delivered list; null before the first load, after a reset, or when no key was given.
   */
  private List cachedFiles;

  private Uri folderUri;

  private FileObserver observer;

  CipherKey keySpec;

  @Override
  public void deliverResult(Object data) {
    deliverFiles((List) data);
  }

  /* Runs on the UI thread */
  public void deliverFiles(List files) {
    if (isReset()) {
      return;
    }

    // Cached even while stopped, so that onStartLoading can hand it out at once.
    cachedFiles = files;

    if (isStarted()) {
      super.deliverResult(files);
    }

  }

  public FileListLoader(Context context, Bundle args) {
    super(context);
    folderUri = args.getParcelable("data");
    keySpec = args.getParcelable("keyspec");
    observer = new FileChangeObserver(this, folderUri.getPath());
    observer.startWatching();
  }

  @Override
  public List loadInBackground() {
    return loadFiles();
  }

  @Override
  protected void onStartLoading() {
    if (cachedFiles != null) {
      deliverFiles(cachedFiles);
    }

    // A null result from loadFiles leaves the cache null, so each start reloads until a list
    // exists.
    if (takeContentChanged() || cachedFiles == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
  }

  @Override
  protected void onReset() {
    onStopLoading();
    cachedFiles = null;
    observer.stopWatching();
  }

  public List loadFiles() {
    if (DEBUG) {
      Log.d(TAG, "loadInBackground() hasKey=" + (keySpec != null));
    }
    // Without a key nothing is listed, and the grid stays empty.
    if (keySpec != null) {
      // listFiles returns null if the path is not a readable directory; the grid then shows empty.
      final File[] files = new File(folderUri.getPath()).listFiles(new ImageFileFilter(this));
      return files == null ? null : Arrays.asList(files);
    }
    return null;
  }

}
