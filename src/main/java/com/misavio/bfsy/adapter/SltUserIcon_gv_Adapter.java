/*
 * Backs a grid of selectable user icons. Each item is a map: its "icon" Integer is turned into a
 * drawable by imageUtils.getDrawableFromTag, and its "slt" Integer is used directly as the
 * visibility of the iv_stoke overlay. Views are recycled through a holder kept in the view tag, so
 * both images are reset on every bind.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.img.imageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户头像选择
 */
@SuppressWarnings("rawtypes")
public class SltUserIcon_gv_Adapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<HashMap<String, Object>> list;
	private int layout;

	public SltUserIcon_gv_Adapter(Context mContext, int layout,
			ArrayList<HashMap<String, Object>> myItemsList) {
		this.ctx = mContext;
		list = myItemsList;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view;
		ViewHolder_PW holder;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder_PW) view.getTag();
		} else {
			view = View.inflate(ctx, layout, null);
			holder = new ViewHolder_PW();
			holder.iv = (ImageView) view.findViewById(R.id.iv);
			holder.iv_stoke = (ImageView) view.findViewById(R.id.iv_stoke);
			view.setTag(holder);
		}
		holder.iv.setBackgroundDrawable(imageUtils.getDrawableFromTag(ctx, (Integer) list.get(pos).get("icon")));

		// "slt" must hold a View visibility constant such as View.VISIBLE or View.GONE; a missing
		// key fails when the null Integer is unboxed.
		holder.iv_stoke.setVisibility((Integer) list.get(pos).get("slt"));
		return view;
	}

	static class ViewHolder_PW {
		ImageView iv;
		ImageView iv_stoke;
	}

}
