/*
 * Shows one game's description, a row of screenshot thumbnails and a download button whose label
 * and click action follow the locally stored download record for that game. Each resume asks the
 * server for the game's info using the hosting intent's "gameid" extra. The reply arrives on the
 * handler, which fills the text and thumbnails and then calls updateDownloadState. That method
 * looks up the DownloadModel row for the game id and picks the button behaviour from its state.
 * The download service calls onDownload as a download advances, which reruns the same method on
 * the UI thread; the listener is registered in onAttach and removed in onDetach, so callbacks only
 * arrive while attached.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.R;
import com.misavio.bfsy.http.DownloadServiceConnection;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.DownloadModel;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.GameDetailModel;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.ui.MyGameDetailActivity;
import com.misavio.bfsy.ui.Tabs2Activity;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameDetailFragment extends BaseFragment implements DownloadService.DownloadListener {

	/**
	 * Username read again on every request; an empty string means no account parameter is sent.
	 */
	private String account = "";
	private Button btn;
	/**
	 * Taken from the latest reply and shown in the toast when a download is started.
	 */
	public String keyword = null;
	private TextView content;
	/**
	 * Stays null until the first successful reply, so updateDownloadState and the download click
	 * can rely on it only after that.
	 */
	private GameDetailModel gameDetailModel = null;
	private LinearLayout ll_vp;
	private List<String> screenshot;
	/**
	 * Makes the activity's page selection from the "item" extra happen on the first resume only,
	 * so later resumes don't jump the pager back.
	 */
	private boolean issetitem = false;
	/**
	 * The click listeners read this field when tapped rather than a captured copy, so they act on
	 * the record from the most recent updateDownloadState call.
	 */
	private DownloadModel dModel;
	private ProgressBar pb;
	private int valueid;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fmt_gamedetail);
		initView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The shared connection gets this fragment as a listener before binding; BIND_AUTO_CREATE
		// starts the service if it is not already running.
		bindService(new Intent(getActivity(), DownloadService.class), DownloadServiceConnection.getInstance().addListener(this), Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Paired with the bind in onAttach, so progress callbacks stop once the fragment leaves
		// its activity.
		unbindService(DownloadServiceConnection.getInstance().removeListener(this));
	}

	public void onResume() {
		super.onResume();
		if (!issetitem) {
			String item = getActivity().getIntent().getStringExtra("item");
			((MyGameDetailActivity) getActivity()).setCurrentItem(Integer.parseInt(item));
			issetitem = true;
		}
		// Runs on every resume, so the description and screenshots are refetched each time the
		// page comes back.
		requestData();
		// When an earlier reply is cached, the button is refreshed at once from the database,
		// because a download may have moved on while the page was paused.
		if (gameDetailModel != null) {
			updateDownloadState();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			getActivity().setTitle("游戏详情");
		}
	}

	private void initView() {
		screenshot = new ArrayList<String>();
		btn = (Button) findViewById(R.id.btn);
		pb = (ProgressBar) findViewById(R.id.pb);
		content = (TextView) findViewById(R.id.content);
		ll_vp = (LinearLayout) findViewById(R.id.ll_vp);
		// Wrap-content in both directions lets the thumbnail row size itself to the images added
		// later.
		FrameLayout.LayoutParams lpl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_vp.setLayoutParams(lpl);
		// INVISIBLE rather than GONE keeps the space of the hidden button and bar in the layout.
		if (T.isHideDownload()) {
			btn.setVisibility(View.INVISIBLE);
			pb.setVisibility(View.INVISIBLE);
		} else {
			btn.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
		}
	}

	// 请求
	public void requestData() {
		account = SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/clients/info").addParams("id", getActivity().getIntent().getStringExtra("gameid"));
		if (!account.equals("")) {
			params.addParams("account", account);
		}
		// The reply comes back on the handler below, with what 0 for data and 404 for an error
		// body.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				gameDetailModel = New.parseInfo(json, GameDetailModel.class);
				keyword = gameDetailModel.data.keyword;
				// Both the old list and the old thumbnails are dropped first, so a repeated resume
				// replaces the row instead of appending a second copy.
				screenshot.clear();
				ll_vp.removeAllViews();
				screenshot = gameDetailModel.data.screenshot;
				String gModel_content = gameDetailModel.data.content;
				content.setText("   " + gModel_content);
				if (!screenshot.isEmpty()) {
					for (int i = 0; i < screenshot.size(); i++) {
						// Each thumbnail captures its own URL so its click opens the matching
						// image.
						final String imgUrl = screenshot.get(i);
						ImageView temp_iv = new ImageView(getActivity());
						ViewHelper.setViewValue(temp_iv, screenshot.get(i));
						temp_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, 0, 5, 0);
						temp_iv.setLayoutParams(lp);
						temp_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The fast-click guard keeps a quick double tap from opening two
								// image dialogs.
								if (!T.isFastClick()) {
									DialogHelper.ImageDialog d = new DialogHelper.ImageDialog(getActivity(), imgUrl);
									d.show();
								}
							}
						});

						ll_vp.addView(temp_iv);
					}
				}
				// 更新下载状态
				updateDownloadState();
				break;

			// Error path: the error body is parsed and its description is shown as a long toast;
			// the page keeps whatever it showed before.
			case 404:
				String json_e = (String) msg.obj;
				ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
				T.toast_long(getActivity(), eModel.error_description);
				break;
			}
		}

	};

	@Override
	public void onDownload(final DownloadModel model, Object tag) {
		// The download service calls this and the method touches views, so the work is posted to
		// the UI thread; the model and tag passed in are ignored and the state is re-read from the
		// database.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				L.e("回调！！！！！！");
				updateDownloadState();

			}
		});

	}

	private void updateDownloadState() {
		// Before the first reply there is no game id to look up, so nothing changes.
		if (gameDetailModel == null) {
			return;
		}
		valueid = gameDetailModel.data.id;
		// Looks up the record whose "mgameid" column equals the game id; null means this game has
		// never been queued and falls through to the plain download button.
		dModel = DatabaseHelper.findByKeyValue(DownloadModel.class, "mgameid", valueid);
		if (dModel != null) {
			switch (dModel.getState()) {
			case 2:
				L.e("下载进度：" + dModel.getProgress());
				// The bar and the label round the same progress value through two different
				// helpers, one for the bar and one for the "%" text.
				pb.setProgress(T.roundProgress_0(dModel.getProgress()));
				btn.setText(T.roundFloat(dModel.getProgress()) + "%");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadService.stop(getActivity(), dModel);
						btn.setText("暂停");
						DownloadService.stop(getActivity(), dModel);
						btn.setText("暂停");
					}
				});
				break;

			case 3:
				L.e("下载暂停：" + dModel.getProgress());
				btn.setText("暂停");
				pb.setProgress(T.roundProgress_0(dModel.getProgress()));
				// In this state a tap stops the record and then hands the same record back to the
				// service to download again.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadService.stop(getActivity(), dModel);
						DownloadService.download(getActivity(), dModel);
					}
				});
				break;

			case 4:
				btn.setText("安装");
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						T.install(getActivity(), dModel.getPath());
					}
				});
				break;

			// No listener is set in this branch, so the button keeps whichever listener an earlier
			// call left on it.
			case 5:
				btn.setText("重新下载");
				T.toast_long(getActivity(), "下载失败，请删除安装包重下！");
				break;
			}
		} else {
			btn.setText("下载");
			// With no record the bar is drawn full.
			pb.setProgress(100);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label check means a second tap after the label changes to the
					// in-progress text does nothing until the state is refreshed.
					if (btn.getText().equals("下载")) {
						// Unless mobile-network downloads are enabled in preferences, a download
						// only starts on Wi‑Fi; otherwise the user is told where to enable it.
						if (!SharedPreferencesHelper.getBoolean("ismobiledown", false) && !T.isWifiConnected()) {
							T.toast(getActivity(), "请在我的账户-设置，开启非WIFI环境下载!");
							return;
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("gameName", gameDetailModel.data.name);
							map.put("page", "GameDetail");
							MobclickAgent.onEvent(getActivity(), "download", map);
							T.toast(getActivity(), "开启下载:" + keyword);
							Intent intent = new Intent(getActivity(), DownloadService.class);
							// The new record is built from the cached reply fields and the same
							// object goes into both the "tag" and "model" extras.
							DownloadModel dm = DownloadModel.create(gameDetailModel.data.name, gameDetailModel.data.titlepic, gameDetailModel.data.size,
									String.valueOf(gameDetailModel.data.downtotal), gameDetailModel.data.downlink, gameDetailModel.data.id);
							intent.putExtra("tag", dm);
							intent.putExtra("model", dm);
							getActivity().startService(intent);
							btn.setText("下载中");
							((Tabs2Activity) getActivity()).refreshTip2();
						}
					}
				}
			});
		}
	}
}
