/*
 * Fills a grid or list with one text cell per string in the array, inflating the given layout and
 * writing into its R.id.tv TextView; a holder kept in each view's tag lets recycled views skip the
 * findViewById lookup.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.bfsy.R;

public class Backmoney_gv_Adapter extends BaseAdapter {
	private Context ctx;
	private String[] letters;
	private int layout;

	public Backmoney_gv_Adapter(Context mContext,int layout, String[] letters) {
		this.ctx = mContext;
		this.letters = letters;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		// The array is used as given, so letters must not be null; its length is the item count.
		return letters.length;
	}

	@Override
	public Object getItem(int pos) {
		return letters[pos];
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
			holder.tv = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		}
		holder.tv.setText(letters[pos]);

		return view;
	}

	static class ViewHolder_PW {
		TextView tv;
	}

}
