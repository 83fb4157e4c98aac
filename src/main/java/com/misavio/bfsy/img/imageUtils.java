/*
 * Holds the VIP badge table and loads avatar pictures from the app's assets by tag number.
 */
package com.misavio.bfsy.img;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.L;

import java.io.IOException;
import java.io.InputStream;

public class imageUtils {

	/** VIP level badges, indexed by bf_level_id */
	public static int[] vipimg = { R.drawable.vip0, R.drawable.vip1, R.drawable.vip2,
			R.drawable.vip3, R.drawable.vip4, R.drawable.vip5 };

	/**
	 * The picture of avatar tag n, from the assets that Uploadicon uploads: usericon/usericon_n.png,
	 * tag 9 usericon/default_head.png; null when it is missing.
	 */
	public static Drawable getDrawableFromTag(Context ctx, Integer tag) {
		// Tag 9 maps to default_head.png and any other tag to usericon_<tag>.png, so 3 gives
		// usericon/usericon_3.png; tag must not be null, since it is unboxed.
		String path = "usericon/" + (tag == 9 ? "default_head.png" : "usericon_" + tag + ".png");
		// try-with-resources closes the asset stream whether decoding succeeds or not.
		try (InputStream in = ctx.getAssets().open(path)) {
			return Drawable.createFromStream(in, path);
		} catch (IOException e) {
			L.e("头像不存在:" + path);
			return null;
		}
	}
}
