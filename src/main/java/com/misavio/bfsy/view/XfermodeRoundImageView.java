/*
 * Draws the ImageView's picture into an offscreen layer, then paints everything outside a rounded
 * rectangle over it with a DST_OUT paint, which clears those pixels, so restoring the layer leaves
 * the picture with transparent corners.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is cut to a rounded square: the corners are erased (DST_OUT) on its own layer. */
public class XfermodeRoundImageView extends ImageView {

	/**
	 * Set to DST_OUT in the constructor, so whatever this paint covers is erased from the layer
	 * rather than coloured.
	 */
	private final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path corners = new Path();

	public XfermodeRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer keeps the erase to this view's own pixels; drawn straight onto the canvas,
		// DST_OUT would also clear what lies beneath the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// The corner radius is a fifth of the shorter side, so a 200 x 100 view gets r = 20.
		float r = Math.min(getWidth(), getHeight()) / 5f;
		corners.rewind();
		// rewind empties the reused Path, and the inverse fill covers only what lies outside the
		// rounded rectangle, which is the four corners.
		corners.setFillType(Path.FillType.INVERSE_WINDING);
		corners.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
		canvas.drawPath(corners, mask);
		canvas.restoreToCount(layer);
	}
}
