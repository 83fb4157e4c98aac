/*
 * Shows a paged, pull-to-refresh list of games with gift packs, loaded through HttpUtil.myRequest,
 * whose replies come back on this fragment's handler. A refresh (pull down, or tap the empty
 * placeholder) sets page to 1 and requests with what 0, which replaces the rows. Loading more
 * increments page and requests with what 11, which appends. handMsg parses each reply into row
 * maps in groupData, the list the QuickAdapter renders, and recomputes maxpage, which the load
 * listener uses to stop paging. A row tap opens the game detail; the row's button opens the gift
 * list, or a dialog when the gift count is zero.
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
import com.misavio.bfsy.callback.mClickCallback;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.callback.mClickListener;
import com.misavio.bfsy.listener.mOnItemClickListener;
import com.misavio.bfsy.model.GiftGroundModel;
import com.misavio.bfsy.ui.GameGiftListActivity;
import com.misavio.bfsy.ui.MyGameDetailActivity;
import com.misavio.bfsy.ui.MyGirlFriendActivity;
import com.misavio.bfsy.utils.AppSetting;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.List;
import java.util.Map;

public class VipGiftFragment extends BaseFragment implements mOnItemClickListener.mOnItemClickCallback {

	public QuickAdapter adapter;
	/**
	 * Shared with the adapter: rows are changed here and then notifyDataSetChanged redraws them.
	 * Map keys must match the adapter's key array.
	 */
	private List<Map<String, Object>> groupData = null;
	public String obtainPic = null, obtainName = null;

	/**
	 * Last page requested, counting from 1 after a refresh; MyOnLoadListener rolls it back when
	 * paging past the end.
	 */
	public int page = 0;
	/**
	 * Stays 0 until the first reply arrives, and 0 turns off the end-of-list check in
	 * MyOnLoadListener.
	 */
	private int maxpage = 0;

	private LinearLayout null_layout;
	private PullToRefreshLayout pl;
	private PullableListView plv;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.act_commonplv);
		findViewById(R.id.v_actionbar).setVisibility(View.GONE);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		groupData = New.list();

		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		// Tapping the empty placeholder retries from page 1. T.isFastClick drops repeated taps.
		null_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!T.isFastClick()) {
					page = 1;
					refreshList(String.valueOf(page), 0);
				}
			}
		});

		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);

		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());

		// Keys and view ids pair by position, so "btn" fills btn_gift_detail and "titlepic" fills
		// iv.
		adapter = new QuickAdapter(getActivity(), groupData, R.layout.item_lv_gamedetail_gift2,
				new String[] { "tv_title", "tv_renum", "tv_content", "btn", "titlepic" }, new int[] {
						R.id.tv_title, R.id.tv_renum, R.id.tv_content, R.id.btn_gift_detail, R.id.iv }, true);
		adapter.setViewBinder(new QuickAdapter.ViewBinder() {
			public boolean setViewValue(View parent, View view, Object data, final int position) {
				if (view.getId() == R.id.btn_gift_detail) {
					// A focusable child inside a ListView row stops the row from receiving item
					// clicks, so the button is made non-focusable.
					view.setFocusable(false);
					view.setOnClickListener(new mClickListener(position, new mClickCallback() {
						public void mOnClick(View v, Object value) {
							// findGift indexes groupData with this value, so it must be the
							// Integer row position.
							findGift((Integer) value);
						}
					}));
				}
				return false;
			}
		});
		plv.setAdapter(adapter);
		plv.setOnItemClickListener(new mOnItemClickListener(this));
		setDivider(plv);
	}

	/**
	 * Opens the game detail for the tapped row, passing the row's "id" as gameid and item "2".
	 */
	public void mOnItemClick(AdapterView<?> parent, View v, final int pos, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MyGameDetailActivity.class);
		intent.putExtra("item", "2");
		intent.putExtra("gameid", String.valueOf(groupData.get(pos).get("id")));
		startActivity(intent);
	}

	private void findGift(int pos) {
		String renum = String.valueOf(groupData.get(pos).get("tv_renum"));

		L.i("礼包剩余数======" + renum);

		// Compares the exact label built in handMsg. A count of 0 produces "礼包种类：0", so changing
		// that prefix in handMsg would send zero-count games to the gift list.
		if (!renum.equals("礼包种类：0")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), GameGiftListActivity.class);
			intent.putExtra("gameId", String.valueOf(groupData.get(pos).get("id")));
			intent.putExtra("gameName", String.valueOf(groupData.get(pos).get("tv_title")));
			startActivity(intent);
		} else {
			final DialogHelper.ThreeButtonDialog dialog = new DialogHelper.ThreeButtonDialog(getActivity(), "百返提示", "我要催官方", "下次再说");
			dialog.setMessage("VIP礼包生产中..");
			dialog.setOnButtonClickListener(new DialogHelper.ThreeButtonDialog.OnButtonClickListener() {
				// Button position 0 opens MyGirlFriendActivity; any button dismisses the dialog.
				public void onClick(View v, int position) {
					if (!T.isFastClick()) {
						if (position == 0)
							startActivity(new Intent(getActivity(), MyGirlFriendActivity.class));
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}
	}

	private void showFmtView() {
		// The placeholder doubles as the retry target, so it is shown whenever no rows are
		// present.
		if (groupData == null || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	public void handMsg(Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		final GiftGroundModel gModels = New.parseInfo(json, GiftGroundModel.class);
		final GiftGroundModel.Data gModel = gModels.data;
		// Integer division plus one: a count of 25 with 10 items per page gives 25/10+1 = 3.
		maxpage = gModel.pagination.count / gModel.pagination.items + 1;

		// Refresh replies replace the rows and end the pull animation. Load-more replies only
		// append.
		if (!isLoadMore) {
			groupData.clear();
			pl.refreshFinish(0);
		}

		for (GiftGroundModel.Data.Gift_Data data : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("id", data.id);
			map.put("titlepic", data.titlepic);
			map.put("tv_title", data.title);
			// findGift matches this text to detect a count of zero.
			map.put("tv_renum", "礼包种类：" + data.cardCount);
			map.put("tv_content", "最新礼包：" + data.cardNew);
			map.put("btn", "查看");

			groupData.add(map);
		}
		// Redraws the list, then ends the footer loading state, then toggles the placeholder from
		// the updated rows.
		adapter.notifyDataSetChanged();
		plv.finishLoading();
		showFmtView();
	}

	/**
	 * msgwhat selects the handler branch: 0 replaces the rows and 11 appends them. The page size
	 * comes from AppSetting.
	 */
	public void refreshList(String page, int msgwhat) {
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/card")
				.addParams("type", "boutique").addParams("items", AppSetting.getListLoadCount())
				.addParams("page", page);
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 and 10 replace the rows and 11 appends them. 50 is posted locally by
			// MyOnLoadListener once the last page is passed.
			switch (msg.what) {
			case 0:
				handMsg(msg, false);
				break;
			case 50:
				plv.finishLoading();
				plv.removefoot();
				break;
			case 10:
				handMsg(msg, false);
				break;
			case 11:
				handMsg(msg, true);
				break;
			}
		}
	};

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			refreshList("1", 0);
		}
	}

	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		public void onLoad(final PullableListView pullableListView) {
			page++;
			// With maxpage 3 and page at 3, the increment gives 4 == 3+1, so the footer is removed
			// and page returns to 3. Further pulls then hit the same check.
			if (page == maxpage + 1 && maxpage != 0) {
				handler.sendEmptyMessage(50);
				page--;
				return;
			}
			refreshList(String.valueOf(page), 11);
		}
	}

}
