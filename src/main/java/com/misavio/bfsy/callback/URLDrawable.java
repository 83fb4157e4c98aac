/*
 * Draws a bitmap that is set later through the public field.
 */
package com.misavio.bfsy.callback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Placeholder that URLImageParser hands to Html; draws the bitmap once it has been loaded.
 */
public class URLDrawable extends BitmapDrawable {
	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		// Until bitmap is set, the draw is a no-op; once set, the bitmap is drawn at the top-left
		// with the drawable's paint.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}
}
