/*
 * Derives the cipher key from a password off the main thread and hands it to the video grid.
 * doInBackground writes the key straight into the activity's cipherKey field. onPostExecute then
 * passes that key to the grid fragment and rebuilds the options menu, which enables import once a
 * key exists.
 */
package com.brabevo.securevideos.activities;

import com.brabevo.util.BaseTask;
import com.brabevo.securevideos.app.CipherConstants;
import com.brabevo.vfs.CipherKey;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

class KeyDerivationTask extends BaseTask<Void, Void, Void> {

	final ViewVideosActivity activity;
	final char[] password;

	KeyDerivationTask(ViewVideosActivity activity, char[] password) {

		this.activity = activity;
		this.password = password;

	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			activity.cipherKey = CipherKey.create(password, CipherConstants.salt);

		} catch (InvalidKeySpecException e) {

			// On either failure cipherKey keeps its earlier value, and onPostExecute still runs
			// with that value.
			e.printStackTrace();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();

		}

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {

		activity.fileListFragment.setKeySpec(activity.cipherKey);
		activity.invalidateOptionsMenu();

	}

}
