/*
 * Robolectric tests of the vault screen's import, export and delete, checked on the files and the
 * grid. Import answers the screen's picker request itself with content URIs that PickedVideos
 * serves from the app's files dir; export runs a real PickFilesActivity on the started intent and
 * hands its result back; delete removes a checked video and then the whole vault folder.
 */
package com.brabevo.securevideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.GridView;
import android.widget.ImageView;

import com.brabevo.activities.PickFilesActivity;
import com.brabevo.securevideos.activities.ViewVideosActivity;
import com.brabevo.vfs.EncryptedFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImportExportDeleteTest {

	/** The system picker's side: videos by content URI, with a display name. */
	public static class PickedVideos extends ContentProvider {

		static File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getFilesDir(), uri.getLastPathSegment());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the URI's last segment as display name, whatever projection is asked
			// for.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// A missing backing file raises FileNotFoundException.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		/**
		 * Read-only: insert returns no URI, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static Uri picked(String name, byte[] content) throws Exception {
		Uri uri = Uri.parse("content://picked/" + name);
		try (FileOutputStream out = new FileOutputStream(PickedVideos.file(uri))) {
			out.write(content);
		}
		TestUtil.addFrame(DataSource.toDataSource(uri.toString()));
		return uri;
	}

	@Test
	public void importEncryptsThePickedVideosIntoTheVaultWithTheirThumbnails() throws Exception {
		Robolectric.setupContentProvider(PickedVideos.class, "picked");
		Uri one = picked("one.mp4", TestUtil.content("one"));
		Uri two = picked("two.mp4", TestUtil.content("two"));
		ViewVideosActivity activity = TestUtil.unlock("secret", 0).get();

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals("video/*", request.intent.getType());
		assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		Intent result = new Intent();
		// Both picks come back only as ClipData items, with no data URI.
		ClipData clip = ClipData.newRawUri("", one);
		clip.addItem(new ClipData.Item(two));
		result.setClipData(clip);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

		assertTrue(ShadowToast.showedToast("Importing the videos…"));
		// The plural toast shows at once; the end toast is polled for, as it comes later.
		TestUtil.waitFor("the import to end", () -> ShadowToast.showedToast("Import finished"));
		// The close of two.mp4.aes is reported to the observer by hand before the grid must show
		// both cells.
		TestUtil.observer(activity).onEvent(FileObserver.CLOSE_WRITE, "two.mp4.aes");
		GridView grid = TestUtil.grid(activity);
		TestUtil.waitFor("both videos in the grid", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
		for (String name : Arrays.asList("one.mp4", "two.mp4")) {
			File video = new File(TestUtil.vault(), name + ".aes");
			// content of one.mp4 was TestUtil.content("one"), and substring(0, 3) of one.mp4 gives
			// one again.
			assertArrayEquals(TestUtil.content(name.substring(0, 3)),
					TestUtil.readAll(new EncryptedFile(video, TestUtil.key("secret")).openInputStream()));
		}
		for (int i = 0; i < 2; i++) {
			BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable();
			assertEquals(96, thumbnail.getBitmap().getWidth());
		}

		// A single pick comes back both as the data and as the clip: it is imported once.
		Uri three = picked("three.mp4", TestUtil.content("three"));
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
		request = shadowOf(activity).getNextStartedActivityForResult();
		// Data and clip carry the same URI, and the toast is the singular one.
		result = new Intent().setData(three);
		result.setClipData(ClipData.newRawUri("", three));
		// Clears earlier toasts so that Import finished below belongs to this import.
		ShadowToast.reset();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertTrue(ShadowToast.showedToast("Importing the video…"));
		TestUtil.waitFor("the import to end", () -> ShadowToast.showedToast("Import finished"));
	}

	@Test
	public void exportWritesOnlyTheCheckedVideosDecryptedIntoThePickedFolder() throws Exception {
		for (String name : Arrays.asList("a", "b", "c")) {
			TestUtil.addVideo(name + ".mp4.aes", TestUtil.content(name), "secret");
		}
		File target = new File(Environment.getExternalStorageDirectory(), "Backup/Exports");
		// mkdirs fails if the folder exists, so it starts empty and a count of 2 means just the
		// exported files.
		assertTrue(target.mkdirs());
		ViewVideosActivity activity = TestUtil.unlock("secret", 3).get();
		GridView grid = TestUtil.grid(activity);
		grid.setItemChecked(0, true);
		grid.setItemChecked(1, true);
		grid.setItemChecked(2, true);
		// Items 0 and 2 stay checked; unchecked names the file of item 1.
		grid.setItemChecked(1, false);
		String unchecked = ((File) grid.getAdapter().getItem(1)).getName();

		TestUtil.click(activity, "Export");
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PickFilesActivity.class.getName(), request.intent.getComponent().getClassName());
		PickFilesActivity picker = Robolectric.buildActivity(PickFilesActivity.class, request.intent).setup().get();
		// Backup holds only Exports, so checking row 0 there and clicking Export returns that
		// folder.
		TestUtil.tap(picker, "Backup");
		TestUtil.list(picker).setItemChecked(0, true);
		TestUtil.click(picker, "Export");
		assertTrue(picker.isFinishing());
		// The picker's result code and intent go back to the vault screen as the answer to its
		// request.
		shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		TestUtil.waitFor("two exported videos", () -> target.list().length == 2);
		TestUtil.waitFor("the export to end", () -> ShadowToast.showedToast("Export finished"));
		for (String name : target.list()) {
			// e.g. a.mp4 must hold content("a") decrypted, and no file is named after the
			// unchecked one.
			assertFalse(name.equals(unchecked.replace(".aes", "")));
			assertArrayEquals(TestUtil.content(name.substring(0, 1)), TestUtil.readAll(new FileInputStream(new File(target, name))));
		}
	}

	@Test
	public void deleteRemovesOnlyTheCheckedVideo() throws Exception {
		TestUtil.addVideo("a.mp4.aes", TestUtil.content("a"), "secret");
		TestUtil.addVideo("b.mp4.aes", TestUtil.content("b"), "secret");
		ViewVideosActivity activity = TestUtil.unlock("secret", 2).get();
		GridView grid = TestUtil.grid(activity);
		// Read before the delete, as the adapter then shrinks to one.
		File checked = (File) grid.getAdapter().getItem(0);
		File kept = (File) grid.getAdapter().getItem(1);
		grid.setItemChecked(0, true);

		TestUtil.click(activity, "Delete");

		TestUtil.waitFor("one video in the grid", () -> grid.getAdapter().getCount() == 1);
		assertFalse(checked.exists());
		assertTrue(kept.exists());

		// The folder itself goes, as when the app's storage is cleared: the grid empties.
		TestUtil.observer(activity).stopWatching();
		// File.delete removes a folder only once it is empty, hence the last video first.
		assertTrue(kept.delete() && TestUtil.vault().delete());
		// The DELETE event is delivered by hand, and the grid must then empty.
		TestUtil.observer(activity).onEvent(FileObserver.DELETE, kept.getName());
		TestUtil.waitFor("an empty grid", () -> grid.getAdapter().getCount() == 0);
	}
}
