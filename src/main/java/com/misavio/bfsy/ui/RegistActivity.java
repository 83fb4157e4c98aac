/*
 * Hosts a two-tab registration screen, with phone and username sign-up fragments shown in a
 * ViewPager under a TabView. onCreate clears the fragment list, calls init() to fill it through
 * addTab, hands that list to the pager adapter, styles the tabs, and links the TabView to the
 * pager last of all. Both the back icon and the right-hand login action simply close the screen.
 * Any result that comes back to this activity makes it set result code 66 and finish.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.fmt.RegistFragment1;
import com.misavio.bfsy.fmt.RegistFragment2;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.view.TabView;

import java.util.List;

public class RegistActivity extends BaseActivity {

	/**
	 * The list order is the page and tab order, and this same list instance is passed to the pager
	 * adapter.
	 */
	private List<BaseFragment> fragments = New.list();

	private TabView mTab;
	private ViewPager mViewPager;
	private RegistFragment1 phoneRegistFragment;
	private RegistFragment2 usernameRegistFragment;
	private ImageView iv_back;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_tabs3);
		StatusBarCompat.compat(this);
		mTab = (TabView) findViewById(R.id.tabs);
		setBarType(2);
		findViewById(R.id.v_actionbar).setBackgroundColor(
				getResColor(R.color.theme_color));
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		// Empties the list before init adds tabs, so it holds exactly the phone and username
		// fragments, in that order.
		fragments.clear();
		init();

		// With only two pages, a limit of 3 keeps both fragments alive while the user swipes
		// between them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(10);
		mViewPager.setAdapter(new SimpleFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));

		// 这三条语句实现颜色变化
		mTab.setRadioButtonColor(R.drawable.slt_textcolor_black_slowblack);
		mTab.setTabsColor(R.color.theme_color);
		mTab.setTabsShorter(80);

		mTab.setViewPager(mViewPager); // 加在后面！
	}

	public void init() {
		setTitle("注册");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The right-hand button labelled login does not open a login screen; onRightClick below
		// just calls onBackPressed.
		setRight("登录");
		phoneRegistFragment = new RegistFragment1();
		usernameRegistFragment = new RegistFragment2();
		addTab("手机号注册", phoneRegistFragment);
		addTab("用户名注册", usernameRegistFragment);
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		onBackPressed();
	}

	public void hideTabs() {
		mTab.setVisibility(View.GONE);
	}

	public TabView getTab() {
		return mTab;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * Stores the label on the fragment and appends it, so the call order of addTab decides the tab
	 * positions.
	 */
	public void addTab(CharSequence resid, BaseFragment fragment) {
		fragment.setTitle(resid);
		fragments.add(fragment);
	}

	/**
	 * Clears every tab fragment from the shared list; nothing in this class calls it.
	 */
	public void removetab() {
		fragments.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores the request and result codes, so any returning activity makes this screen report
		// 66 to its caller and close.
		setResult(66);
		finish();
	}
}
