/*
 * Shows a paged list of gift cards from the cardlist endpoint, filtered by the "type" extra: all
 * cards, hot, newest, or one client's cards. onCreate reads the filter, builds the pull-to-refresh
 * list with a footer, and then loads page 1. Pulling down reloads page 1, and reaching the last
 * row loads the next page. Each response is flattened into one map per card in groupData, which
 * the adapter renders. The adapter can also ask, through refreshCardList, for a single row to be
 * fetched again in place. page, canLoadMore and isLoading are shared by both load paths and change
 * only there and in the response callbacks.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.GiftListAdapter;
import com.misavio.bfsy.bean.CardBean;
import com.misavio.bfsy.callback.SimpleCallback;
import com.misavio.bfsy.callback.Test;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class CardNumActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener {

	private CardNumActivity instance;
	private ImageView iv_back, iv_share;
	private PullToRefreshListView plv;
	public String bannerJson = null;
	private List<Map<String, Object>> groupData = null;
	private GiftListAdapter adapter;

	/**
	 * Number of the last page requested. It starts at 1 and drops back by one when a next-page
	 * request fails.
	 */
	private int page = 1;
	private View footer;
	private TextView tv_foot;
	/**
	 * Cleared once a response reports its current page at or past the total, which stops further
	 * next-page requests.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set while a list request is in flight, so repeated last-item events do not ask for the same
	 * page twice.
	 */
	private boolean isLoading = false;
	/**
	 * List filter from the intent: 1 is hot, 2 is newest, 3 is one client's cards, and any other
	 * value gives the unfiltered list.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plv);
		instance = this;
		StatusBarCompat.compat(instance);
		initData();
		// initView must run before the first load because the response callback uses the footer,
		// adapter and list that it creates.
		initView();
		loadData(false);
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		// Type 3 takes its title from the "name" extra instead of a fixed string.
		if (type == 0)
			setTitle("礼包列表");
		else if (type == 1)
			setTitle("热门礼包");
		else if (type == 2)
			setTitle("最新礼包");
		else if (type == 3)
			setTitle(getIntent().getStringExtra("name"));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_share.setBackgroundResource(R.drawable.ic_one_search);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		groupData = New.list();
		plv = (PullToRefreshListView) findViewById(R.id.plv);
		// Only pull-down is enabled; further pages come from the last-item listener instead.
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plv.setOnRefreshListener(this);

		footer = LayoutInflater.from(instance).inflate(R.layout.pull_foot, null);
		tv_foot = (TextView) footer.findViewById(R.id.tv_foot);
		plv.getRefreshableView().addFooterView(footer);
		plv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				footer.setVisibility(View.VISIBLE);
				loadData(true);
			}
		});

		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position check skips the footer row, whose position lies past the end of
				// groupData.
				if (groupData.size() != 0 && position < groupData.size()) {
					T.Statistics("07", "enter", "in_clunmn_detail");
					String card_id = "" + groupData.get(position).get("card_id");
					return;
				}
			}
		});

		// The adapter reports a row position through this callback so that only that card is
		// fetched again.
		adapter = new GiftListAdapter(instance, groupData, new SimpleCallback() {
			@Override
			public void onCall(Object pos) {
				refreshCardList((Integer) pos);
			}
		});
		plv.setAdapter(adapter);
	}

	/**
	 * Fetches one card again by asking for page refreshPos + 1 with one item per page and the same
	 * filter, so row 3 maps to page 4. Each returned card replaces the map at refreshPos, so the
	 * list keeps its length.
	 */
	private void refreshCardList(final int refreshPos) {
		Map<String, Object> params = New.map();
		params.put("page", 1 + refreshPos);
		params.put("items", 1);
		if (type == 1) {
			// 热门礼包
			params.put("type", "hot");
		} else if (type == 2) {
			// 最新礼包
			params.put("type", "new");
		} else if (type == 3) {
			params.put("client_id", getIntent().getStringExtra("client_id"));
		}
		new WKHttp().get("http://server.example/api/cardnew/cardlist").addParams("map", params)
				.ok(new WKCallback() {

					@Override
					public void onSuccess(String json, int code, String message) {
						CardBean bean = New.parse(json, CardBean.class);
						List<CardBean.Data.CardList> cardLists = bean.data.data;
						for (CardBean.Data.CardList card : cardLists) {
							Map<String, Object> map = New.map();
							map.put("title", card.getName());
							map.put("titlepic", card.getClient().getClientdetail().getTitle_pic());
							int pro_bar;
							// A card with nothing remaining skips the division and shows 0.
							// Otherwise the remaining/total ratio, such as 30 / 120 = 0.25, goes
							// to T.roundProgress, and its result fills both the bar and the "剩余…%"
							// label.
							if (card.getRemun() == 0) {
								pro_bar = 0;
							} else
								pro_bar = T.roundProgress(
										(double) ((double) card.getRemun() / (double) card.total));

							map.put("pb", pro_bar);
							map.put("remain", "剩余" + (pro_bar) + "%");
							map.put("renum", card.getRemun());
							map.put("cardtext", card.getCard_text());
							map.put("card_id", card.getId());
							map.put("code", card.getStatus());
							// -100 appends the row instead of replacing the one at refreshPos
							if (refreshPos != -100) {
								System.out.println("groupDatasize=" + groupData.size() + "refreshPos=" + refreshPos);
								groupData.remove(refreshPos);
								groupData.add(refreshPos, map);

							} else
								groupData.add(map);

						}

						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * isPull true loads the next page and false restarts from page 1. The counter is advanced
	 * before the request so that the new value goes into params.
	 */
	private void loadData(final boolean isPull) {
		if (isPull) {
			if (canLoadMore) {
				if (isLoading)
					return;
				page++;
			} else {
				footer.setVisibility(View.GONE);
				return;
			}
		} else {
			page = 1;
		}

		Map<String, Object> params = New.map();
		params.put("page", page);
		params.put("items", 10);
		if (type == 1) {
			// 热门礼包
			params.put("type", "hot");
		} else if (type == 2) {
			// 最新礼包
			params.put("type", "new");
		} else if (type == 3) {
			params.put("client_id", getIntent().getStringExtra("client_id"));
		}
		isLoading = true;

		new WKHttp().get("http://server.example/api/cardnew/cardlist").addParams("map", params)
				.ok(new ZWKCallback() {

					@Override
					public void onSuccess(String json, int code, String message) {
						isLoading = false;
						footer.setVisibility(View.GONE);
						CardBean bean = New.parse(json, CardBean.class);
						List<CardBean.Data.CardList> cardLists = bean.data.data;
						// The server's pagination decides whether more pages exist. On the last
						// page the footer stays visible and shows the end-of-list text.
						if (bean.data.pagination.current >= bean.data.pagination.total) {
							canLoadMore = false;
							footer.setVisibility(View.VISIBLE);
							tv_foot.setText("没有更多了~");
						} else {
							canLoadMore = true;
						}

						// A reload clears the old rows only here, after the response arrives, so
						// the previous list stays on screen during the request.
						if (!isPull)
							groupData.clear();

						for (CardBean.Data.CardList card : cardLists) {
							Map<String, Object> map = New.map();
							map.put("title", card.getName());
							map.put("titlepic", card.getClient().getClientdetail().getTitle_pic());
							int pro_bar;
							if (card.getRemun() == 0) {
								pro_bar = 0;
							} else
								pro_bar = T.roundProgress(
										(double) ((double) card.getRemun() / (double) card.total));
							map.put("pb", pro_bar);
							map.put("remain", "剩余" + (pro_bar) + "%");
							map.put("renum", card.getRemun());
							map.put("cardtext", card.getCard_text());
							map.put("card_id", card.getId());
							map.put("code", card.getStatus());
							groupData.add(map);
						}
						showNull();
						adapter.notifyDataSetChanged();
						plv.onRefreshComplete();
					}

					@Override
					public void onFail(String code, String msg) {
						isLoading = false;
						// Undoes the increment so the next last-item event asks for the same page
						// again.
						if (isPull)
							page--;
						showNull();
						footer.setVisibility(View.GONE);
						plv.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Test.pull(plv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_share:
			T.Statistics("02", "enter", "in_libao_column");
			Intent intent = new Intent(instance, SearchGameActivity.class);
			intent.putExtra("type", "normal");
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Toggles the empty-state layout. While it is showing, tapping it reloads page 1.
	 */
	public void showNull() {
		if (groupData.size() == 0) {
			findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.null_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					T.toast("正在刷新..");
					loadData(false);
				}
			});
		} else {
			findViewById(R.id.null_layout).setVisibility(View.GONE);
		}
	}

}
