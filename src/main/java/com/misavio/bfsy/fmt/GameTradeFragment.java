/*
 * Lists accounts for sale for one game, with pull-to-refresh and paging. onViewCreated wires the
 * scroll view, list and adapter, then requestGame fetches game details. Those details supply
 * client_id, which loadData needs, so listing starts only after that response. Pulling down
 * reloads page 1 and pulling up appends the next page. Both paths share page, canLoadMore and
 * dataList. Tapping a row opens RoleDetailActivity for that sale.
 */
package com.misavio.bfsy.fmt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.GameDetailInfo;
import com.misavio.bfsy.bean.TradeBean;
import com.misavio.bfsy.bean.TradeBean.Data.DataList;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.RoleDetailActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshBase.Mode;
import com.misavio.bfsy.view.pull.PullToRefreshBase.OnRefreshListener2;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
public class GameTradeFragment extends BaseFragment implements
		OnRefreshListener2<IScrollView>, OnItemClickListener {

	// Read from the "client_id" argument and sent as game_id. The client_id field below is taken
	// from the response instead.
	private String game_id;
	private RelativeLayout rl_banner;
	private MyAdapter adapter;
	// One-based. It is incremented before a load-more request and decremented again if that
	// request fails.
	private int page = 1;
	private MyListView lv;
	private View view;
	private boolean canLoadMore = true;// 下一页时候否还有数据
	// Replaced by the response list on refresh. The adapter reads this field on every call, so it
	// picks up the new list.
	private List<DataList> dataList = New.list();
	private int orderby = 1;
	private LinearLayout ll_notice, layout_null;
	private PullToRefreshScrollView scv;
	private String client_id;
	private TextView tv_foot_nomore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_commonplv, container, false);
		game_id = getArguments().getString("client_id");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
		rl_banner.setVisibility(View.GONE);

		scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
		lv = (MyListView) view.findViewById(R.id.lv);
		lv.setFocusable(false);
		// BOTH makes pull-down call onPullDownToRefresh and pull-up call onPullUpToRefresh.
		scv.setMode(Mode.BOTH);
		scv.setOnRefreshListener(this);

		layout_null = (LinearLayout) view.findViewById(R.id.null_layout);
		ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
		ll_notice.setVisibility(View.GONE);
		tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);

		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		requestGame();
	}

	private void requestGame() {
		new WKHttp().get("http://app.example/api/clients/info").addParams("game_id", game_id)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int resultCode,
							String message) {
						GameDetailInfo data = New.parse(json,
								GameDetailInfo.class);
						// If the details or their data are missing, the method returns and no
						// listing request is sent.
						if (data == null || data.getData() == null) {
							return;
						}
						client_id = data.getData().getClient_id();

						loadData(false);
					}

					@Override
					public void onFail(String message, String errCode) {
						T.toast("请求数据有误");
					}
				});
	}

	private void loadData(final boolean isLoadMore) {
		// If the last response reported no further pages, the pull indicator is only closed.
		// Otherwise, for example, page 3 becomes 4 before the request.
		if (isLoadMore) {
			if (!canLoadMore) {
				scv.onRefreshComplete();
				return;
			}
			page++;
		} else {
			page = 1;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		// The listing request asks for 10 items per page with the current page and orderby.
		map.put("items", 10);
		map.put("orderby", orderby);
		map.put("client_id", client_id);
		new WKHttp().get("http://app.example/accountsales/get_account_sales_list").addParams("map", map)
				.ok(new ZWKCallback() {
					@Override
					public void onSuccess(String json, int resultCode,
							String message) {
						tv_foot_nomore.setVisibility(View.GONE);
						TradeBean tradeBean = New.parse(json, TradeBean.class);
						// Reaching the last page shows the footer and stops paging. For example,
						// current 2 of total 2 sets canLoadMore to false.
						if (tradeBean.getData().pagination.current >= tradeBean
								.getData().pagination.total) {
							tv_foot_nomore.setVisibility(View.VISIBLE);
							canLoadMore = false;
						} else {
							canLoadMore = true;
						}
						// Load-more appends to the current rows, while a refresh swaps in the new
						// page-1 list.
						if (isLoadMore) {
							for (DataList n : tradeBean.getData().getData()) {
								dataList.add(n);
							}
						} else {
							dataList.clear();
							dataList = tradeBean.getData().getData();
						}
						if (dataList.size() <= 0) {
							layout_null.setVisibility(View.VISIBLE);
						} else {
							layout_null.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						// The pull indicator is always closed once the response has been handled.
						scv.onRefreshComplete();
					}

					@Override
					public void onFail(String message, String errCode) {
						// Rolling page back lets the next pull-up ask for the same page again. For
						// example, a failed load of page 4 returns page to 3.
						if (isLoadMore) {
							page--;
						} else if ("无数据".equals(message)) {
							dataList.clear();
							adapter.notifyDataSetChanged();
						}
						// With no rows, the placeholder is shown. Otherwise old rows stay and a
						// toast reports the error.
						if (dataList.size() <= 0) {
							layout_null.setVisibility(View.VISIBLE);
						} else {
							T.toast("请求新数据有误，请联系客服或者稍后再试");
						}
						scv.onRefreshComplete();
						// Tapping the placeholder retries from page 1.
						layout_null.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadData(false);
							}
						});
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
		loadData(true);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflated rows cache their views in a ViewHolder tag, and every field is rebound
			// because rows are recycled.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_trade_sale_list, null);
				viewHolder.iv_icon = (XfermodeRoundImageView) convertView.findViewById(R.id.ic_icon);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.tv_game_name = (TextView) convertView.findViewById(R.id.tv_game_name);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ViewHelper.setViewValue(getActivity(), viewHolder.iv_icon, dataList.get(position).getIcon());
			viewHolder.tv_time.setText("上架时间：" + dataList.get(position).getSale_at());
			viewHolder.tv_money.setText("￥：" + dataList.get(position).getSale_price());
			viewHolder.tv_content.setText(dataList.get(position).getContent());
			viewHolder.tv_title.setText(dataList.get(position).getTitle());
			viewHolder.tv_game_name.setText(dataList.get(position).getGamename());

			return convertView;
		}

		class ViewHolder {
			private XfermodeRoundImageView iv_icon;
			private TextView tv_time;
			private TextView tv_title;
			private TextView tv_content;
			private TextView tv_game_name;
			private TextView tv_money;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the tapped sale's sales_id and client_id to the detail screen.
		Intent intent = new Intent(getActivity(), RoleDetailActivity.class);
		intent.putExtra("sales_id", dataList.get(position).getSales_id());
		intent.putExtra("client_id", dataList.get(position).getClient_id());
		startActivity(intent);
	}
}
