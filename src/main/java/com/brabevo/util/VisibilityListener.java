package com.brabevo.util;

/**
 * Told by FullscreenBaseActivity when the screen's controls are shown or hidden.
 */
public interface VisibilityListener {
	void onVisibilityChanged(boolean visible);
}
