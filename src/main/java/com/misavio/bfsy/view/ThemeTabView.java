/*
 * Shows a ViewPager's pages as a row of equal-weight radio buttons, with a colored bar under the
 * selected one that slides during swipes and a thin line along the bottom. setViewPager attaches
 * an inner pager listener and calls notifyDataSetChanged, which creates one button per page and
 * records each button's id in mIds at its page position. A checked button is looked up in mIds to
 * move the pager, and a selected page is looked up to check its button. Scroll events store
 * position and offset, then redraw. onDraw interpolates the bar between adjacent tabs, and all
 * pager events reach any listener given to setOnPageChangeListener.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavio.bfsy.R;
import com.misavio.bfsy.utils.New;

import java.util.List;

public class ThemeTabView extends RadioGroup {

	/**
	 * Pixel heights of the indicator bar and of the bottom line; both stay 0 in the layout editor.
	 */
	private int indicatorHeight = 0;
	private int underlineHeight = 0;
	/**
	 * Text color state list used by buildTab, so changes apply only to tabs built by a later
	 * notifyDataSetChanged.
	 */
	private int RadioButtonColor = R.drawable.slt_check_text_theme_color;
	/**
	 * Bar color resource, looked up again on each onDraw.
	 */
	private int TabsColor = R.color.theme_color;

	private Paint rectPaint;

	private ViewPager mViewPager;
	/**
	 * Position-indexed ids of the tab buttons, used for lookups in both directions.
	 */
	private List<Integer> mIds = New.list();
	private int tabCount;
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * Inset in pixels at each end of the bar; with 10, a tab spanning 100..300 gets a bar from 110
	 * to 290.
	 */
	public float shortTab = 0;

	private ViewPager.OnPageChangeListener listener;

	public ThemeTabView(Context context) {
		this(context, null);
	}

	public ThemeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clearing this flag lets onDraw run for this ViewGroup, where the bars are painted.
		setWillNotDraw(false);
		setOrientation(HORIZONTAL);
		// Sets 10-pixel top or bottom padding only when the layout left it at zero.
		if (getPaddingTop() == 0)
			setPadding(getPaddingLeft(), 10, getPaddingRight(),
					getPaddingBottom());
		if (getPaddingBottom() == 0)
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 10);
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Style.FILL);
		setOnCheckedChangeListener(onCheckedChangeListener);
		if (!isInEditMode()) {
			indicatorHeight = 8;
			underlineHeight = 2;
		}
	}

	public void setRadioButtonColor(int color) {
		RadioButtonColor = color;
	}

	public void setTabsColor(int color) {
		TabsColor = color;
	}

	public void setTabsShorter(float shortTab) {
		this.shortTab = shortTab;
	}

	/**
	 * Call before any tab can be checked, since the check listener and notifyDataSetChanged use
	 * mViewPager. Installing innerListener replaces the pager's existing listener, so outside
	 * listeners belong in setOnPageChangeListener.
	 */
	public void setViewPager(ViewPager mViewPager) {
		if (mViewPager == null || mViewPager.getAdapter() == null)
			throw new RuntimeException("viewpager或者adapter不能为null");
		this.mViewPager = mViewPager;
		this.mViewPager.setOnPageChangeListener(innerListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// indexOf gives -1 for an id not in mIds, for example when the check is cleared.
			int position = mIds.indexOf(checkedId);
			mViewPager.setCurrentItem(position);
		}
	};

	/**
	 * An empty StateListDrawable hides the radio mark, leaving centered text; weight 1 gives every
	 * tab an equal share of the width.
	 */
	private View buildTab(CharSequence title) {
		RadioButton button = new RadioButton(getContext());
		button.setButtonDrawable(new StateListDrawable());
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setText(title);
		button.setTextSize(16);
		button.setTextColor(getResources().getColorStateList(RadioButtonColor));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		button.setLayoutParams(params);
		return button;
	}

	private ViewPager.OnPageChangeListener innerListener = new ViewPager.OnPageChangeListener() {

		private boolean mBroadcasting = false;

		@Override
		public void onPageSelected(int position) {
			// check() triggers onCheckedChanged and then setCurrentItem; any onPageSelected
			// arriving back during that is ignored by this flag.
			if (mBroadcasting) {
				return;
			}
			mBroadcasting = true;
			int id = mIds.get(position);
			check(id);
			if (listener != null)
				listener.onPageSelected(position);
			mBroadcasting = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Saved for onDraw; invalidate() asks for a redraw.
			currentPositionOffset = positionOffset;
			currentPosition = position;
			invalidate();
			if (listener != null)
				listener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null)
				listener.onPageScrollStateChanged(state);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}

		rectPaint.setColor(this.getResources().getColor(TabsColor));
		View currentTab = this.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Mid-scroll, the bar edges move linearly from this tab to the next: at offset 0.5 with
		// right edges 200 and 400, lineRight = 0.5*400 + 0.5*200 = 300. The last tab has no next
		// tab, so it is skipped.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = this.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
					* lineLeft);
			lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
					* lineRight);
		}
		canvas.drawRect(lineLeft + shortTab, getHeight() - indicatorHeight,
				lineRight - shortTab, getHeight(), rectPaint);
		// Painted after the bar, so the line's color shows over the bar's bottom underlineHeight
		// pixels.
		rectPaint.setColor(this.getResources().getColor(R.color.stroke));
		canvas.drawRect(0, getHeight() - underlineHeight, getWidth(),
				getHeight(), rectPaint);
	}

	/**
	 * Rebuilds every tab from the adapter's current count and titles.
	 */
	public void notifyDataSetChanged() {
		this.removeAllViews();
		mIds.clear();
		tabCount = mViewPager.getAdapter().getCount();
		currentPosition = mViewPager.getCurrentItem();
		for (int i = 0; i < tabCount; i++) {
			View tab = buildTab(mViewPager.getAdapter().getPageTitle(i));
			// Each button's hashCode becomes its view id, and mIds stores it at the page index.
			tab.setId(tab.hashCode());
			mIds.add(i, tab.getId());
			((RadioButton) tab).setTextSize(16);
			addView(tab, i);
		}
		// mIds.get needs the pager's current item to be in 0..tabCount-1.
		int id = mIds.get(currentPosition);
		check(id);
	}
}
