/*
 * Shows a pull-to-refresh list of group-buy items, fetched ten per page, plus a link to the user's
 * own groups. initViews wires the views and the adapter, then loadData requests a page. Its
 * callback turns each response item into a string-keyed map in actData, which MyListAdapter
 * renders and which onItemClick and the row button read by position. Pull-down reloads page 1 and
 * replaces the rows; pull-up appends the next page until the server's current page reaches its
 * total. The fields page and canLoadMore carry paging state between requests.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.GroupBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.GroupDetailActivity;
import com.misavio.bfsy.ui.MyGroupActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.XfermodeRoundImageView;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

/**
 * 拼团
 */

public class GroupFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>, AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout ll_notice;
	private RelativeLayout rl_banner;
	private TextView tv_title;
	private View v_banner_div;
	private TextView tv_my_group;

	private ListView lv;
	private TextView tv_foot_nomore;

	private MyListAdapter adapter;
	/**
	 * Rows shared by the adapter, both click handlers and the load callback. Each map uses the
	 * keys title, gamename, titlepic, group_id, number, reward and join_quantity, and an index
	 * here is the row position in the ListView.
	 */
	private List<Map<String, Object>> actData;//限购数据

	private PullToRefreshScrollView scv;

	/**
	 * Page number sent with the next request: reset to 1 on refresh and stepped up before a
	 * load-more.
	 */
	private int page = 1;
	/**
	 * Set from the last non-empty response. While it is false, a pull-up ends the refresh
	 * animation without sending a request.
	 */
	private boolean canLoadMore = true;
	private LinearLayout null_layout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.act_commonlv_group, container, false);
		StatusBarCompat.compat(getActivity(), view);
		initViews(view);
		// A clickable root consumes touches on its empty areas, so they do not fall through to
		// views underneath this fragment.
		view.setClickable(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches page 1 whenever the fragment resumes, including after returning from a screen
		// it opened; initViews has already sent the same request once on creation.
		loadData(false);
	}

	/**
	 * The banner, its divider and the notice strip stay hidden; only the title, the my-group link
	 * and the list are used.
	 */
	private void initViews(View view) {
		v_banner_div = view.findViewById(R.id.v_banner_div);
		v_banner_div.setVisibility(View.GONE);

		rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
		rl_banner.setVisibility(View.GONE);

		ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
		ll_notice.setVisibility(View.GONE);
		null_layout = (LinearLayout) view.findViewById(R.id.null_layout);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("限时活动");

		tv_my_group = (TextView) view.findViewById(R.id.tv_my_group);
		tv_my_group.setOnClickListener(this);
		actData = New.list();

		tv_foot_nomore = (TextView) view.findViewById(R.id.tv_foot_nomore);
		// Footer starts visible and is hidden by the first successful response; after that it
		// shows again only once the last page has arrived.
		tv_foot_nomore.setVisibility(View.VISIBLE);

		lv = (ListView) view.findViewById(R.id.lv);
		lv.setDividerHeight(T.dip2px(10.0F));
		// Keeps the list from taking focus, so the enclosing scroll view does not jump to the list
		// when it lays out.
		lv.setFocusable(false);

		scv = (PullToRefreshScrollView) view.findViewById(R.id.scv);
		// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh through the listener set on the next line.
		scv.setMode(PullToRefreshBase.Mode.BOTH);
		scv.setOnRefreshListener(this);

		adapter = new MyListAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		loadData(false);
	}

	private void loadData(final boolean isLoadMore) {

		// Example: a refresh sends page 1, and two pull-ups send 2 and then 3. A pull-up after
		// canLoadMore went false sends nothing and leaves page at 3.
		if (isLoadMore) {
			if (!canLoadMore) {
				scv.onRefreshComplete();
				return;
			} else {
				page++;
			}
		} else {
			page = 1;
		}

		Map<String, Object> map = New.map();
		map.put("pagination.current", page);
		// Page size of ten items per request.
		map.put("items", 10);
		new WKHttp().get("http://server.example/assemble/get_assemble").addParams("map", map).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String json, int flag, String msg) {
				tv_foot_nomore.setVisibility(View.GONE);
				scv.onRefreshComplete();
				GroupBean bean = New.parse(json, GroupBean.class);
				// An empty data list shows the empty view and leaves the current rows, page and
				// canLoadMore as they were.
				if (bean.data.getData().size() > 0) {
					null_layout.setVisibility(View.GONE);
					// Example: current 3 of total 3 gives 3 >= 3, so the footer shows and later
					// pull-ups stop. Current 2 of 3 keeps paging on.
					if (bean.data.pagination.current >= bean.data.pagination.total) {
						tv_foot_nomore.setVisibility(View.VISIBLE);
						canLoadMore = false;
					} else {
						canLoadMore = true;
					}
					// Only a refresh drops the old rows; a load-more appends after them. Clearing
					// happens only after a non-empty response, so a failed or empty refresh keeps
					// the previous list on screen.
					if (!isLoadMore)
						actData.clear();

					for (GroupBean.Data.EventsList data_one : bean.data.getData()) {
						Map<String, Object> map = New.map();
						map.put("title", data_one.getTitle());
						map.put("gamename", data_one.getGamename());
						map.put("titlepic", data_one.getImages());
						map.put("group_id", data_one.getGroup_buy_order_products_id());
						map.put("number", data_one.getQuantity());
						map.put("reward", data_one.getReward());
						map.put("join_quantity", data_one.getJoin_quantity());
						actData.add(map);
					}

					adapter.notifyDataSetChanged();
				} else {
					null_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(String json, String msg) {
				// On failure the empty view is shown, but the existing rows are kept and a failed
				// load-more restores the page number.
				if (isLoadMore)
					page--;
				scv.onRefreshComplete();
				null_layout.setVisibility(View.VISIBLE);

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
		// Reads the tapped row's map by position; the String casts require these entries to hold
		// String values or null. The extras match those sent by the row button in getView.
		intent.putExtra("group_id", (String) actData.get(position).get("group_id"));
		intent.putExtra("join_quantity", (String) actData.get(position).get("join_quantity"));
		intent.putExtra("icon", (String) actData.get(position).get("titlepic"));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<IScrollView> refreshView) {
		loadData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<IScrollView> refreshView) {
		loadData(true);
	}

	@Override
	public void onClick(View v) {
		// Only the my-group link is handled; any other id falls through.
		switch (v.getId()) {
			case R.id.tv_my_group:
				// Opens MyGroupActivity only when T.checkLogin returns true.
				if (T.checkLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), MyGroupActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Backed directly by actData, so notifyDataSetChanged after each load is what redraws it.
	 * getItemId returns the position, so ids are not stable across reloads.
	 */
	public class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return actData.size();
		}

		@Override
		public Object getItem(int position) {
			return actData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates item_plv_group once and keeps its views in a holder stored as the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_plv_group, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.titlepic = (XfermodeRoundImageView) convertView.findViewById(R.id.titlepic);
				holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Example: a number of 3 displays as "3人团".
			holder.tv_name.setText(actData.get(position).get("number") + "人团");
			ViewHelper.setViewValue(getActivity(), holder.titlepic, (String) actData.get(position).get("titlepic"));
			holder.tv_title.setText(actData.get(position).get("title") + "");
			// The listener is replaced on every bind, so a recycled row opens the item at its
			// current position rather than the one it was first inflated for.
			holder.tv_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
					intent.putExtra("group_id", (String) actData.get(position).get("group_id"));
					intent.putExtra("join_quantity", (String) actData.get(position).get("join_quantity"));
					intent.putExtra("icon", (String) actData.get(position).get("titlepic"));
					startActivity(intent);
				}
			});

			// Example: join_quantity "5" builds 已团<font color='#f65a59'>5</font>件, with the 5
			// drawn in that colour. htmlEncode escapes any <, > or & in the value so it shows as
			// text, and a null value appears as "null".
			String centextString = "已团<font color='#f65a59'>" + TextUtils.htmlEncode(String.valueOf(actData.get(position).get("join_quantity"))) + "</font>件";
			holder.tv_number.setText(Html.fromHtml(centextString));

			return convertView;
		}

		/**
		 * Caches the views found once per inflated row.
		 */
		class ViewHolder {
			private TextView tv_name, tv_tag, tv_title, tv_number;
			private TextView tv_btn;
			private XfermodeRoundImageView titlepic;
		}
	}


}
