/*
 * Lists the recharge-card amounts for one card type as text rows and reports taps by row index.
 * The caller turns that index into an amount with getItem, which returns a boxed Integer.
 */
package com.calribex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The amounts of a phone recharge card (0 China Mobile, 1 China Unicom, 2 China Telecom), row 0
 * being "请选择金额"; a tap tells the listener the row.
 */
public class XmwCardDropAdapter extends BaseAdapter {

	public interface OnClicked {
		void onItemSelected(int position);
	}

	private static final int[][] AMOUNTS = { { 0, 10, 20, 30, 50, 100, 200, 300, 500 },
			{ 0, 10, 20, 30, 50, 100, 200, 300, 500 }, { 0, 10, 20, 30, 50, 100, 300 } };

	private final Context context;
	private final int[] amounts;
	private OnClicked onClicked;

	public XmwCardDropAdapter(Context context, int cardType) {
		this.context = context;
		// cardType must be 0, 1 or 2, or this throws ArrayIndexOutOfBoundsException. Types 0 and 1
		// give 9 rows, and type 2 gives 7.
		this.amounts = AMOUNTS[cardType];
	}

	public void setOnClicked(OnClicked onClicked) {
		this.onClicked = onClicked;
	}

	@Override
	public int getCount() {
		return amounts.length;
	}

	@Override
	public Object getItem(int position) {
		return amounts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setPadding(20, 20, 20, 20);
		// Row 0 holds 0 and shows the prompt instead of an amount. For type 2, row 6 shows "300元".
		row.setText(position == 0 ? "请选择金额" : amounts[position] + "元");
		// Set anew on every bind, so a recycled row reports its current position rather than the
		// one it first showed.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClicked != null) {
					onClicked.onItemSelected(position);
				}
			}
		});
		return row;
	}
}
