/*
 * Static helpers an activity calls on its own window; each checks the API level and does nothing,
 * or returns false, where the platform lacks the feature. setTranslucentStatus lets content draw
 * under the bar, and setRootViewFitsSystemWindows then decides whether the root view pads itself
 * below it.
 */
package com.misavio.bfsy.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: transparent or coloured status bar and the colour of its icons.
 */
public class StatusBarUtil {

	/** whether the activity's root view keeps clear of the status bar */
	public static void setRootViewFitsSystemWindows(Activity activity, boolean fits) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Before setContentView there is no child, so the call is skipped.
		if (content.getChildCount() > 0) {
			content.getChildAt(0).setFitsSystemWindows(fits);
		}
	}

	/** lays the content out under a transparent status bar */
	public static void setTranslucentStatus(Activity activity) {
		Window window = activity.getWindow();
		// From API 21 the window draws the bar itself in a transparent colour; the translucent
		// flag is cleared because it would override setStatusBarColor.
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** dark (or light) status bar icons; false where the system can't switch them (before 6.0) */
	public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		View decor = activity.getWindow().getDecorView();
		// Reading the current flags first keeps the layout flags set by setTranslucentStatus.
		int flags = decor.getSystemUiVisibility();
		decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		return true;
	}

	public static void setStatusBarColor(Activity activity, int color) {
		// Below API 21 the colour can't be set and the call does nothing.
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(color);
		}
	}
}
