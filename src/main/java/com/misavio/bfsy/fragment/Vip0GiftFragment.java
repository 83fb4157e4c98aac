/*
 * Shows a paged list of games that have gift packs, using a QuickAdapter bound to the row maps in
 * groupData. refreshList sends a GET request, and the Handler passes the response to handMsg,
 * which rebuilds or extends groupData and notifies the adapter. Tapping a row opens the game
 * detail screen. The row's button calls findGift, which either opens the gift list or shows a
 * dialog, depending on the row's tv_renum value. page and maxpage are shared between handMsg and
 * the load-more listener.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.GiftGroundModel;
import com.misavio.bfsy.ui.GameGiftListActivity;
import com.misavio.bfsy.ui.MyGameDetailActivity;
import com.misavio.bfsy.ui.MyGirlFriendActivity;
import com.misavio.bfsy.utils.AppSetting;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class Vip0GiftFragment extends BaseFragment {
	private QuickAdapter adapter;
	private List<Map<String, Object>> groupData = null;
	private LinearLayout null_layout;
	private PullableListView pullableListView;
	private PullToRefreshLayout pullLayout;

	public String obtainPic = null;
	public String obtainName = null;
	public int page = 0;
	private int maxpage = 0;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.act_commonplv);
		// The shared list layout includes an action bar, which this fragment hides.
		findViewById(R.id.v_actionbar).setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		groupData = New.list();

		null_layout = (LinearLayout) findViewById(R.id.null_layout);

		null_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!T.isFastClick()) {
					page = 1;
					refreshList(String.valueOf(page), 0);
				}
			}
		});

		pullLayout = (PullToRefreshLayout) findViewById(R.id.pl);
		pullableListView = (PullableListView) findViewById(R.id.plv);
		pullLayout.setOnRefreshListener(new MyPlvListener());
		pullableListView.setOnLoadListener(new MyOnLoadListener());

		// The keys map to view ids by position, so "btn" fills btn_gift_detail and "titlepic"
		// fills iv; both arrays must stay in the same order.
		adapter = new QuickAdapter(
				getActivity(),
				groupData,
				R.layout.item_lv_gamedetail_gift2,
				new String[] { "tv_title", "tv_renum", "tv_content", "btn",
						"titlepic" }, new int[] { R.id.tv_title,
						R.id.tv_renum, R.id.tv_content, R.id.btn_gift_detail,
						R.id.iv }, true);

		// The gift button is made non-focusable so that a focusable child does not stop the
		// ListView row click; the binder returns false for every view.
		adapter.setViewBinder(new QuickAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View parent, View view, Object data,
					int position) {
				if (view.getId() == R.id.btn_gift_detail) {
					view.setFocusable(false);
					view.setOnClickListener(new onFindGiftClick(position));
				}
				return false;
			}
		});
		pullableListView.setAdapter(this.adapter);
		// Opens the game detail screen with item "2" and the row's id as gameid.
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if (!T.isFastClick()) {
					Intent j = new Intent();
					j.setClass(getActivity(), MyGameDetailActivity.class);
					j.putExtra("item", "2");
					j.putExtra("gameid", String.valueOf(groupData.get(pos)
							.get("id")));
					startActivity(j);
				}
			}
		});

		setDivider(pullableListView);

	}

	/**
	 * When tv_renum is not "0", opens the gift list for the row; otherwise shows a dialog whose
	 * first button (position 0) opens MyGirlFriendActivity, and any press not filtered by
	 * T.isFastClick dismisses it.
	 */
	private void findGift(int pos) {
		if (!T.isFastClick()) {
			if (!String.valueOf(groupData.get(pos).get("tv_renum"))
					.equals("0")) {
				Intent i = new Intent();
				i.setClass(getActivity(), GameGiftListActivity.class);
				i.putExtra("gameId",
						String.valueOf(groupData.get(pos).get("id")));
				i.putExtra("gameName",
						String.valueOf(groupData.get(pos).get("tv_title")));
				startActivity(i);
			} else {
				final DialogHelper.ThreeButtonDialog dialog = new DialogHelper.ThreeButtonDialog(
						getActivity(), "百返提示", "我要催官方", "下次再说");
				dialog.setMessage("礼包生产中..");
				dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, int position) {
						if (!T.isFastClick()) {
							if (position == 0) {
								startActivity(new Intent(getActivity(),
										MyGirlFriendActivity.class));
							}
							dialog.dismiss();
						}
					}
				});

				dialog.show();
			}
		}
	}

	private void showFmtView() {
		if (null == groupData || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Codes 0 and 10 replace the list, 11 appends, and 50 ends the load state and removes the
	 * footer.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				handMsg(msg, false);
				break;
			case 10:
				handMsg(msg, false);
				break;
			case 11:
				handMsg(msg, true);
				break;
			case 50:
				pullableListView.finishLoading();
				pullableListView.removefoot();
				break;
			}
		}
	};

	public void handMsg(android.os.Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		GiftGroundModel gModels = New.parseInfo(json, GiftGroundModel.class);
		GiftGroundModel.Data gModel = gModels.data;
		// Example: count 25 with items 10 gives 25 / 10 + 1 = 3.
		maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		if (!isLoadMore) {
			groupData.clear();
			pullLayout.refreshFinish(0);
		}
		Map<String, Object> map;
		// Each row gets labelled text for the gift count and the newest gift, plus the fixed
		// button text "查看".
		for (GiftGroundModel.Data.Gift_Data data : gModel.data) {
			map = New.map();
			map.put("id", data.id);
			map.put("titlepic", data.titlepic);
			map.put("tv_title", data.title);
			map.put("tv_renum", "礼包种类：" + data.cardCount);
			map.put("tv_content", "最新礼包：" + data.cardNew);
			map.put("btn", "查看");
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		pullableListView.finishLoading();
		showFmtView();
	}

	/**
	 * The page size comes from AppSetting.getListLoadCount rather than a fixed value.
	 */
	public void refreshList(String page, int msgwhat) {
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/card").addParams("type", "simple")
				.addParams("items", AppSetting.getListLoadCount())
				.addParams("page", page);

		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);

	}

	/**
	 * Example: with maxpage 3 and page 3, page becomes 4, which equals maxpage + 1, so loading
	 * stops and page goes back to 3. While maxpage is still 0, every load-more sends a request
	 * with append code 11.
	 */
	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			page++;
			if (page == maxpage + 1 && maxpage != 0) {
				handler.sendEmptyMessage(50);
				page--;
			} else {
				refreshList(String.valueOf(page), 11);
			}
		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Replaces the list with page 1. The page field is reset to 1 here.
			page = 1;
			refreshList(String.valueOf(page), 0);
		}

	}

	/**
	 * A new listener is created on each bind, so the captured position matches the row that the
	 * recycled button currently shows.
	 */
	public class onFindGiftClick implements View.OnClickListener {

		int pos;

		public onFindGiftClick(int position) {
			pos = position;
		}

		@Override
		public void onClick(View v) {
			findGift(pos);
		}

	}

}
