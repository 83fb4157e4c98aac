/*
 * Adds nothing to TextView; it exists so the layout XML can name this class.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The discount label of the game detail header. */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
