package com.brabevo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

/**
 * A thumbnail that knows whether an image view shows it: RecyclingImageView checks it when it is
 * set and unchecks it when it is replaced. The check is the drawable's state_checked.
 */
public class CheckableDrawable extends BitmapDrawable {

	private static final int[] CHECKED = {android.R.attr.state_checked};

	public CheckableDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}

	public void setChecked(boolean checked) {
		setState(checked ? CHECKED : StateSet.NOTHING);
	}
}
