/*
 * Draws the text turned by 45 degrees around the view's centre. The view's bounds stay as they
 * are, so the corners of long text may be cut off.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView drawn turned 45 degrees, for the discount label across a picture's corner. */
public class RotateTextView extends TextView {

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from leaking into any drawing done after this.
		canvas.save();
		canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
