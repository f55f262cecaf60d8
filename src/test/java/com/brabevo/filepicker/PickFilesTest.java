/*
 * Robolectric tests of PickFilesActivity against real folders under the app's files dir: which
 * entries are listed and in what order, returning a tapped file, single versus multiple checks,
 * and the colour of a checked card. Each test builds its folder with folder() and starts the
 * picker on it with pick().
 */
package com.brabevo.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.ActionMode;
import android.widget.ListView;

import com.brabevo.activities.PickFilesActivity;
import com.brabevo.securevideos.R;
import com.brabevo.securevideos.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {

	/**
	 * A name with a dot becomes an empty file in files/pick, any other a folder; the
	 * non-short-circuit | runs createNewFile even when mkdirs finds the folder already made, so
	 * the assert fails only when the entry existed before.
	 */
	private static File folder(String... names) throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		for (String name : names) {
			File file = new File(folder, name);
			assertTrue(name.contains(".") ? file.getParentFile().mkdirs() | file.createNewFile() : file.mkdirs());
		}
		return folder;
	}

	private static PickFilesActivity pick(File folder, boolean allowMultiple) {
		Intent intent = new Intent("com.brabevo.intent.action.GET_FILE", Uri.fromFile(folder))
				.setClass(RuntimeEnvironment.getApplication(), PickFilesActivity.class)
				.putExtra(Intent.EXTRA_TITLE, "Choose")
				.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
		intent.setDataAndType(Uri.fromFile(folder), "video/mp4");
		// setup() takes the activity through create, start and resume before the list is looked
		// up.
		return Robolectric.buildActivity(PickFilesActivity.class, intent).setup().get();
	}

	@Test
	public void foldersComeFirstThenMatchingFilesByNameAndATappedFileIsReturned() throws Exception {
		File folder = folder("b", "A", "z.mp4", "a.mp4", "note.txt");
		PickFilesActivity picker = pick(folder, false);
		ListView list = TestUtil.list(picker);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		// Folders A and b come before the files, a.mp4 before z.mp4, and note.txt, not video/mp4,
		// is left out.
		assertEquals(List.of("A", "b", "a.mp4", "z.mp4"), names);

		TestUtil.tap(picker, "a.mp4");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Uri.fromFile(new File(folder, "a.mp4")), shadowOf(picker).getResultIntent().getData());
	}

	@Test
	public void aSecondCheckReplacesTheFirstUnlessSeveralAreAllowed() throws Exception {
		File folder = folder("a", "b");
		for (boolean allowMultiple : new boolean[] {false, true}) {
			ListView list = TestUtil.list(pick(folder, allowMultiple));
			list.setItemChecked(0, true);
			list.setItemChecked(1, true);
			// With a single choice the second check moves the one check to item 1; with several
			// allowed both stay.
			assertEquals(allowMultiple ? 2 : 1, list.getCheckedItemCount());
			assertTrue(list.isItemChecked(1));
		}
	}

	@Test
	public void theCheckedCardIsColouredAndResetOnceTheListIsScrolled() throws Exception {
		String[] names = new String[40];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.format("f%02d", i);
		}
		ListView list = TestUtil.list(pick(folder(names), false));
		list.setSelection(20);
		TestUtil.waitFor("the scroll", () -> list.getFirstVisiblePosition() > 0);

		// The check goes to the second visible row, so its card is child 1 of the list.
		list.setItemChecked(list.getFirstVisiblePosition() + 1, true);

		int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.selected_item_background);
		assertEquals(selected, ((CardView) list.getChildAt(1)).getCardBackgroundColor().getDefaultColor());

		((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
		// Finishing the choice action mode, read from the list's private field, clears the checks,
		// and the same card must be back to the plain CardView colour.
		int plain = RuntimeEnvironment.getApplication().getResources().getColor(R.color.cardview_light_background);
		assertEquals(plain, ((CardView) list.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
	}
}
