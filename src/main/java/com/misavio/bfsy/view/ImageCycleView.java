/*
 * Shows a list of pictures in a ViewPager, moves to the next page every DELAY milliseconds and
 * shows a caption over the bottom edge. setImageResources installs the adapter and the names, then
 * starts the cycle Runnable. That Runnable posts itself again, so it keeps running until
 * removeCallbacks stops it, either on a new setImageResources call or when the view leaves the
 * window.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A banner: pictures loaded from their URLs in a pager that moves on by itself every few seconds,
 * with the current picture's name along the bottom. A tap reports the position.
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	private static final long DELAY = 3000;
	private final ViewPager pager;
	private final TextView name;
	/**
	 * Set only by setImageResources; showName reads it, so captions only work after that call.
	 */
	private List<String> names;

	private final Runnable cycle = new Runnable() {
		@Override
		public void run() {
			int n = pager.getAdapter().getCount();
			// The modulo wraps from the last page back to the first; with 4 pictures the order is
			// 0, 1, 2, 3, 0.
			pager.setCurrentItem((pager.getCurrentItem() + 1) % n);
			// The next step is posted again here, so each run schedules the one after it.
			postDelayed(this, DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager);
		name = new TextView(context);
		name.setTextColor(Color.WHITE);
		name.setBackgroundColor(0x66000000);
		name.setPadding(16, 4, 16, 4);
		addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change, whether from a swipe or from the cycle, updates the caption.
				showName(position);
			}
		});
	}

	public void setImageResources(final List<String> urls, List<String> names,
			final ImageCycleViewListener listener) {
		this.names = names;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The list is read live, so a list changed outside the pager without a new
				// setImageResources call leaves the pager's count out of step.
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(urls.get(position), iv);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the page is built, and is the index in
						// urls.
						listener.onImageClick(position, v);
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The caption is set by hand for page 0 here, because setting an adapter does not call
		// onPageSelected for the first page.
		showName(0);
		// Removing first keeps repeated calls from running two cycles at once; a single picture
		// gets no cycle.
		removeCallbacks(cycle);
		if (urls.size() > 1)
			postDelayed(cycle, DELAY);
	}

	private void showName(int position) {
		// names may be shorter than urls; a page without a name shows an empty caption.
		name.setText(position < names.size() ? names.get(position) : "");
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the posted Runnable keeps the detached view alive and keeps paging it.
		removeCallbacks(cycle);
		super.onDetachedFromWindow();
	}
}
