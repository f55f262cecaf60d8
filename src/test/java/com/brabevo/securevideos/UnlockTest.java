/*
 * Walks the unlock flow: three vault files are written, two with "secret" and one with "other",
 * and a frame is registered so thumbnails can be made. The password dialog's OK must follow the
 * field's text, import must stay off until a key exists, and the key must list only the files it
 * decrypts. The key must outlive activity recreation, and changing to a wrong password must empty
 * the grid and show the empty view.
 */
package com.brabevo.securevideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brabevo.securevideos.activities.ViewVideosActivity;
import com.brabevo.util.CheckableDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

	/**
	 * Sorted, so the check does not depend on the order the loader lists files in.
	 */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((File) grid.getAdapter().getItem(i)).getName());
		}
		names.sort(null);
		return names;
	}

	/**
	 * Builds a fresh menu and runs both create and prepare on it, as the framework would before
	 * showing it, since enabled state can be set in either.
	 */
	private static boolean importEnabled(ViewVideosActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.action_import).isEnabled();
	}

	@Test
	public void passwordOpensItsVideosWithThumbnailsAndTheKeySurvivesRecreation() throws Exception {
		TestUtil.addVideo("a.mp4.aes", TestUtil.content("a"), "secret");
		TestUtil.addVideo("b.mp4.aes", TestUtil.content("b"), "secret");
		TestUtil.addVideo("c.mp4.aes", TestUtil.content("c"), "other");
		// Robolectric's retriever looks frames up by data source, and the thumbnails are expected
		// to be read through a MediaDataSource, so the frame is registered under that key.
		TestUtil.addFrame(DataSource.toDataSource("MediaDataSource"));

		ActivityController<ViewVideosActivity> controller =
				Robolectric.buildActivity(ViewVideosActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Button ok = TestUtil.passwordDialog().getButton(DialogInterface.BUTTON_POSITIVE);
		EditText field = (EditText) TestUtil.passwordDialog().findViewById(android.R.id.text1);
		assertFalse(ok.isEnabled());
		field.setText("secret");
		assertTrue(ok.isEnabled());
		field.setText("");
		assertFalse(ok.isEnabled());
		assertFalse(importEnabled(controller.get()));

		TestUtil.submitPassword("secret");
		GridView grid = TestUtil.grid(controller.get());
		TestUtil.waitFor("the two videos", () -> grid.getAdapter().getCount() == 2);
		// c.mp4.aes was encrypted with "other", so the key from "secret" leaves it out.
		assertEquals(List.of("a.mp4.aes", "b.mp4.aes"), names(grid));
		assertTrue(importEnabled(controller.get()));
		TestUtil.waitFor("two thumbnails", () -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable() instanceof CheckableDrawable
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.imageView)).getDrawable() instanceof CheckableDrawable);

		// Recreation runs a full destroy and create cycle, and the list refills with no password
		// typed, so the key outlives the old activity instance.
		controller.recreate();
		GridView recreated = TestUtil.grid(controller.get());
		TestUtil.waitFor("the list after recreation", () -> recreated.getAdapter().getCount() == 2);
		assertTrue(importEnabled(controller.get()));

		controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_change_password));
		shadowOf(Looper.getMainLooper()).idle();
		TestUtil.submitPassword("wrong");
		// The wrong key decrypts nothing, so the adapter empties and the grid gives way to the
		// empty view.
		View empty = controller.get().findViewById(android.R.id.empty);
		TestUtil.waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, recreated.getAdapter().getCount());
		assertEquals(View.GONE, recreated.getVisibility());
	}
}
