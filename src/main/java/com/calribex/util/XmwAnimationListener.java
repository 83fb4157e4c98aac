/*
 * Bridges Android's animation callbacks to AnimaCall. Touches are switched off when an animation
 * starts, and the constructor's flag is passed back when it ends.
 */
package com.calribex.util;

import android.view.animation.Animation;

import com.calribex.inface.AnimaCall;

/** Stops touches while a screen animation runs and gives back the given touch state at its end. */
public class XmwAnimationListener implements Animation.AnimationListener {

	private final boolean touch;
	private final AnimaCall call;

	public XmwAnimationListener(boolean touch, AnimaCall call) {
		this.touch = touch;
		this.call = call;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		call.onCall(false);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Passing false leaves touches off after the animation ends. Repeats change nothing.
		call.onCall(touch);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
