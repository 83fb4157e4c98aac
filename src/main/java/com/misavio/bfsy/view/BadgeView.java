/*
 * Wraps a target view so that a red count can sit on its top-right corner. The constructor takes
 * the target out of its parent, puts it into a new FrameLayout together with this badge, and puts
 * the frame back at the same index with the target's own layout params. Because of that, weights
 * and margins still apply to the pair. After construction the badge only toggles its visibility.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count pinned to the top right corner of a target view. The target is put into a
 * FrameLayout in its own place in the parent, with the badge over it.
 */
public class BadgeView extends TextView {

	/**
	 * The target must already sit in a ViewGroup; its parent is read and changed here. The badge
	 * starts out visible.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setPadding(8, 0, 8, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A large corner radius rounds the short ends fully, so one digit shows as a circle and
		// more digits as a pill.
		bg.setCornerRadius(100);
		setBackground(bg);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		// A size of 0 (a weighted target) becomes the frame's size.
		frame.addView(target, new FrameLayout.LayoutParams(lp.width == 0 ? -1 : lp.width, lp.height == 0 ? -1 : lp.height));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// The frame takes over the target's original params and position among its siblings, so
		// the parent's layout rules apply to it unchanged.
		parent.addView(frame, index, lp);
	}

	/**
	 * A null animation just shows the badge.
	 */
	public void show(Animation anim) {
		setVisibility(VISIBLE);
		if (anim != null)
			startAnimation(anim);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
