/*
 * Builds the share panel and wires each platform row to share through one UmengUtil set up when
 * the dialog is made. The context must be an Activity, because it is cast for both the setup and
 * the share call.
 */
package com.misavio.bfsy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.UmengUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The invite screen's share panel (R.layout.mydialog): a platform row shares the app's default
 * link through UmengUtil, whose listener tells the user how it went; 取消 or a tap outside closes it.
 */
public class MyDialog extends Dialog {

	public MyDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.mydialog);
		setCanceledOnTouchOutside(true);
		final UmengUtil umeng = new UmengUtil().setShareParams((Activity) context);
		// rows and platforms are matched by index; the two arrays must keep the same order and
		// length.
		int[] rows = {R.id.ll_qq, R.id.ll_qzon, R.id.ll_wx, R.id.ll_wxcircle, R.id.ll_sina};
		SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
		for (int i = 0; i < rows.length; i++) {
			final SHARE_MEDIA platform = platforms[i];
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before sharing, so it does not stay open behind the
					// platform's share screen.
					dismiss();
					umeng.Share((Activity) context, platform);
				}
			});
		}
		findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
