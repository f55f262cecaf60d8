package com.brabevo.securevideos.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.brabevo.util.CheckableDrawable;

public class RecyclingImageView extends ImageView implements Checkable {
    private boolean checked;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks/unchecks all drawables in a drawable tree.
     * @param drawable the head of the drawable tree. This is null safe.
     * @param checked whether to apply check state
     */
    private static void applyCheckedState(Drawable drawable, boolean checked) {
        if (drawable instanceof CheckableDrawable) {
            ((CheckableDrawable) drawable).setChecked(checked);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int n = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < n; i++) {
                Drawable childDrawable = layerDrawable.getDrawable(i);
                applyCheckedState(childDrawable, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * When a new drawable is set, all its contained drawables are checked
     * and those of the previous drawable are unchecked.
     * @param dr the new drawable
     */
    @Override
    public void setImageDrawable(Drawable dr) {
        Drawable old = getDrawable();
        super.setImageDrawable(dr);
        applyCheckedState(dr, true);
        applyCheckedState(old, false);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
