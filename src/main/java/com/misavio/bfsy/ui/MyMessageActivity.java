/*
 * Hosts a two-tab message screen in which each tab is a fragment in a swipeable pager. onCreate
 * empties the fragment list, lets init fill it through addTab, hands that same list to the pager
 * adapter, and only then binds the TabView to the pager. Every fragment must be in the list before
 * setAdapter is called, because the adapter is built from the list at that point.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.fmt.MsgOneFragment;
import com.misavio.bfsy.fmt.MsgThreeFragment;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.view.TabView;

import java.util.List;

/**
 * 标签切换界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class MyMessageActivity extends BaseActivity{
	private TabView mTab;
	private ViewPager mViewPager;
	/**
	 * Insertion order here is page order, and the same list is filled by addTab, emptied by
	 * removetab and read by the adapter.
	 */
	private List<BaseFragment> fragments = New.list();
	private MsgOneFragment msgOneFragment;
	private MsgThreeFragment msgThreeFragment;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tabs_my_msg);
		setTitle("我的消息");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mTab = (TabView) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Emptied first so that init's two addTab calls leave exactly two pages.
		fragments.clear();
		init(savedInstanceState);
		// Only two pages exist, so a limit of 3 keeps both fragments alive while swiping.
		mViewPager.setOffscreenPageLimit(3);// 预存3页
		mViewPager.setPageMargin(10);// 设置滑动页面间隔
		mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));// 加载适配器
		mTab.setRadioButtonColor(R.drawable.slt_textcolor_black_slowblack);// 设置字体颜色的状态选择资源
		mTab.setTabsColor(R.color.theme_color);// 设置滑动条颜色
		mTab.setTabsShorter(80);// 设置滑动条长度
		mTab.setViewPager(mViewPager);
	}

	/**
	 * savedInstanceState is not read, and fresh fragments are built on every call, with the unread
	 * tab first and the read tab second.
	 */
	public void init(Bundle savedInstanceState) {
		msgOneFragment =new MsgOneFragment();
        msgThreeFragment =new MsgThreeFragment();
		addTab("未读", msgOneFragment);// 添加tab项，并关联相应的Fragment
		addTab("已读", msgThreeFragment);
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
	 * 添加tab项，并关联相应的Fragment
	 * 
	 * @param title
	 *            Fragment标题
	 * @param fragment
	 */
	public void addTab(CharSequence title, BaseFragment fragment) {
		// The title is set on the fragment before it joins the list, so the title travels with its
		// page.
		fragment.setTitle(title);
		fragments.add(fragment);
	}

	public void removetab() {
		fragments.clear();
	}
}
