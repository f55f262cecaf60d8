package com.brabevo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;

import com.brabevo.filepicker.FileSelectionListener;
import com.brabevo.filepicker.PickFilesFragment;
import com.brabevo.securevideos.R;

import java.io.File;
import java.util.List;

/**
 * Picks a file or folder for the intent's action, type and extras, starting in the intent's data
 * folder or else at the external storage root. Returns RESULT_OK with the picked file URI.
 */
public class PickFilesActivity extends BaseActivity implements FileSelectionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		if (savedInstanceState == null) {
			Uri folder = getIntent().getData();
			if (folder == null) {
				folder = Uri.fromFile(Environment.getExternalStorageDirectory());
			}
			showFolder(folder, false);
		}
	}

	private void showFolder(Uri folder, boolean addToBackStack) {
		Intent intent = getIntent();
		PickFilesFragment fragment = PickFilesFragment.newInstance(intent.getAction(), folder,
				intent.getType(), intent.getExtras());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment, PickFilesFragment.TAG);
		if (addToBackStack) {
			// Back returns to the parent folder.
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	private void returnFile(Uri file) {
		setResult(RESULT_OK, new Intent().setData(file));
		finish();
	}

	/**
	 * A tapped folder opens; a tapped file is the result.
	 */
	@Override
	public void onFileSelected(Uri pathname, boolean isFolder) {
		if (isFolder) {
			showFolder(pathname, true);
		} else {
			returnFile(pathname);
		}
	}

	/**
	 * The action item returns the checked item.
	 */
	@Override
	public void onFilesSelected(List files) {
		if (!files.isEmpty()) {
			returnFile(Uri.fromFile((File) files.get(0)));
		}
	}
}
