/*
 * Binds list rows from maps by pairing key names with view ids. getView inflates or reuses a row,
 * then hands each keyed value either to the ViewBinder or to the shared bind method.
 * QuickExpandableListAdapter uses the same bind method.
 */
package com.misavio.bfsy.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * A list adapter over rows of maps: each row is the layout, and the value under from[i] goes into
 * the view to[i], unless the ViewBinder says it has bound that view itself. The optional flag
 * loads pictures without caching them, for pictures that change under the same address.
 */
public class QuickAdapter extends BaseAdapter {

	public interface ViewBinder {
		boolean setViewValue(View parent, View view, Object data, int position);
	}

	private final Context context;
	private final List<? extends Map<String, ?>> data;
	private final int layout;
	private final String[] from;
	private final int[] to;
	private final boolean noCache;
	private ViewBinder binder;

	public QuickAdapter(Context context, List<? extends Map<String, ?>> data, int layout, String[] from, int[] to) {
		this(context, data, layout, from, to, false);
	}

	public QuickAdapter(Context context, List<? extends Map<String, ?>> data, int layout, String[] from, int[] to,
			boolean noCache) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.noCache = noCache;
	}

	public void setViewBinder(ViewBinder binder) {
		this.binder = binder;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are rebound in full. A null value therefore clears a TextView to "" instead
		// of leaving the old row's text.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		// from and to are parallel, so to needs at least from.length ids. ZhuanTiAdapter's
		// {"title","titlepic"} with {tv_name, iv_img} puts the title text in tv_name and loads the
		// picture address into iv_img.
		for (int i = 0; i < from.length; i++) {
			View v = row.findViewById(to[i]);
			Object value = data.get(position).get(from[i]);
			// An id missing from the layout is skipped. A binder that returns true takes over that
			// view, and bind is not called for it.
			if (v != null && (binder == null || !binder.setViewValue(row, v, value, position)))
				bind(v, value, noCache);
		}
		return row;
	}

	/**
	 * A click listener is set on the view; a ProgressBar takes a number; an ImageView a resource
	 * id, a Drawable or a picture address; a TextView the text.
	 */
	static void bind(View v, Object value, boolean noCache) {
		// This check comes first, so a listener value is attached to a view of any type instead of
		// becoming text.
		if (value instanceof View.OnClickListener) {
			v.setOnClickListener((View.OnClickListener) value);
		} else if (v instanceof ProgressBar) {
			((ProgressBar) v).setProgress(value instanceof Number ? ((Number) value).intValue() : 0);
		} else if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			// An Integer always counts as a drawable resource id. Any other value that is not a
			// Drawable is treated as a picture address. With noCache set, both memory and disk
			// caching are off, so each display fetches the picture again.
			if (value instanceof Integer)
				iv.setImageResource((Integer) value);
			else if (value instanceof Drawable)
				iv.setImageDrawable((Drawable) value);
			else
				ImageLoader.getInstance().displayImage(value == null ? null : value.toString(), iv,
						new DisplayImageOptions.Builder().cacheInMemory(!noCache).cacheOnDisk(!noCache).build());
		} else if (v instanceof TextView) {
			((TextView) v).setText(value instanceof CharSequence ? (CharSequence) value
					: value == null ? "" : value.toString());
		}
	}
}
