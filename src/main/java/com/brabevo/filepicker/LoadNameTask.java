/*
 * Fetches a file's display name off the UI thread and writes it into its list row's holder, unless
 * a newer task has since taken over that row.
 */
package com.brabevo.filepicker;

import android.os.AsyncTask;
import android.view.View;

import java.io.File;

class LoadNameTask extends AsyncTask<Void, Void, String> {

    final PickFilesFragment fragment;
    private Exception error;
    private File file;
    private View itemView;
    private char[] password;

    public LoadNameTask(PickFilesFragment pickFilesFragment, View itemView, File file, char[] password) {
        this.fragment = pickFilesFragment;
        this.itemView = itemView;
        this.file = file;
        this.password = password;
    }

    /**
     * doInBackground delegates here, so the name comes from File.getName, which reads only the
     * stored path.
     */
    protected String loadName(Void... params) {
        return file.getName();
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadName(params);
    }

    /**
     * Runs on the UI thread through onPostExecute; the identity check drops results from tasks
     * replaced when the adapter rebinds a recycled row to another file.
     */
    protected void bindResult(String label) {
        // Find the ViewHolder in the itemView's tag
        FileItemHolder holder = (FileItemHolder) itemView.getTag();
        // If this is the current pendingTask
        if (holder.pendingTask == this) {
            // On success or error, remove the reference to this pendingTask
            holder.pendingTask = null;
            if (error != null) {
                holder.label.setText(error.getMessage());
                holder.loaded = false;
            } else {
                holder.label.setText(label);
                holder.loaded = true;
            }
        }
    }

    @Override
    protected void onPostExecute(String label) {
        bindResult(label);
    }
}
