/*
 * Drives the list's multi-choice action mode: checking rows tints their cards and updates the
 * title count, the single menu item hands the checked files to the fragment's callback, and ending
 * the mode resets the tint. When the fragment disallows multiple selection, checking a second row
 * unchecks the other one. Every method looks up the list by android.R.id.list in the fragment's
 * view, so each needs that view to exist.
 */
package com.brabevo.filepicker;

import android.support.v7.widget.CardView;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.brabevo.securevideos.R;

import java.util.ArrayList;
import java.util.List;

/* this class handles items being checked/deselected */
class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {

    final PickFilesFragment pickFilesFragment;

    MultiChoiceCallback(PickFilesFragment pickFilesFragment) {
        this.pickFilesFragment = pickFilesFragment;
    }

    /**
     * @return All items checked in the list
     */
    private List getCheckedFiles() {
        List checkedFiles = new ArrayList();
        AbsListView listView = (AbsListView)
                pickFilesFragment.getView().findViewById(android.R.id.list);
        SparseBooleanArray checked =
                listView.getCheckedItemPositions();
        // The array can keep positions mapped to false after unchecking, so only true entries are
        // collected; files come out in ascending position order.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                int position = checked.keyAt(i);
                Object file =
                        pickFilesFragment.adapter.getItem(position);
                checkedFiles.add(file);
            }
        }
        return checkedFiles;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        /*The only item delivers the checked files*/
        List checkedFiles = getCheckedFiles();
        // The mode is finished after delivery, which leads to onDestroyActionMode restoring the
        // card colors.
        pickFilesFragment.callback.onFilesSelected(checkedFiles);
        mode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Adds one menu item with id 0, titled from the EXTRA_TITLE string in the extras bundle,
        // so the fragment arguments must hold that bundle.
        menu.add(Menu.NONE, 0, Menu.NONE,
                pickFilesFragment.getArguments().getBundle("extras")
                        .getString(Intent.EXTRA_TITLE));
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        AbsListView listView = (AbsListView)
                pickFilesFragment.getView().findViewById(android.R.id.list);
        SparseBooleanArray checked =
                listView.getCheckedItemPositions();
        // getChildAt takes an index among visible children, so the adapter position is made
        // relative to the first visible one.
        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            // Rows scrolled out of view give null from getChildAt and fail the instanceof test, so
            // only visible cards are reset.
            View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if (itemView instanceof CardView) {
                ((CardView) itemView).setCardBackgroundColor(pickFilesFragment.getResources().
                        getColor(R.color.cardview_light_background));
            }
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        /*Fire only when item is checked/unchecked */
        // In single selection mode, unchecks the previously checked item.
        AbsListView listView = (AbsListView)
                pickFilesFragment.getView().findViewById(android.R.id.list);
        int checkedCount = listView.getCheckedItemCount();
        // Example: with allowMultiple false and row 2 checked, checking row 5 gives a count of 2;
        // the loop unchecks row 2 and stops at that first match, and this call leaves the title
        // unchanged.
        if (checkedCount > 1 && !pickFilesFragment.allowMultiple) {
            SparseBooleanArray checkedItems =
                    listView.getCheckedItemPositions();
            for (int i = 0; i < checkedItems.size(); i++) {
                int pos = checkedItems.keyAt(i);
                // get(pos) rechecks the value, since the array may also hold positions set to
                // false.
                if (checkedItems.get(pos) && pos != position) {
                    listView.setItemChecked(pos, false);
                    break;
                }
            }
        } else {
            mode.setTitle(pickFilesFragment.getResources().
                    getString(R.string.selected, checkedCount));
        }

        // Highlights the current list item if it has been checked.
        // Otherwise, it marks the item as unchecked.
        View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (itemView instanceof CardView) {
            if (checked) {
                ((CardView) itemView).setCardBackgroundColor(
                        pickFilesFragment.getResources().getColor(R.color.selected_item_background));
            } else {
                ((CardView) itemView).setCardBackgroundColor(pickFilesFragment.getResources().
                        getColor(R.color.cardview_light_background));
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
