/*
 * Shows a paged list of games from a recycle endpoint, where pulling down reloads page 1 and
 * pulling up appends the next page. loadData manages paging through the shared page and
 * canLoadMore fields and builds the request. Its callback turns each RecycleBean entry into a map
 * in game_data. The inner adapter renders those maps, and onItemClick reads them by position to
 * open the detail screen. The banner, its divider and the notice views of the shared layout are
 * hidden.
 */
package com.misavio.bfsy.fmt.fragment_jp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.RecycleBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.ui.NewGameDetailActivity;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.pull.IScrollView;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshScrollView;

import java.util.List;
import java.util.Map;

public class JPinFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<IScrollView>, AdapterView.OnItemClickListener {
	private TextView tv_foot_nomore;
	private ListView lv;
	private List<Map<String, Object>> game_data;
	private PullToRefreshScrollView scv;
	private MyListAdapter adapter;
	/**
	 * The last page requested: reset to 1 on refresh, raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Becomes false once the server reports the current page has reached the total, after which a
	 * pull-up ends the refresh at once without a request.
	 */
	private boolean canLoadMore = true;
	private RelativeLayout rl_banner;
	private View v_banner_div;
	private LinearLayout ll_notice;
	private LinearLayout null_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_commonplv, container, false);
		StatusBarCompat.compat(getActivity(), v);
		initView(v);
		// The first load runs as a refresh, so page starts at 1.
		loadData(false);
		// A clickable root consumes touch events itself.
		v.setClickable(true);
		return v;
	}

	private void initView(View v) {
		v_banner_div = v.findViewById(R.id.v_banner_div);
		v_banner_div.setVisibility(View.GONE);
		rl_banner = (RelativeLayout) v.findViewById(R.id.rl_banner);
		rl_banner.setVisibility(View.GONE);
		ll_notice = (LinearLayout) v.findViewById(R.id.ll_notice);
		ll_notice.setVisibility(View.GONE);
		null_layout = (LinearLayout) v.findViewById(R.id.null_layout);
		game_data = New.list();
		tv_foot_nomore = (TextView) v.findViewById(R.id.tv_foot_nomore);
		tv_foot_nomore.setVisibility(View.VISIBLE);
		lv = (ListView) v.findViewById(R.id.lv);
		lv.setDividerHeight(T.dip2px(10.0F));
		lv.setFocusable(false);

		scv = (PullToRefreshScrollView) v.findViewById(R.id.scv);
		// BOTH enables both pull directions, which call onPullDownToRefresh and onPullUpToRefresh
		// below.
		scv.setMode(PullToRefreshBase.Mode.BOTH);
		scv.setOnRefreshListener(this);
		adapter = new MyListAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	private void loadData(final boolean isLoadMore) {
		if (isLoadMore) {
			if (!canLoadMore) {
				scv.onRefreshComplete();
				return;
			}
			// For example, with page 2 loaded this requests page 3, and onFail drops page back to
			// 2 so the next pull retries it.
			page++;
		} else {
			page = 1;
		}
		Map<String, Object> m = New.map();
		m.put("page", page);
		// Ten items per page.
		m.put("items", 10);
		new WKHttp().get("http://appserver.example/accountsales/get_recycle")
				.addParams("map", m)
				.ok(new ZWKCallback() {
					private List<RecycleBean.Data.RecycleList> list;

					@Override
					public void onSuccess(String result, int code, String msg) {
						RecycleBean b = New.parse(result, RecycleBean.class);
						// The footer is hidden and the spinner stopped first, whatever the list
						// contains.
						tv_foot_nomore.setVisibility(View.GONE);
						scv.onRefreshComplete();
						list = b.data.data;
						// An empty page only shows null_layout and leaves game_data and
						// canLoadMore as they were.
						if (list.size() > 0) {
							null_layout.setVisibility(View.GONE);
							// For example, current 3 with total 3 shows the "no more" footer and
							// blocks further load-more calls.
							if (b.data.pagination.current >= b.data.pagination.total) {
								tv_foot_nomore.setVisibility(View.VISIBLE);
								canLoadMore = false;
							} else {
								canLoadMore = true;
							}
							// A refresh replaces the rows and a load-more appends to them.
							if (!isLoadMore) {
								game_data.clear();
							}
							for (RecycleBean.Data.RecycleList v : list) {
								Map<String, Object> data = New.map();
								data.put("title", v.gamename);
								data.put("content", v.jianjie);
								data.put("recycle_switch", v.recycle_switch);
								data.put("proportion", v.proportion);
								data.put("titlepic", v.image);
								data.put("game_id", v.game_id);
								data.put("client_id", v.client_id);
								// Every row gets "0" here, and it is passed on to the detail
								// screen on click.
								data.put("zk", "0");
								game_data.add(data);
							}
							adapter.notifyDataSetChanged();
						} else {
							null_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFail(String errorMsg, String requestId) {
						scv.onRefreshComplete();
						if (isLoadMore) {
							// Undoes the increment made before the request.
							page--;
						}
						// null_layout is shown on failure even when earlier rows are still listed.
						null_layout.setVisibility(View.VISIBLE);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), NewGameDetailActivity.class);
		// The extra named "client_id" carries the row's game_id value, not its client_id.
		intent.putExtra("client_id", (String) game_data.get(position).get("game_id"));
		intent.putExtra("zk", (String) game_data.get(position).get("zk"));
		startActivity(intent);
	}

	/**
	 * Reads game_data directly, so it must be notified after every change to that list.
	 */
	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return game_data.size();
		}

		@Override
		public Object getItem(int position) {
			return game_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// New rows inflate the layout and cache their child views in a ViewHolder tag, and
			// recycled rows reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.item_plv_jp, null);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_point = (TextView) view.findViewById(R.id.tv_point);
				holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
				holder.tv_one_text = (TextView) view.findViewById(R.id.tv_one_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// recycle_switch is stored as an Integer, and any value above zero shows the status
			// and percentage.
			if (((Integer) game_data.get(position).get("recycle_switch")) > 0) {
				holder.tv_status.setText("可回收");
				holder.tv_status.setVisibility(View.VISIBLE);
				// proportion is a fraction string scaled to a whole percent and truncated, so
				// "0.5" gives 50 and the text "50%回收".
				int proportion = (int) (Float.parseFloat((String) game_data.get(position).get("proportion")) * 100);
				holder.tv_point.setText(proportion + "%回收");
				holder.tv_point.setVisibility(View.VISIBLE);
			} else {
				// Recycled rows are hidden here explicitly so they don't keep the previous row's
				// recycle labels.
				holder.tv_status.setVisibility(View.GONE);
				holder.tv_point.setVisibility(View.GONE);
			}
			// The title and content are rendered as HTML.
			holder.tv_name.setText(Html.fromHtml((String) game_data.get(position).get("title")));
			ViewHelper.setViewValue(getActivity(), holder.iv_img, (String) game_data.get(position).get("titlepic"));
			holder.tv_one_text.setText(Html.fromHtml((String) game_data.get(position).get("content")));
			return view;
		}

		class ViewHolder {
			private TextView tv_name;
			private TextView tv_status;
			private TextView tv_point;
			private TextView tv_one_text;
			private ImageView iv_img;
		}

	}

}
