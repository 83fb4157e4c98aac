/*
 * Download management screen with two tabs, in-progress downloads and installed games, each backed
 * by its own fragment and added in that order through addTab.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;

import com.misavio.bfsy.R;
import com.misavio.bfsy.fmt.DownloadFragment;
import com.misavio.bfsy.fmt.InstallFragment;

/**
 * 下载管理：正在下载与已经安装
 */
public class MyGameActivity extends TabsActivity2 {

	private DownloadFragment mDownloadFragment;
	private InstallFragment mInstallFragment;

	@Override
	public void init(Bundle savedInstanceState) {

		setTitle("下载管理");
		setLeft(R.drawable.ic_new_back);
		
		mDownloadFragment = new DownloadFragment();
		mInstallFragment = new InstallFragment();

		addTab("正在下载", mDownloadFragment);
		addTab("已经安装", mInstallFragment);
	}

	/**
	 * The left title button simply goes back.
	 */
	@Override
	public void onLeftClick(View view) {
		super.onLeftClick(view);
		onBackPressed();
	}
	
}
