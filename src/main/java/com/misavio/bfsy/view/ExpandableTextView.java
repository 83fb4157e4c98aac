/*
 * Toggles a text between three ellipsized lines and its full length.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text shown in its first lines, ending in "…"; onViewClick opens it in full or folds it again. */
public class ExpandableTextView extends TextView {

	private static final int FOLDED_LINES = 3;
	private boolean expanded;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(FOLDED_LINES);
	}

	/**
	 * Each call flips the state, so the first call expands the text and the next one folds it
	 * again.
	 */
	public void onViewClick() {
		expanded = !expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
	}
}
