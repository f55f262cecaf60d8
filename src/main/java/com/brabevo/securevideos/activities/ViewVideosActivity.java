/*
 * Main screen: it lists the encrypted videos in the app's external Movies directory in a grid and
 * drives import, export, delete and password entry. No key is held at first, so onResume asks for
 * a password. KeyDerivationTask then sets cipherKey, hands it to the grid and refreshes the menu,
 * which enables import only once a key exists. Import and export go through pickers started for
 * result with request codes 1 and 2, which onActivityResult routes to handlers that start
 * background tasks with the current key. The key survives recreation in the instance state under
 * "keyspec".
 */
package com.brabevo.securevideos.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabevo.helper.ActivityHelper;
import com.brabevo.activities.BaseActivity;
import com.brabevo.activities.PickFilesActivity;
import com.brabevo.activities.ViewHtmlActivity;
import com.brabevo.util.ImageCache;
import com.brabevo.util.ImageCacheParams;
import com.brabevo.password.PasswordCallback;
import com.brabevo.password.PasswordDialogFragment;
import com.brabevo.securevideos.R;
import com.brabevo.securevideos.app.App;
import com.brabevo.securevideos.gallery.GridActionListener;
import com.brabevo.securevideos.gallery.ImageGridFragment;
import com.brabevo.securevideos.task.DeleteFilesTask;
import com.brabevo.securevideos.task.ExportTask;
import com.brabevo.securevideos.task.ImportTask;
import com.brabevo.vfs.CipherKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewVideosActivity extends BaseActivity implements PasswordCallback, GridActionListener {

	private static final String logTag = ViewVideosActivity.class.getSimpleName();

	/**
	 * The same tag is used to show the password dialog and to detect whether one is already
	 * showing.
	 */
	private static String passwordDialogTag = "passwordDialog";

	/**
	 * Set in onCreate, either found again by tag after recreation or newly added;
	 * KeyDerivationTask also reads it.
	 */
	ImageGridFragment fileListFragment;

	/**
	 * Null until a password is entered or a saved key is restored; KeyDerivationTask writes it
	 * from its background thread.
	 */
	CipherKey cipherKey;

	/**
	 * Files chosen for export, kept from exportFiles until the picker result that uses them.
	 */
	private List selectedFiles;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void handleImportResult(int resultCode, final Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			List<Uri> uris = new ArrayList<Uri>();
			// A single pick arrives as the intent data and several picks arrive as ClipData;
			// either one or both may be present.
			Uri uri = data.getData();

			if (uri != null) {

				uris.add(uri);

			}

			// prefer getClipData of API 16+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				ClipData cd = data.getClipData();

				if (cd != null) {

					int count = cd.getItemCount();

					for (int i = 0; i < count; i++) {

						ClipData.Item item = cd.getItemAt(i);
						uri = item.getUri();
						// Skipping URIs already collected stops a file from being imported twice.
						// For example, data A with clip items A and B gives [A, B].
						if (uri != null && !uris.contains(uri)) {
							uris.add(uri);
						}

					}

				}

			}

			Uri[] urisArray = uris.toArray(new Uri[uris.size()]);

			// Imports with the current key and the shared thumbnail cache set up in onCreate.
			ImportTask task = new ImportTask(this, urisArray, cipherKey, App.imageCache);
			task.execute(urisArray);

		}

	}

	private void handleExportResult(int resultCode, final Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			// Relies on exportFiles having set selectedFiles before the picker opened; the path of
			// the picked directory becomes the export target.
			File[] files = (File[]) selectedFiles.toArray(new File[selectedFiles.size()]);
			File target = new File(data.getData().getPath());

			ExportTask task = new ExportTask(getApplicationContext(), files, target);
			task.setCipherKey(cipherKey);
			task.execute();

		}

	}

	private void launchImportPicker() {

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		// Lets the picker return several videos, which handleImportResult reads through ClipData.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		// request code 1: import
		startActivityForResult(intent,
				1);

	}

	private void launchExportPicker() {

		final Intent intent = new Intent(this, PickFilesActivity.class);
		// Asks PickFilesActivity for a directory, titled with the export action label.
		intent.setAction("com.brabevo.intent.action.GET_FILE");
		intent.setType("file/directory");
		intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.action_export));
		// request code 2: export
		startActivityForResult(intent, 2);

	}

	private boolean hasPasswordDialog() {

		return getSupportFragmentManager().findFragmentByTag(passwordDialogTag) != null;

	}

	private void showPasswordDialog() {

		PasswordDialogFragment passwordDialog = PasswordDialogFragment.newInstance();

		passwordDialog.show(getSupportFragmentManager(), passwordDialogTag);

	}

	@Override
	public void onPasswordSubmitted(PasswordDialogFragment dialog, char[] password) {

		// The password is turned into a key off the main thread, so the key reaches the activity
		// only when the task finishes.
		KeyDerivationTask kdt = new KeyDerivationTask(this, password);
		kdt.execute();

	}

	@Override
	public void exportFiles(List files) {

		// This list is read later by handleExportResult, once the directory picker returns.
		this.selectedFiles = files;

		launchExportPicker();

	}

	@Override
	public void deleteFiles(List files) {

		List uris = new ArrayList();

		for (Object file : files) {

			uris.add(Uri.fromFile((File) file));

		}

		DeleteFilesTask task = new DeleteFilesTask(getApplicationContext());
		task.execute((Uri[]) uris.toArray(new Uri[uris.size()]));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes match those passed by launchImportPicker (1) and launchExportPicker (2);
		// other codes are ignored.
		switch (requestCode) {

			case 1:
				handleImportResult(resultCode, data);
				break;

			case 2:
				handleExportResult(resultCode, data);
				break;

			default:

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ImageCacheParams cacheParams = new ImageCacheParams(this, "thumbs");
		cacheParams.setMemCacheSizePercent(0.25f);
		// Configures the "thumbs" cache with a memory size percent of 0.25 and publishes it
		// through App.imageCache, where handleImportResult reads it.
		App.imageCache = ImageCache.getInstance(getSupportFragmentManager(), cacheParams);

		setContentView(R.layout.activity_main);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// The grid fragment is tagged with logTag, so after recreation the existing instance is
		// reused rather than added a second time.
		fileListFragment = (ImageGridFragment) getSupportFragmentManager().findFragmentByTag(logTag);

		if (fileListFragment == null) {

			fileListFragment = ImageGridFragment.newInstance(Uri.fromFile(getExternalFilesDir(Environment.DIRECTORY_MOVIES)));
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content, fileListFragment, logTag);
			transaction.commit();

		}

		if (savedInstanceState != null) {

			// Restores the key saved in onSaveInstanceState, so no new password is asked for after
			// recreation. A saved null leaves the prompt to onResume.
			cipherKey = savedInstanceState.getParcelable("keyspec");
			fileListFragment.setKeySpec(cipherKey);

		}

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ActivityHelper.init(this);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_view_photos_options, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;

		switch (item.getItemId()) {

			case R.id.action_import:
				launchImportPicker();
				return true;
			case R.id.action_change_password:
				// Shows the same dialog as at startup; the key derived from the new password
				// replaces the current one.
				showPasswordDialog();
				return true;
			case R.id.action_settings:
				startActivity(new Intent(this, PreferencesActivity.class));
				return true;
			case R.id.action_help:
				i = new Intent(this, ViewHtmlActivity.class);
				i.setData(Uri.parse("file:///android_asset/help.html"));
				startActivity(i);
			default:
				return super.onOptionsItemSelected(item);

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.action_import);
		// Import stays disabled until a key exists; invalidateOptionsMenu in KeyDerivationTask
		// makes this check run again.
		item.setEnabled(cipherKey != null);
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The dialog check stops a second dialog from opening when the activity resumes while one
		// is already shown, for example after rotation.
		if (cipherKey == null && !hasPasswordDialog()) {

			showPasswordDialog();

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Stores null when no key has been derived yet.
		outState.putParcelable("keyspec", cipherKey);

	}

}
