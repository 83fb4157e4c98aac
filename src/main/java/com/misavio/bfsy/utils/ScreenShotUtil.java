/*
 * Saves a bitmap into the system image collection under a timestamped title, then broadcasts a
 * media-scanner request for the returned content URI so that gallery apps pick it up.
 */
package com.misavio.bfsy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 将截图保存到系统相册
 */
public class ScreenShotUtil {

	public Activity act;

	public ScreenShotUtil(Activity act) {
		this.act = act;
	}



	/**
	 * 将图片插入相册并通知媒体库扫描
	 */
	@SuppressLint("InflateParams")
	public void createRegistView(Bitmap bitmap) {
		if(bitmap != null) {
			// The title embeds the current time in milliseconds, so repeated captures get distinct
			// names.
			String url = MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, "shot_" + System.currentTimeMillis() + ".jpg","");
			Log.e("url", ":" + url);
			// 插入失败时返回 null
			if (url != null) {
				act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
			}
		}
	}

}
