// Stand-in written for this project for PhotoView (com.github.chrisbanes.photoview): an ImageView
// that tells its OnPhotoTapListener where a tap landed on the shown picture (taps beside it are not
// photo taps). It does not zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnPhotoTapListener photoTapListener;
    /** where the last touch was; NaN when a click came without one (then it counts as the centre) */
    private float tapX = Float.NaN, tapY = Float.NaN;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapX = event.getX();
        tapY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Drawable d = getDrawable();
        if (photoTapListener == null || d == null) return handled;
        RectF shown = new RectF(d.getBounds());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        float x = Float.isNaN(tapX) ? shown.centerX() : tapX, y = Float.isNaN(tapY) ? shown.centerY() : tapY;
        tapX = tapY = Float.NaN;
        if (!shown.contains(x, y)) return handled;
        photoTapListener.onPhotoTap(this, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        return true;
    }
}
