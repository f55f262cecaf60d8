package com.brabevo.securevideos.gallery;

import static com.brabevo.securevideos.gallery.ImageGridFragment.DEBUG;
import static com.brabevo.securevideos.gallery.ImageGridFragment.TAG;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.brabevo.util.VersionUtils;

/**
 * Works out the grid's column count and square cell size the first time the grid has a usable
 * width, then unregisters itself.
 */
class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ImageGridFragment fragment;

  GridLayoutListener(ImageGridFragment fragment) {
    this.fragment = fragment;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onGlobalLayout() {
    if (fragment.adapter.getNumColumns() == 0) {
      // Integer division; for example, a width of 1080 with thumbnailSize 200 and spacing 10 gives
      // 1080 / 210 = 5 columns.
      final int numColumns =
          fragment.gridView.getWidth() / (fragment.thumbnailSize + fragment.thumbnailSpacing);
      // A count of zero, such as a width of 0 before the first layout, keeps the listener for the
      // next pass.
      if (numColumns > 0) {
        // Continuing the example, 1080 / 5 - 10 = 206 pixels, which becomes the item height so the
        // cells are square.
        final int columnWidth = (fragment.gridView.getWidth() / numColumns) - fragment.thumbnailSpacing;
        fragment.adapter.setNumColumns(numColumns);
        fragment.adapter.setItemHeight(columnWidth);
        if (DEBUG) {
          Log.d(TAG, "onCreateView - numColumns set to " + numColumns);
        }
        if (VersionUtils.hasJellyBean()) {
          // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only have the
          // other name.
          fragment.gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          fragment.gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
      }
    }
  }
}
