/*
 * Renders the pay methods as icon-over-name cells in a grid and leaves the choice to the pay
 * screen's handler. The adapter never changes ischecked itself. The mark moves only after the
 * handler updates the list's flags and the grid redraws.
 */
package com.calribex.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calribex.app.lib.R;

import java.util.List;

/**
 * The pay methods grid: each method's icon and name, the chosen one marked; a tap sends the
 * pay screen's handler message 102 with the position in arg1.
 */
public class XmwPayAdaper extends BaseAdapter {

	public class paytype {
		public int imageid;
		public String name;
		public boolean ischecked;
	}

	private final Context context;
	private final List<paytype> list;
	private final Handler handler;

	public XmwPayAdaper(Context context, List<paytype> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every attribute is set on each call, because a recycled cell still carries the previous
		// method's icon, text and mark.
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		paytype type = list.get(position);
		item.setGravity(Gravity.CENTER);
		item.setPadding(4, 12, 4, 12);
		item.setCompoundDrawablesWithIntrinsicBounds(0, type.imageid, 0, 0);
		item.setText(type.name);
		item.setBackgroundResource(R.drawable.xmw_pay_item);
		item.setActivated(type.ischecked); // GridView resets a cell's selected state as it lays it out
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tap is reported here. The cell does not mark itself, so the grid stays
				// unchanged until the list is updated.
				handler.obtainMessage(102, position, 0).sendToTarget();
			}
		});
		return item;
	}
}
