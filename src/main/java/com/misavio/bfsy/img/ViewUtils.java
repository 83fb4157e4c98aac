/*
 * Gives a view pressed feedback by changing its alpha in response to touch events.
 */
package com.misavio.bfsy.img;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

	/** 按下时变暗, 松开恢复; 不拦截点击 */
	public static void setOnTouch(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				// ACTION_DOWN dims the view to 0.6, ACTION_MOVE keeps the current alpha, and up,
				// cancel or any other action restores 1.
				v.setAlpha(action == MotionEvent.ACTION_DOWN ? 0.6f : action == MotionEvent.ACTION_MOVE ? v.getAlpha() : 1f);
				return false;
			}
		});
	}
}
