/*
 * Static lookups over several caches: the xUtils HTTP memory cache and a database of RequestModel
 * records for response text, and the xUtils bitmap memory and disk caches for images. The
 * getRequestModel overloads never return null, creating an unsaved model that carries the URL when
 * the database has none, and putRequestModel writes a model back.
 */
package com.misavio.bfsy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.misavio.bfsy.App;
import com.misavio.bfsy.model.RequestModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Cache {

	// 根据url获取原始数据
	public static String getContentByUrl(String url, String md5Code) {
		String ret = HttpUtils.getHttpCache().get(url);
		if (ret == null) {
			RequestModel model = DatabaseHelper.getRequestCache(url);
			if (model != null) {
				// A database hit counts only when its stored MD5 equals md5Code; otherwise the
				// result stays null and the caller has to fetch.
				if (md5Code.equals(model.getMd5Code())) {
					ret = model.getContent();
				}
			}
		}

		return ret;
	}

	// 根据url获取请求model
	public static RequestModel getRequestModel(String url) {
		RequestModel model = DatabaseHelper.getRequestCache(url);
		if (model == null) {
			model = new RequestModel();
			model.setUrl(url);
		}
		return model;
	}

	// 根据url获取请求model
	public static RequestModel getRequestModel(String url, RequestParams params) {
		RequestModel model = DatabaseHelper.getRequestCache(url, params);
		if (model == null) {
			model = new RequestModel();
			model.setUrl(url);
			// urlParams is the URL followed by the string form of the body parameters.
			model.setUrlParams(url + params.bodyParams.toString());
		}
		return model;
	}

	public static void putRequestModel(RequestModel model) {
		DatabaseHelper.putRequestCache(model);
	}

	public static Bitmap getBitmap(String url) {
		BitmapUtils bitmapUtils = App.getInstance().getBitmapUtils();
		Bitmap bitmap = bitmapUtils.getBitmapFromMemCache(url, null);
		if (bitmap == null) {
			File file = bitmapUtils.getBitmapFileFromDiskCache(url);
			if (file != null && file.exists()) {
				try {
					bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
				} catch (FileNotFoundException ex) {
				}
			}
		}
		// A recycled bitmap can no longer be drawn, so it is reported as a miss.
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}
}
