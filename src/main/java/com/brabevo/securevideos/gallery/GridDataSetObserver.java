package com.brabevo.securevideos.gallery;

import android.database.DataSetObserver;
import android.view.View;

import com.brabevo.securevideos.R;

/**
 * Swaps the grid for its empty view whenever the adapter changes. The empty view shows when the
 * adapter has no items or is invalidated.
 */
class GridDataSetObserver extends DataSetObserver {
  final ImageGridFragment fragment;

  GridDataSetObserver(ImageGridFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onChanged() {
    // Adapter changes can come from loader callbacks while the fragment has no view; those are
    // skipped.
    if (fragment.getView() != null) {
      final int count = fragment.adapter.getCount();
      final View gridView = fragment.getView().findViewById(R.id.gridView);
      final View emptyView = fragment.getView().findViewById(android.R.id.empty);
      gridView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
      emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onInvalidated() {
    if (fragment.getView() != null) {
      final View gridView = fragment.getView().findViewById(R.id.gridView);
      final View emptyView = fragment.getView().findViewById(android.R.id.empty);
      gridView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }
}
