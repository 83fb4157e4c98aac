/*
 * Shows the signed-in user's first-charge records in a pull-to-refresh list, fetched ten at a
 * time, and lets the user act on the game behind each record. Every network reply comes back to
 * one Handler as a message code: 0 replaces the list, 11 appends to it, 404 shows an error, 50
 * marks the last page, 13 carries game info and 12 is only logged. Tapping a row's button fetches
 * the game info first, and that reply decides what happens next. If the game is already
 * downloading, the user goes to the games screen. If it is installed, the game opens. Otherwise
 * the user is offered a download, and the download badge is then recounted from the database.
 */
package com.misavio.bfsy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.mClickCallback;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.callback.mClickListener;
import com.misavio.bfsy.bean.DownloadBean;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.FirstRechargeCardModel;
import com.misavio.bfsy.model.GameDetailModel;
import com.misavio.bfsy.service.DownloadService;
import com.misavio.bfsy.ui.ChargeRecordActivity2;
import com.misavio.bfsy.ui.MyGameActivity;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.DatabaseHelper;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.BadgeView;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

/**
 * @描述：首充记录列表
 */

public class ChargeRecordFragment extends BaseFragment {

	/**
	 * Created last in onCreateView; refreshList, getGameMsg and downloadCountAdd all pass it to
	 * HttpUtil, so they rely on it being set before any listener fires.
	 */
	private Handler handler;
	/**
	 * Slides the badge in from 100 px to the left with a bounce; refreshTip plays it only when the
	 * badge goes from hidden to shown.
	 */
	private TranslateAnimation myAnim; // 动画

	/**
	 * One map per record, keyed client_id, user_id, client, title, coin and created_at; the
	 * adapter reads rows straight from this list.
	 */
	private List<Map<String, Object>> groupData = null;
	private PullToRefreshLayout pl;
	private PullableListView plv;
	/**
	 * page is the last page requested; maxpage is the page count worked out from the latest reply,
	 * and stays 0 until a reply arrives.
	 */
	private int page = 0;
	private int maxpage = 0;
	private LinearLayout null_layout, ll_right;
	private TextView null_text;
	public MyAdapter adapter;
	private BadgeView badge; // 角标控件
	private List<DownloadBean> loadingModel;

	/**
	 * These d_ fields hold the game from the most recent code 13 reply; useCharge and
	 * DownOtherOperation read them, so they must follow handlerGameInfo.
	 */
	public String d_id = null; // 下载游戏ID
	public String d_titlepic = null;
	public String d_name = null;
	public String d_downtotal = null;
	public String d_size = null;
	public String d_downlink = null;
	/**
	 * Set on each refreshList call and reused by getGameMsg, so it holds whatever username was
	 * stored at the last list refresh.
	 */
	private String account;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chargecard);
		findViewById(R.id.v_actionbar).setVisibility(View.GONE);
		initData();
		initView();
		handler = createHandler();
	}

	private void initData() {

		// 设置用户点击哪个item标签项
		String item = getActivity().getIntent().getStringExtra("item");
		if (item != null) {
			if (item.equalsIgnoreCase("0")) {
				((ChargeRecordActivity2) getActivity()).setCurrentItem(0);
			}
		}
		loadingModel = New.list();
		// 动画
		myAnim = new TranslateAnimation(-100f, 0f, 0f, 0f);

		myAnim.setInterpolator(new BounceInterpolator());
		myAnim.setDuration(1000);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge is recounted on every resume, so downloads that finish or start elsewhere are
		// reflected; it is skipped before initView has built the badge.
		if (!T.isHideDownload()) {
			if (badge != null)
				refreshTip();
		}
	}

	private void initView() {

		groupData = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The empty view doubles as a retry button that reloads from page 1 as a fresh
				// refresh (code 0).
				if (!T.isFastClick()) {
					page = 1;
					refreshList(page, 0);
				}
			}
		});

		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);

		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		badge = new BadgeView(getActivity(), ll_right);
		badge.hide();

		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());

		adapter = new MyAdapter();
		plv.setAdapter(adapter);
	}

	private void showFmtView() {
		// Shows the placeholder text only when there are no rows, and hides it otherwise.
		if (groupData == null || groupData.isEmpty() || groupData.size() < 1) {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("暂无首充记录!");
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	/** 创建handler */
	public Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 0: // 刷新
					handMsg(msg, false);
					// With a single page there is nothing more to load, so the load-more footer is
					// dropped right away.
					if (maxpage == 1) {
						plv.removefoot();
					}
					break;
				case 404:
					pl.refreshFinish(1);
					plv.finishLoading();
					// The empty view is forced visible and then showFmtView re-checks it, so
					// existing rows stay visible under the error toast.
					null_layout.setVisibility(View.VISIBLE);
					String e = (String) msg.obj;
					ErrorModel eModel = New.parseInfo(e, ErrorModel.class);
					T.toast_long(getActivity(), eModel.error_description);
					showFmtView();
					break;
				case 11: // 加载更多
					handMsg(msg, true);
					break;
				case 12: // 下载计数
					L.e("downcount+1");
					break;
				case 50: // 最后一页
					plv.removefoot();
					break;
				case 13: // 查询游戏信息
					String json_gameInfo = (String) msg.obj;
					String pn = handlerGameInfo(json_gameInfo);
					// handlerGameInfo always runs so the d_ fields are set, but the install or
					// download flow only runs when downloads are not hidden.
					if (!T.isHideDownload()) {
						useCharge(pn);
					}
					break;
				}
			}

		};
		return handler;
	}

	public void handMsg(Message msg, boolean isloadMore) {
		String json = (String) msg.obj;
		FirstRechargeCardModel gModels = New.parseInfo(json, FirstRechargeCardModel.class);

		FirstRechargeCardModel.Data gModel = gModels.data;

		// A refresh replaces the list and ends the pull indicator with 0; a load-more keeps the
		// existing rows and appends to them.
		if (!isloadMore) {
			groupData.clear();
			pl.refreshFinish(0);
		}

		// Rounds count/items up. For example, count 25 and items 10 give 25 % 10 = 5, so maxpage =
		// 2 + 1 = 3; count 20 gives exactly 2.
		if (gModel.pagination.count % (gModel.pagination.items) == 0) {
			maxpage = (gModel.pagination.count) / (gModel.pagination.items);
		} else {
			maxpage = (gModel.pagination.count) / (gModel.pagination.items) + 1;
		}
		for (FirstRechargeCardModel.Data.Datas data : gModel.data) {
			Map<String, Object> map = New.map();

			map.put("client_id", data.client_id);
			map.put("user_id", data.user_id);
			map.put("client", String.valueOf(data.client));
			map.put("title", String.valueOf(data.title));
			map.put("coin", data.coin);
			map.put("created_at", String.valueOf(data.created_at));
			groupData.add(map);
		}

		adapter.notifyDataSetChanged();
		L.i("刷新完");
		plv.finishLoading();
		showFmtView();
	}

	public String handlerGameInfo(String json_gameInfo) {
		GameDetailModel gameModel = New.parseInfo(json_gameInfo, GameDetailModel.class);
		d_id = String.valueOf(gameModel.data.id);
		d_titlepic = gameModel.data.titlepic;
		d_name = gameModel.data.name;
		d_downtotal = String.valueOf(gameModel.data.downtotal);
		d_size = gameModel.data.size;
		d_downlink = gameModel.data.downlink;
		String pn = gameModel.data.packagename;
		return pn;
	}

	public void refreshList(int page, final int msgwhat) {

		account = SharedPreferencesHelper.getString("username", "");
		// With no stored username nothing is requested; the empty view is shown and both the
		// refresh and load indicators are ended as a failure.
		if (!account.equals("")) {
			// 首充记录列表
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("http://api.example/v1/first_charge/latest").addParams("account", account)
					.addParams("items", "10").addParams("page", String.valueOf(page));
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat, 999);
		} else {
			showFmtView();
			pl.refreshFinish(1);
			plv.finishLoading();
		}
	}

	private void getGameMsg(String client_id) {
		// 游戏信息
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/clients/info")
				.addParams("id", client_id);
		// The account is added only when logged in, and it comes from the account field set by
		// refreshList.
		if (T.isLogin(getActivity())) {
			params.addParams("account", account);
		}
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 13);
	}

	/** 使用首充卡 **/
	public void useCharge(String packageName) {

		if (packageName != null) {

			// The order of checks matters: a download record for this game id wins over an
			// installed check, so a game still downloading is never opened or downloaded twice.
			DownloadBean dm = DatabaseHelper.findByKeyValue(DownloadBean.class, "mgameid", d_id);
			if (dm != null) {
				// 已经在下载过程中
				startActivity(new Intent(getActivity(), MyGameActivity.class));
				T.toast_long(getActivity(), "请等待游戏下载完成！");
				return;
			}

			if (T.checkIsAppInstall(getActivity(), packageName)) {
				// 已经安装
				T.openApplication(getActivity(), packageName);
				T.toast_long(getActivity(), "进入游戏即可充值！");
				return;
			} else {
				final DialogHelper.ThreeButtonDialog d = new DialogHelper.ThreeButtonDialog(getActivity(), "提示", "去安装",
						"下次再说");
				d.setMessage("检测到游戏未安装，是否安装？");
				d.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
					@Override
					public void onClick(View view, int position) {
						// Only button 0 starts the download; every button closes the dialog.
						if (position == 0) {
							// 安装
							DownOtherOperation();
						}
						d.dismiss();
					}
				});
				d.show();
			}
		} else {
			L.e("packageName null");
		}
	}

	protected void DownOtherOperation() {
		// Integer.parseInt needs d_id to be numeric, as it is when set from a game-info reply.
		DownloadBean thisModel = DownloadBean.create(d_name, d_titlepic, d_size, d_downtotal, d_downlink,
				Integer.parseInt(d_id));
		// When the wifi-only preference is on and wifi is off, the download is refused before the
		// service is started or the count is sent.
		if (SharedPreferencesHelper.getBoolean("is_only_wifi", false)
				&& !(T.isWifiConnected())) {
			T.toast(getActivity(), "请在我的账户-设置，打开非WIFI环境下载!");
			return;
		}
		Intent intent = new Intent(getActivity(), DownloadService.class);
		intent.putExtra("tag", thisModel);
		intent.putExtra("model", thisModel);
		getActivity().startService(intent);
		// The badge is recounted a second later, so a record that DownloadService writes in that
		// time is included.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTip();
			}
		}, 1000);
		downloadCountAdd(d_id);

		MobclickAgent.onEvent(getActivity(), "click BackMoneyActivity btn download");
	}

	private void downloadCountAdd(String id) {
		// 下载总数
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/statistics/clients/download")
				.addParams("client_id", id);
		// The reply to this counter request arrives as code 12, which is only logged.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 12);
	}

	/** 刷新角标 */
	public void refreshTip() {
		// The list is rebuilt from the database each time, so repeated calls never count the same
		// download twice.
		loadingModel.clear(); // 每次清理
		List<DownloadBean> databaseModels = DatabaseHelper.findAll(DownloadBean.class);
		for (DownloadBean model : databaseModels) {
			// 状态不为6的下载任务计入角标
			if (model.getState() != 6) {
				loadingModel.add(model);
			}
		}

		if (loadingModel.size() > 0) {
			badge.setText("" + loadingModel.size());
			// The animation plays only when the badge goes from hidden to shown; later count
			// changes just update the text.
			if (!badge.isShown()) {
				badge.show(myAnim);
			}
		} else {
			if (badge.isShown()) {
				badge.hide();
			}
		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		// 下拉刷新
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList(page, 0);
		}
	}

	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		// 加载
		@Override
		public void onLoad(PullableListView pullableListView) {
			// An empty list means nothing has loaded yet, so a load gesture acts as a fresh page-1
			// refresh.
			if (groupData.isEmpty()) {
				page = 1;
				refreshList(page, 0);
			} else {
				page++;
				if (maxpage == 0 && page == 1) {

					refreshList(page, 0);
				} else {
					// Stops past the last page and undoes the increment. For example, with maxpage
					// 3 and page 3, page++ gives 4 and 4 ≥ 4, so code 50 is sent and page goes
					// back to 3.
					if (page >= maxpage + 1) {
						handler.sendEmptyMessage(50);
						page--;

					} else {
						refreshList(page, 11);
					}
				}
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * This holder is an adapter field reassigned on each getView call, so it always points at
		 * the row currently being bound.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return groupData.size();
		}

		@Override
		public Object getItem(int pos) {
			return groupData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.item_firstchargecard, null);

				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv_new_rmb = (TextView) view.findViewById(R.id.tv_new_rmb);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.btn = (TextView) view.findViewById(R.id.btn);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
				view.setTag(holder);
			}

			final String client_id = String.valueOf(groupData.get(pos).get("client_id"));
			// The coin value is shown divided by ten with integer division: coin 600 shows 60 and
			// coin 65 shows 6.
			int coin = (int) groupData.get(pos).get("coin");

			ViewHelper.setViewValue(holder.iv, String.valueOf(groupData.get(pos).get("title")));
			ViewHelper.setViewValue(holder.tv_new_rmb, String.valueOf(coin / 10));
			holder.name.setText("《" + groupData.get(pos).get("client") + "》首充");
			// The background is red up to 60 coins and purple above that, judged on the raw coin
			// value before the division.
			if (coin <= 60) {
				holder.ll_bg.setBackgroundResource(R.drawable.fc_bg_red);
			} else {
				holder.ll_bg.setBackgroundResource(R.drawable.fc_bg_purple);
			}

			// Each listener carries this row's client_id, so a recycled view always acts on the
			// row it was last bound to.
			holder.btn.setOnClickListener(new mClickListener(client_id, new mClickCallback() {
				@Override
				public void mOnClick(View view, Object object) {
					getGameMsg((String) object);
				}
			}));

			holder.iv.setOnClickListener(new mClickListener(client_id, new mClickCallback() {
				@Override
				public void mOnClick(View view, Object object) {
					Intent i = new Intent();
					i.setClass(getActivity(), NewGameDetailActivity.class);
					// Opens the game detail screen with the "item" extra set to "1" and this row's
					// client_id.
					i.putExtra("item", "1");
					i.putExtra("client_id", String.valueOf(object));
					startActivity(i);
				}
			}));
			return view;
		}
	}

	static class ViewHolder {
		LinearLayout ll_bg;
		TextView tv_new_rmb;
		ImageView iv;
		TextView name;
		TextView time;
		TextView btn;
	}
}
