/*
 * Wraps an AlertDialog that shows at once and lets callers change its message and take over its
 * two buttons.
 */
package com.calribex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The SDK's tip: a dialog with a message, "确定" and "关闭", shown as soon as it is made. A button
 * without a listener of its own closes the tip.
 */
public class XmwTipDialog {

	private final AlertDialog dialog;

	public XmwTipDialog(Context context) {
		// A message is set at build time, even an empty one, so that the dialog lays out its
		// message view and setMessage can fill it later.
		dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("")
				.setPositiveButton("确定", null).setNegativeButton("关闭", null).create();
		// The dialog is shown before any setter runs, because getButton returns null until the
		// dialog has been shown.
		dialog.show();
	}

	public void setMessage(String message) {
		dialog.setMessage(message);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		// A listener set here replaces the dialog's own click handling, so the dialog stays open
		// until that listener calls dismiss().
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
	}

	public void setcloseButton(View.OnClickListener listener) {
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
