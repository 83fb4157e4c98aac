/*
 * Opens a focusable popup centered on a parent view, with a title, a message and one button, and
 * dims the host activity window while it is shown. The constructor takes the texts from the map
 * keys "s1" and "s2" and an optional BtnCallback under "callback", shows the window, then attaches
 * a dismiss listener. Closing restores full opacity and calls the callback from setOnMissCallback,
 * so that callback has to be set before the popup can close.
 */
package com.misavio.bfsy.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.pwDismissCallback;

import java.util.Map;

/**
 * 基于PopupWindow的自定义弹出窗口
 */
public class mPopuwindow {
	/**
	 * Host activity whose window alpha is lowered on show and restored on dismiss.
	 */
	private Activity weakActivity;

	private PopupWindow popuWindow;

	BtnCallback btnCallback;
	pwDismissCallback missCallback;

	int tag = 0;

	public mPopuwindow(final Activity activity, int contentView, View parent,
			final Map<String, Object> data) {
		weakActivity = activity;
		LayoutInflater inflater = weakActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_popuwindow, null);
		// Dimmed before showing; poponDismissListener sets it back to 1.
		backgroundAlpha(0.5f);

		// 创建一个PopuWindow对象
		popuWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// 允许点击窗口外部
		popuWindow.setOutsideTouchable(true);

		((TextView) view.findViewById(R.id.title)).setText(data.get("s1") + "");
		((TextView) view.findViewById(R.id.content)).setText(data.get("s2")
				+ "");
		// The value under "callback" has to be a BtnCallback, or this cast throws.
		if (data.get("callback") != null)
			btnCallback = (BtnCallback) data.get("callback");

		view.findViewById(R.id.btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Dismiss runs first, so the dim is lifted and the dismiss callback fires
						// before oncall.
						popuWindow.dismiss();
						if (data.get("callback") != null)
							btnCallback.oncall();
					}
				});

		// 设置透明背景
		popuWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置显示位置
		popuWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		popuWindow.setOnDismissListener(new poponDismissListener());
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so all of its content fades, not just a
		// background layer.
		WindowManager.LayoutParams lp = weakActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		weakActivity.getWindow().setAttributes(lp);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			missCallback.onDissmiss();
		}

	}

	public void setOnMissCallback(pwDismissCallback callback) {
		missCallback = callback;
	}

	public interface BtnCallback {
		public void oncall();
	}

}
