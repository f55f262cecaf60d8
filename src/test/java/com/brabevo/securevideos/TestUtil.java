package com.brabevo.securevideos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevo.securevideos.activities.ViewVideosActivity;
import com.brabevo.securevideos.app.CipherConstants;
import com.brabevo.vfs.CipherKey;
import com.brabevo.vfs.EncryptedFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: a vault on disk, unlocking it, waiting for background work. */
public final class TestUtil {

	private TestUtil() {
	}

	/**
	 * Runs the main looper, a frame at a time, until the condition holds; background work goes on
	 * meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static CipherKey key(String password) throws Exception {
		return CipherKey.create(password.toCharArray(), CipherConstants.salt);
	}

	public static File vault() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
	}

	/** Some bytes that stand for a video. */
	public static byte[] content(String seed) {
		StringBuilder text = new StringBuilder();
		while (text.length() < 3000) {
			text.append(seed).append(text.length());
		}
		return text.toString().getBytes();
	}

	/** Writes the content encrypted into the vault, as the app's import does. */
	public static File addVideo(String name, byte[] content, String password) throws Exception {
		File file = new File(vault(), name);
		OutputStream out = new EncryptedFile(file, key(password)).openOutputStream();
		out.write(content);
		out.close();
		return file;
	}

	/**
	 * Gives the source a 320 x 240 frame where MediaMetadataRetriever.getFrameAtTime() looks for
	 * it (Robolectric asks for time 1).
	 */
	public static Bitmap addFrame(DataSource source) {
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(source, 1, frame);
		return frame;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static AlertDialog passwordDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the password into the shown password dialog and presses OK. */
	public static void submitPassword(String password) {
		AlertDialog dialog = passwordDialog();
		((EditText) dialog.findViewById(android.R.id.text1)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Clicks the shown text, such as an action item of the screen or of its action mode. */
	public static void click(Activity activity, String text) {
		waitFor("\"" + text + "\" on the screen", () -> find(activity.getWindow().getDecorView(), text) != null);
		find(activity.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The picker's list once its folder is loaded. */
	public static ListView list(Activity picker) {
		waitFor("the folder's files", () -> picker.findViewById(android.R.id.list) != null
				&& ((ListView) picker.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		return (ListView) picker.findViewById(android.R.id.list);
	}

	/** Taps the picker's item of that name. */
	public static void tap(Activity picker, String name) {
		ListView list = list(picker);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no " + name + " in the picker");
	}

	/**
	 * The grid's folder observer. Robolectric's FileObserver reports CREATE, DELETE and MODIFY, not
	 * the CLOSE_WRITE that Android sends as the import closes each video: tests hand events to it.
	 */
	public static FileObserver observer(ViewVideosActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("ViewVideosActivity");
		Loader loader = fragment.getLoaderManager().getLoader(ReflectionHelpers.getField(fragment, "loaderId"));
		return ReflectionHelpers.getField(loader, "observer");
	}

	public static GridView grid(ViewVideosActivity activity) {
		return (GridView) activity.findViewById(R.id.gridView);
	}

	/** Starts the app and unlocks it; waits until the grid lists the expected number of videos. */
	public static ActivityController<ViewVideosActivity> unlock(String password, int videos) {
		ActivityController<ViewVideosActivity> controller =
				Robolectric.buildActivity(ViewVideosActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		submitPassword(password);
		GridView grid = grid(controller.get());
		waitFor(videos + " videos in the grid", () -> grid.getAdapter().getCount() == videos);
		return controller;
	}
}
