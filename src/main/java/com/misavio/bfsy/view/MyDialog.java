package com.misavio.bfsy.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.misavio.bfsy.R;

/**
 * The invite screen's share dialog. Sharing needs a platform SDK that this build stands in for, so
 * it says that no share platform is at hand; a tap outside closes it.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		TextView tv = new TextView(context);
		tv.setPadding(40, 40, 40, 40);
		tv.setText(R.string.share_none);
		setContentView(tv);
		setCanceledOnTouchOutside(true);
	}
}
