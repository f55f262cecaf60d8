package com.brabevo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brabevo.securevideos.R;
import com.brabevo.util.VisibilityListener;

/**
 * Shows the fragment in R.id.content full screen, with the system bars hidden. A tap shows the
 * bars, the next hides them again; the fragment is told when it is a VisibilityListener.
 */
public class FullscreenBaseActivity extends BaseActivity {

	private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

	private GestureDetector tapDetector;

	private boolean controlsVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				setControlsVisible(!controlsVisible);
				return true;
			}
		});
		// Each tap toggles, however quick the next one comes.
		tapDetector.setOnDoubleTapListener(null);
		setControlsVisible(false);
	}

	/**
	 * Every touch of the screen goes to the tap detector: a tap toggles the controls.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		tapDetector.onTouchEvent(event);
		return true;
	}

	private void setControlsVisible(boolean visible) {
		controlsVisible = visible;
		getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : HIDDEN_BARS);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment instanceof VisibilityListener) {
			((VisibilityListener) fragment).onVisibilityChanged(visible);
		}
	}
}
