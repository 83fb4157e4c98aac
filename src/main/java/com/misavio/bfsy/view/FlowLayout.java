/*
 * Places children in rows that wrap at the available width, keeping each child's margins.
 * onMeasure and onLayout walk the children with the same wrapping rule and must stay in step, or
 * the measured height will not match where the children end up. The LayoutParams overrides make
 * sure every child carries MarginLayoutParams, which both passes cast to.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, starting a new line where the next one does not fit. */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unbounded width, nothing ever wraps, and all children form one line.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			max = Integer.MAX_VALUE;
		int x = 0, y = 0, lineH = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test keeps a child that is wider than the line from leaving an empty row;
			// it takes a row of its own. With max 300 and widths 120, 120, 120, the third child
			// starts row two, because 240 + 120 > 300.
			if (x > 0 && x + w > max) {
				y += lineH;
				x = lineH = 0;
			}
			x += w;
			lineH = Math.max(lineH, h);
			// The measured width is the widest row, not the available width, so a WRAP_CONTENT
			// FlowLayout shrinks to fit its content.
			width = Math.max(width, x);
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// max is the right edge of the content area in the view's own coordinates, which matches
		// the content width used in onMeasure, with x starting at the left padding.
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int w = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (x > getPaddingLeft() && x + w > max) {
				y += lineH;
				x = getPaddingLeft();
				lineH = 0;
			}
			c.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + c.getMeasuredWidth(),
					y + lp.topMargin + c.getMeasuredHeight());
			x += w;
			// The row height includes vertical margins, as in onMeasure, so rows are spaced the
			// same way as they were measured.
			lineH = Math.max(lineH, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Children added with other params are passed through generateLayoutParams, so the casts
		// to MarginLayoutParams above always succeed.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
