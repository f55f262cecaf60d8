package com.brabevo.securevideos.gallery;

import android.widget.AbsListView;

import com.brabevo.util.VersionUtils;

/**
 * Pauses thumbnail loading during a fling, but only on versions before Honeycomb.
 */
class GridScrollListener implements AbsListView.OnScrollListener {
  final ImageGridFragment fragment;

  GridScrollListener(ImageGridFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    // Pause fetcher to ensure smoother scrolling when flinging
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
      // Before Honeycomb pause image loading on scroll to help with performance
      if (!VersionUtils.hasHoneycomb()) {
        fragment.imageFetcher.setPauseWork(true);
      }
    } else {
      // Any state other than fling resumes loading, so a pause never outlives the fling.
      fragment.imageFetcher.setPauseWork(false);
    }
  }
}
