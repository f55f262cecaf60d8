/*
 * Watches a folder for file events and, when an entry is added, removed, moved or finished being
 * written, tells the owning FileListLoader that its content changed. The event arrives on the
 * observer's own thread, so the notice is posted to the main looper before it reaches the loader.
 * Other events are only logged, and only when DEBUG is on.
 */
package com.brabevo.securevideos.gallery;

import static com.brabevo.securevideos.gallery.ImageGridFragment.DEBUG;
import static com.brabevo.securevideos.gallery.ImageGridFragment.TAG;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class FileChangeObserver extends FileObserver {
  /**
   * Loader that gets the change notice; its constructor starts this observer and its onReset stops
   * it.
   */
  final FileListLoader fileLoader;

  FileChangeObserver(FileListLoader fileLoader, String file) {
    // The single-argument FileObserver constructor watches every event kind on this path.
    super(file);
    this.fileLoader = fileLoader;
  }

  @Override
  public void onEvent(int ev, String file) {
    // The mask can carry several flags at once, so each is tested on its own rather than in an
    // else-if chain. Only CLOSE_WRITE, CREATE, DELETE, MOVED_FROM and MOVED_TO set this.
    boolean update = false;
    if ((ev & OPEN) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was opened");
      }
    }
    if ((ev & MODIFY) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was written to");
      }
    }
    if ((ev & CLOSE_WRITE) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was closed (read/write)");
      }
      update = true;
    }
    if ((ev & CLOSE_NOWRITE) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was closed (read only)");
      }
    }
    if ((ev & CREATE) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was created");
      }
      update = true;
    }
    if ((ev & DELETE) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was deleted");
      }
      update = true;
    }
    if ((ev & MOVED_FROM) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was moved from the monitored directory");
      }
      update = true;
    }
    if ((ev & MOVED_TO) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was moved to the monitored directory");
      }
      update = true;
    }
    if ((ev & MOVE_SELF) != 0) {
      if (DEBUG) {
        Log.d(TAG, "The monitored file or directory was moved");
      }
    }
    if ((ev & DELETE_SELF) != 0) {
      if (DEBUG) {
        Log.d(TAG, "The monitored file or directory was deleted");
      }
    }
    if ((ev & ATTRIB) != 0) {
      if (DEBUG) {
        Log.d(TAG, file + " was was updated");
      }
    }
    if (update) {
      // Events come on the observer's thread; onContentChanged runs on the main thread, where it
      // forces a load if the loader is started; otherwise it is taken on the next onStartLoading.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          fileLoader.onContentChanged();
        }
      });
    }
  }
}
