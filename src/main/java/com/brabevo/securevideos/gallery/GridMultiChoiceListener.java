package com.brabevo.securevideos.gallery;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brabevo.securevideos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the grid's multi-select mode. It keeps a running count for the title and tints checked
 * cells that are on screen. On export or delete it hands the checked files to the fragment's
 * GridActionListener and then ends the mode. Cells that are off screen get their tint from
 * GridAdapter when they are bound again.
 */
class GridMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
  final ImageGridFragment fragment;

  GridMultiChoiceListener(ImageGridFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Maps checked positions to adapter items, in the array's ascending key order.
   */
  private List getSelectedFiles() {
    List result = new ArrayList();
    final GridView gridView = (GridView) fragment.getView().findViewById(R.id.gridView);
    final SparseBooleanArray checked = gridView.getCheckedItemPositions();
    // The array can hold positions with a false value once they are unchecked; only checked ones
    // count.
    for (int i = 0; i < checked.size(); i++) {
      final int position = checked.keyAt(i);
      if (checked.valueAt(i)) {
        result.add(fragment.adapter.getItem(position));
      }
    }
    return result;
  }

  private void updateItemColorFilter(int position, boolean isActive) {
    final int first = fragment.gridView.getFirstVisiblePosition();
    // Only visible positions have a child view. For example, with first visible position 12,
    // position 15 is child 3, and an off-screen position yields null.
    final int childIndex = position - first;
    final View itemView = fragment.gridView.getChildAt(childIndex);
    if (itemView != null) {
      final ImageView img = (ImageView) itemView.findViewById(R.id.imageView);
      final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
          fragment.getResources().getColor(R.color.grid_state_activated), PorterDuff.Mode.SRC_ATOP);
      img.setColorFilter(isActive ? colorFilter : null);
    }
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Collected before mode.finish(), which ends the selection mode.
    final List selectedFiles = getSelectedFiles();
    switch (item.getItemId()) {
      case R.id.action_export:
        fragment.listener.exportFiles(selectedFiles);
        break;
      case R.id.action_delete:
        fragment.listener.deleteFiles(selectedFiles);
        break;
    }
    mode.finish();
    // True marks the click as handled, even for an id that matches neither case.
    return true;
  }

  /**
   * Number of checked items in the current mode. It is reset when the mode is created and moves by
   * one on each state change; three checks and then one uncheck give 2.
   */
  private int checkedCount;

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    mode.getMenuInflater().inflate(R.menu.menu_view_photos_context, menu);
    checkedCount = 0;
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    final SparseBooleanArray checked = fragment.gridView.getCheckedItemPositions();
    for (int i = 0; i < checked.size(); i++) {
      final int position = checked.keyAt(i);
      // Removes the tint from visible cells for every position the array holds, whether that
      // position is checked or not.
      updateItemColorFilter(position, false);
    }
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    checkedCount += checked ? +1 : -1;
    mode.setTitle(fragment.getResources().getString(R.string.selected, checkedCount));
    mode.invalidate();
    boolean isActive = fragment.gridView.isItemChecked(position);
    updateItemColorFilter(position, isActive);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // False reports that the menu was not changed when mode.invalidate() asks to prepare it again.
    return false;
  }
}
