/*
 * Drives the video viewer end to end under Robolectric: each test unlocks a vault built with
 * TestUtil, clicks a grid cell, and launches VideoViewerActivity from the intent that click
 * started. The viewer is expected to stream the decrypted video over HTTP from a local server,
 * close on completion or when its port is busy, and toggle its media controls on taps. The helpers
 * play, video and tap form that path, and get opens raw connections so the server's bodies and
 * status codes can be checked directly.
 */
package com.brabevo.securevideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brabevo.securevideos.activities.VideoViewerActivity;
import com.brabevo.securevideos.activities.ViewVideosActivity;
import com.brabevo.util.HttpServer;
import com.brabevo.vfs.EncryptedFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Clicks the cell at position, passing position as the id too, then pops the intent the grid
	 * started and runs a new viewer through create, start and resume with it.
	 */
	private static ActivityController<VideoViewerActivity> play(ViewVideosActivity activity, int position) {
		GridView grid = TestUtil.grid(activity);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(VideoViewerActivity.class, intent).setup();
	}

	private static VideoView video(ActivityController<VideoViewerActivity> viewer) {
		return (VideoView) viewer.get().findViewById(R.id.videoView);
	}

	/**
	 * Sends a DOWN and an UP at the same point 50 ms apart through the activity, so its touch
	 * handling sees one complete tap rather than a bare view click.
	 */
	private static void tap(VideoView video) {
		long now = SystemClock.uptimeMillis();
		VideoViewerActivity viewer = (VideoViewerActivity) video.getContext();
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static HttpURLConnection get(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	@Test
	public void tappingAVideoPlaysItsDecryptedBytesFromTheLocalServerUntilItEnds() throws Exception {
		TestUtil.addVideo("1.mp4.aes", TestUtil.content("1"), "secret");
		TestUtil.addVideo("2.mp4.aes", TestUtil.content("2"), "secret");
		ViewVideosActivity activity = TestUtil.unlock("secret", 2).get();

		for (int position = 0; position < 2; position++) {
			// The adapter's order is not assumed: the seed is taken from the file name, so
			// "2.mp4.aes" is checked against content("2") wherever it sits in the grid.
			String name = ((File) TestUtil.grid(activity).getAdapter().getItem(position)).getName();
			ActivityController<VideoViewerActivity> viewer = play(activity, position);
			VideoView video = video(viewer);
			Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
			assertEquals("http", uri.getScheme());
			assertArrayEquals(TestUtil.content(name.substring(0, 1)), TestUtil.readAll(get(uri.toString()).getInputStream()));

			// Completion is simulated with a null player. The viewer must then finish itself, and
			// after destroy nothing may still accept connections at the same URI, so connecting
			// fails with ConnectException.
			shadowOf(video).getOnCompletionListener().onCompletion(null);
			assertTrue(viewer.get().isFinishing());
			viewer.destroy();
			try {
				get(uri.toString()).getResponseCode();
				fail("the server outlived its screen");
			} catch (ConnectException expected) {
			}
		}
	}

	@Test
	public void aViewerWhosePortIsTakenCloses() throws Exception {
		TestUtil.addVideo("1.mp4.aes", TestUtil.content("1"), "secret");
		ViewVideosActivity activity = TestUtil.unlock("secret", 1).get();
		HttpServer.start(8080).stop();
		// Holds port 8080 on localhost for the whole block, so the viewer launched inside cannot
		// serve there and is expected to be finishing at once.
		try (ServerSocket taken = new ServerSocket(8080, 1, InetAddress.getByName("localhost"))) {
			assertTrue(play(activity, 0).get().isFinishing());
		}
	}

	@Test
	public void aTapShowsTheControlsAndTheNextHidesThem() throws Exception {
		TestUtil.addVideo("1.mp4.aes", TestUtil.content("1"), "secret");
		VideoView video = video(play(TestUtil.unlock("secret", 1).get(), 0));
		// VideoView keeps its controller in a private field with no getter, so it is read by
		// reflection.
		MediaController controls = ReflectionHelpers.getField(video, "mMediaController");
		assertFalse(controls.isShowing());

		tap(video);
		assertTrue(controls.isShowing());
		tap(video);
		assertFalse(controls.isShowing());
	}

	@Test
	public void theServerRefusesUnknownPathsAndFilesTheKeyDoesNotOpen() throws Exception {
		File foreign = TestUtil.addVideo("f.mp4.aes", TestUtil.content("f"), "other");
		// The key opens files made with "secret", but this one was written with "other".
		// Registering it still succeeds, and a request for it must get 403 without a video content
		// type, while a path never registered gets 404.
		HttpServer.start(8080).addFile("foreign", new EncryptedFile(foreign, TestUtil.key("secret")), "video/mp4");

		assertEquals(404, get("http://localhost:8080/video/unknown").getResponseCode());
		HttpURLConnection refused = get("http://localhost:8080/video/foreign");
		assertEquals(403, refused.getResponseCode());
		assertFalse(refused.getContentType().startsWith("video/"));
	}
}
