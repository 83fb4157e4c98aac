/*
 * Answers every pull-to-refresh by calling refreshFinish(0) at once, without loading anything.
 */
package com.misavio.bfsy.listener;

import com.misavio.bfsy.view.PullToRefreshLayout;

/**
 * 默认的下拉刷新监听: 无数据可取, 直接结束刷新和加载
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}
}
