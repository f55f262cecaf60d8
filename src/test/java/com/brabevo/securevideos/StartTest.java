/*
 * Checks the first screen after launch and the app's file content provider. The main activity must
 * show its action bar, its grid inside the content container and a password dialog whose OK starts
 * disabled, and the provider must stream a file's bytes back and report its type.
 */
package com.brabevo.securevideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.brabevo.securevideos.activities.ViewVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsToolbarGridAndPasswordDialogWithOkDisabled() {
		ViewVideosActivity activity = Robolectric.buildActivity(ViewVideosActivity.class).setup().get();
		// Runs work posted during startup so the password dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(activity.getSupportActionBar());
		// The grid sits two levels under R.id.content.
		assertSame(activity.findViewById(R.id.content), TestUtil.grid(activity).getParent().getParent());
		AlertDialog dialog = TestUtil.passwordDialog();
		assertTrue(dialog.isShowing());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void fileProviderStreamsTheFileAndTellsItsType() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
		byte[] content = TestUtil.content("clip");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The authority is followed directly by the file's absolute path, which begins with a
		// slash, so the URI path is the file's path on disk.
		Uri uri = Uri.parse("content://com.brabevo.file.provider" + file.getAbsolutePath());

		assertArrayEquals(content, TestUtil.readAll(resolver.openInputStream(uri)));
		assertEquals("video/mp4", resolver.getType(uri));
	}
}
