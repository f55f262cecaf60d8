/*
 * Tests the thumbnail fetcher against real encrypted vault files. setUp registers a 320 x 240
 * frame and makes a fetcher for 40-pixel thumbnails with a loading image, a disk cache named
 * "thumbs" and the key for "secret". A second activity's ImageCache with the same parameters reads
 * what the fetcher left on disk, keyed by the video URI's string. The tests cover a video the key
 * opens, one it does not, and two requests queued on one view.
 */
package com.brabevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.brabevo.securevideos.R;
import com.brabevo.securevideos.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	private FragmentActivity activity;
	private ImageFetcher fetcher;
	private ImageView view;

	@Before
	public void setUp() throws Exception {
		TestUtil.addFrame(DataSource.toDataSource("MediaDataSource"));
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fetcher = new ImageFetcher(activity, 40);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(activity.getSupportFragmentManager(), new ImageCacheParams(activity, "thumbs"));
		fetcher.setKeySpec(TestUtil.key("secret"));
		view = new ImageView(activity);
	}

	private ImageCache otherActivitysCache() {
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		return ImageCache.getInstance(other.getSupportFragmentManager(), new ImageCacheParams(other, "thumbs"));
	}

	@Test
	public void missMakesTheThumbnailFromTheDecryptedVideoAndCachesItOnDisk() throws Exception {
		Uri video = Uri.fromFile(TestUtil.addVideo("a.aes", TestUtil.content("a"), "secret"));

		fetcher.loadImage(video, view);
		assertEquals(R.drawable.empty_photo, shadowOf(view.getDrawable()).getCreatedFromResId());
		// The loading image shows first; the test then waits for the decoded thumbnail, scaled
		// from the 320 x 240 frame down to 40 x 40.
		TestUtil.waitFor("the thumbnail", () -> view.getDrawable() instanceof CheckableDrawable);
		CheckableDrawable thumbnail = (CheckableDrawable) view.getDrawable();
		assertEquals(40, thumbnail.getBitmap().getWidth());
		assertEquals(40, thumbnail.getBitmap().getHeight());

		// Flushed and closed so the disk entry is written before another cache instance reads it.
		fetcher.flushCache();
		fetcher.closeCache();
		assertNotNull(otherActivitysCache().getFromDisk(video.toString()));
	}

	@Test
	public void aVideoTheKeyDoesNotOpenKeepsTheLoadingImageAndIsNotCached() throws Exception {
		Uri video = Uri.fromFile(TestUtil.addVideo("b.aes", TestUtil.content("b"), "other"));

		fetcher.loadImage(video, view);
		// The test takes a cleared view tag as the end of the view's task.
		TestUtil.waitFor("the task to end", () -> view.getTag() == null);

		assertFalse(view.getDrawable() instanceof CheckableDrawable);
		fetcher.flushCache();
		assertNull(otherActivitysCache().getFromDisk(video.toString()));
	}

	@Test
	public void aRecycledViewShowsOnlyItsLatestRequest() throws Exception {
		Uri opens = Uri.fromFile(TestUtil.addVideo("a.aes", TestUtil.content("a"), "secret"));
		Uri doesNotOpen = Uri.fromFile(TestUtil.addVideo("b.aes", TestUtil.content("b"), "other"));

		// With work paused, both requests queue on the same view. Only the second, which the key
		// does not open, may reach it, and the first must leave neither a thumbnail nor a disk
		// entry.
		fetcher.setPauseWork(true);
		fetcher.loadImage(opens, view);
		fetcher.loadImage(doesNotOpen, view);
		fetcher.setPauseWork(false);
		TestUtil.waitFor("the latest task to end", () -> view.getTag() == null);
		Thread.sleep(200);
		// With an always-true condition, waitFor runs exactly one 16 ms frame of the main looper,
		// delivering anything the earlier task posted during the sleep.
		TestUtil.waitFor("the earlier task to end", () -> true);

		assertFalse(view.getDrawable() instanceof CheckableDrawable);
		assertNull(otherActivitysCache().getFromDisk(opens.toString()));
	}
}
