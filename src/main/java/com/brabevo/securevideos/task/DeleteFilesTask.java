/*
 * Deletes, in the background, the local files named by the paths of the given URIs.
 */
package com.brabevo.securevideos.task;

import android.content.Context;
import android.net.Uri;

import com.brabevo.util.BaseTask;

import java.io.File;
import java.io.IOException;

public class DeleteFilesTask extends BaseTask<Uri, Void, Void> {
	private Context context;

	public DeleteFilesTask(Context context) {
		this.context = context;
	}

	private void deleteFile(Uri uri) throws IOException {
		File file = new File(uri.getPath());
		// File.delete reports failure by returning false, which is turned into an IOException that
		// names the URI.
		if (!file.delete()) {
			throw new IOException("Unable to delete " + uri.toString());
		}
	}

	@Override
	protected Void doInBackground(Uri... uris) {
		// A failed deletion is printed and skipped, so the remaining URIs are still tried.
		for (Uri uri : uris) {
			try {
				deleteFile(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
