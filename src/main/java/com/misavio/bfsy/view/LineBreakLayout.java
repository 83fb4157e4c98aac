/*
 * Gives the layout XML a FlowLayout under this name, with the same wrapping behaviour.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;

/** The game detail's tag row: a FlowLayout under the name its layout uses. */
public class LineBreakLayout extends FlowLayout {

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
