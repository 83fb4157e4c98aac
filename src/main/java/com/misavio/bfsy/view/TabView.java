/*
 * Turns a ViewPager's pages into a row of equal-width radio buttons and draws a sliding indicator
 * bar under the selected one, plus a thin full-width line along the bottom. setViewPager installs
 * an inner page listener on the pager and calls notifyDataSetChanged, which rebuilds one button
 * per adapter page and stores their ids in mIds by position. Checking a button maps its id back to
 * a position and moves the pager. Pager selections map the position to an id and check the button.
 * Scroll callbacks record position and offset for onDraw, which blends the bar between
 * neighbouring tabs, and every pager event is passed on to the listener given to
 * setOnPageChangeListener.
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

public class TabView extends RadioGroup {

	/**
	 * Heights in pixels of the selected-tab bar and the full-width line, both drawn flush with the
	 * bottom edge; they stay 0 in the layout editor, where onDraw returns early anyway.
	 */
	private int indicatorHeight = 0;
	private int underlineHeight = 0;
	/**
	 * Color state list resource applied to tab text when buildTab runs, so a new value only
	 * reaches tabs built by a later notifyDataSetChanged.
	 */
	private int RadioButtonColor = R.drawable.zwk_slt_check_text_color;
	/**
	 * Color resource for the indicator bar, resolved on every onDraw, so a change shows on the
	 * next redraw.
	 */
	private int TabsColor = R.color.theme_color;

	private Paint rectPaint;

	private ViewPager mViewPager;
	/**
	 * Generated id of each tab button, indexed by page position; it connects radio ids and pager
	 * positions in both directions.
	 */
	private List<Integer> mIds = New.list();
	private int tabCount;
	/**
	 * Page index and scroll fraction toward the next page, as last reported by onPageScrolled and
	 * read by onDraw.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * Pixels trimmed from each end of the bar: 20 on a tab spanning 0..200 draws the bar from 20
	 * to 180.
	 */
	public float shortTab = 0;

	private ViewPager.OnPageChangeListener listener;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw while this flag is set, and the indicator is painted there.
		setWillNotDraw(false);
		setOrientation(HORIZONTAL);
		// Adds 10 pixels of top or bottom padding only where none was given in the layout.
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
	 * Must run before any tab is checked, since the check listener and notifyDataSetChanged both
	 * use mViewPager. It replaces any listener already on the pager, so other code should register
	 * through setOnPageChangeListener.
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
			// An id missing from mIds, such as the -1 reported when the check is cleared, gives
			// position -1.
			int position = mIds.indexOf(checkedId);
			mViewPager.setCurrentItem(position);
		}
	};

	/**
	 * The empty StateListDrawable replaces the radio circle, so only centered text shows; weight 1
	 * splits the row width evenly among tabs.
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
			// check() below fires onCheckedChanged, which calls setCurrentItem; the flag drops any
			// onPageSelected that comes back during that call.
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
			// Stored for onDraw, which invalidate() schedules.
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
		// While scrolling, each edge is a linear blend of the current and next tab: at offset 0.25
		// with left edges 0 and 200, lineLeft = 0.25*200 + 0.75*0 = 50. The last tab has no
		// neighbour, so it gets no blend.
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
		// Drawn after the bar, so the underline color covers the bar's lowest underlineHeight
		// pixels.
		rectPaint.setColor(this.getResources().getColor(R.color.stroke));
		canvas.drawRect(0, getHeight() - underlineHeight, getWidth(),
				getHeight(), rectPaint);
	}

	/**
	 * Rebuilds every tab from the adapter; call it after the page count or titles change.
	 */
	public void notifyDataSetChanged() {
		this.removeAllViews();
		mIds.clear();
		tabCount = mViewPager.getAdapter().getCount();
		currentPosition = mViewPager.getCurrentItem();
		for (int i = 0; i < tabCount; i++) {
			View tab = buildTab(mViewPager.getAdapter().getPageTitle(i));
			// The button's hashCode becomes its view id, kept in mIds at the page's position.
			tab.setId(tab.hashCode());
			mIds.add(i, tab.getId());
			((RadioButton) tab).setTextSize(16);
			addView(tab, i);
		}
		// The pager's current item must lie in 0..tabCount-1; with an empty adapter no tab is
		// checked.
		if (tabCount > 0) {
			int id = mIds.get(currentPosition);
			check(id);
		}
	}
}
