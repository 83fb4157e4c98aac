/*
 * Configures QuickAdapter with the topic-row layout, binding the key title to the name text and
 * titlepic to the image.
 */
package com.misavio.bfsy.adapter;

import android.app.Activity;

import com.misavio.bfsy.R;

import java.util.List;
import java.util.Map;

/** 专题/活动列表: each row shows the map's title over its picture (titlepic). */
public class ZhuanTiAdapter extends QuickAdapter {

	public ZhuanTiAdapter(Activity activity, List<Map<String, Object>> data) {
		super(activity, data, R.layout.item_plv_active, new String[]{"title", "titlepic"},
				new int[]{R.id.tv_name, R.id.iv_img});
	}
}
