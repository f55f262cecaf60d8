/*
 * Plays one encrypted video full screen by serving the file through a local HTTP server. onCreate
 * starts the server on port 8080 and wraps the file named by the intent data in an EncryptedFile,
 * using the key passed as the "key" extra. It registers that file under the name MyVideo and
 * points the player fragment at the matching localhost URL. When playback finishes the activity
 * closes, and onDestroy stops the server.
 */
package com.brabevo.securevideos.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.brabevo.activities.FullscreenBaseActivity;
import com.brabevo.util.HttpServer;
import com.brabevo.securevideos.R;
import com.brabevo.securevideos.gallery.VideoFinishListener;
import com.brabevo.securevideos.gallery.VideoViewerFragment;
import com.brabevo.vfs.CipherKey;
import com.brabevo.vfs.EncryptedFile;

import java.io.File;
import java.io.IOException;

public class VideoViewerActivity extends FullscreenBaseActivity implements VideoFinishListener {

	private static final String logTag = VideoViewerActivity.class.getSimpleName();
	private VideoViewerFragment videoFragment;
	private CipherKey cipherKey;
	private Uri videoUri;
	private HttpServer server;

	private Uri buildVideoUri(Uri videoUri) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http").encodedAuthority("localhost:8080").path("/video");
		return Uri.withAppendedPath(builder.build(), "MyVideo");
	}

	@Override
	public void onVideoFinished(VideoViewerFragment videoViewerFragment) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fullscreen, menu);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// If the server cannot start, the activity closes at once and server stays null, which
			// onDestroy checks.
			server = HttpServer.start(8080);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}

		cipherKey = getIntent().getParcelableExtra("key");

		File vfsFile = new File(getIntent().getData().getPath());
		EncryptedFile vf = new EncryptedFile(vfsFile, cipherKey);

        server.addFile("MyVideo", vf, "video/*");


		FragmentManager fm = getSupportFragmentManager();

		// On first creation a new fragment is added. After recreation the fragment manager has
		// restored it, so it is looked up by tag instead of being added twice; videoUri is set
		// only on the first path.
		if (savedInstanceState == null) {

			videoUri = buildVideoUri(getIntent().getData());
			videoFragment = VideoViewerFragment.newInstance(videoUri, cipherKey);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content, videoFragment, VideoViewerFragment.TAG);
			ft.commit();

		} else {

			videoFragment = (VideoViewerFragment) fm.findFragmentByTag(VideoViewerFragment.TAG);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (server != null) {
			server.stop();
		}
	}

}
