package com.brabevo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A thumbnail that knows whether an image view shows it: RecyclingImageView checks it when it is
 * set and unchecks it when it is replaced.
 */
public class CheckableDrawable extends BitmapDrawable {

	private boolean checked;

	public CheckableDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
