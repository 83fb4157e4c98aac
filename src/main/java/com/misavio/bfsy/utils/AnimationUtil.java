/*
 * Builds two 500 ms alpha animations as locals inside set(): a fade from fully transparent to
 * opaque, and the reverse.
 */
package com.misavio.bfsy.utils;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {

	/**
	 * 淡入淡出
	 */
	public void set(){
		AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f); // fade in
        animation1.setDuration(500);
        AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f); // fade out
        animation2.setDuration(500);
	}
}
