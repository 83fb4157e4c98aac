/*
 * Shows a paged, pull-to-refresh list of coin records for the account saved under "username". The
 * "type" argument picks the kind: 0 requests "order" records shown by MyCointAdapter, and any
 * other value requests "purchase" records shown by MyUseAdapter with an extra game column. Pulling
 * down reloads page 1 and pulling up asks for the next page. The HTTP callback either replaces or
 * appends to the list for that type, then notifies the matching adapter. An empty reply shows a
 * toast when rows already exist and the empty layout when none do.
 */
package com.misavio.bfsy.fmt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.MyCoinBean1;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SPUtil;
import com.misavio.bfsy.view.pull.PullToRefreshBase;
import com.misavio.bfsy.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CointFragment extends Fragment {
	private View view;
	private TextView tv_01;
	private TextView tv_02;
	private TextView tv_03;
	private TextView tv_04;
	private LinearLayout ll_null;
	private int type;
	
	private int page = 1;
	
	private PullToRefreshListView lv;
	private MyCointAdapter coinAdapter;
	private MyUseAdapter useAdapter;
	private List<MyCoinBean1.Data.DataInfo> coinData = New.list();
	private List<MyCoinBean1.Data.DataInfo> coinUseData = New.list();

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must have been set; a missing "type" key reads as 0 and selects the first
		// kind.
		type = getArguments().getInt("type");
		view = inflater.inflate(R.layout.fmt_coin, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		tv_01 = (TextView)view.findViewById(R.id.tv_01);
		tv_02 = (TextView)view.findViewById(R.id.tv_02);
		tv_03 = (TextView)view.findViewById(R.id.tv_03);
		tv_04 = (TextView)view.findViewById(R.id.tv_04);
		
		ll_null = (LinearLayout)view.findViewById(R.id.null_layout);
		lv = (PullToRefreshListView)view.findViewById(R.id.plv);
		// BOTH enables pull-down and pull-up, which call requestCoin with false and true
		// respectively.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestCoin(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				requestCoin(true);
			
			}
		
		});
	
		// Only the adapter for this type is created and the other stays null, so the callbacks
		// below always branch on the same type.
		if (type == 0) {
			coinData = new ArrayList<MyCoinBean1.Data.DataInfo>();
			tv_01.setText("时间");
			tv_02.setText("金额");
			tv_03.setText("状态");
			tv_04.setVisibility(View.GONE);
			coinAdapter = new MyCointAdapter();
			lv.setAdapter(coinAdapter);
		}else {
			coinUseData = new ArrayList<MyCoinBean1.Data.DataInfo>();
			tv_01.setText("时间");
			tv_02.setText("金额");
			tv_03.setText("充值游戏");
			tv_04.setVisibility(View.VISIBLE);
			tv_04.setText("状态");
			useAdapter = new MyUseAdapter();
			lv.setAdapter(useAdapter);
		}
		// The initial load runs as a refresh, starting at page 1.
		requestCoin(false);
	}
	
	private void requestCoin(final boolean isloadMore) {
		
		String username = SPUtil.getString("username", "");
		Map<String,Object> map = New.map();
		map.put("account", username);
		if (type == 0) {
			map.put("type", "order");
		}else {
			map.put("type", "purchase");
		}
		// The page number is raised before the request is sent. An empty reply leaves it
		// raised, so after page 3 comes back empty the next pull-up asks for page 4.
		if (isloadMore) {
			page+=1;
			map.put("page", page);
		}else {
			page = 1;
			map.put("page", page);
		}
		// Each page asks for 12 records.
		map.put("items", 12);
		new WKHttp().get("http://api.example/api/users/detail")
				.addParams("map", map)
				.ok(new ZWKCallback() {
					private MyCoinBean1 bean;
							
					@Override
					public void onSuccess(String json,int code, String msg) {
						
						bean= New.parse(json, MyCoinBean1.class);
						
						// A reply counts as having rows only when the parsed bean, its data and
						// its list are all non-null and the list is non-empty.
						if (bean != null && bean.getData() != null && bean.getData().getDatainfo() != null && bean.getData().getDatainfo().size()>0) {
							
							if (isloadMore) {
								
								for (MyCoinBean1.Data.DataInfo info : bean.getData().getDatainfo()) {
									if (type == 0) {
										coinData.add(info);
									}else {
										coinUseData.add(info);
									}
									
								}
							}else {
								
								if (type == 0) {
									coinData.clear();
									// The field now refers to the parsed list itself; adapters
									// read the field on every call, so they show the new list, and
									// later pages append to it.
									coinData = bean.getData().getDatainfo();
								}else {
									coinUseData.clear();
									coinUseData = bean.getData().getDatainfo();
								}
								
								
							}
							if (type == 0) {
								// Only the adapter for the current type exists, so the notify must
								// match type.
								coinAdapter.notifyDataSetChanged();
							}else {
								useAdapter.notifyDataSetChanged();
							}
							
						} else {// 没有更多了
							if (type == 0) {
								// An empty reply with rows already shown means the end was
								// reached: a toast appears and over-scroll is turned off. With no
								// rows at all, the list is swapped for the empty layout.
								if ((coinData.size()) > 0) {
									com.misavio.bfsy.utils.T.toast("没有更多了");
									lv.setPullToRefreshOverScrollEnabled(false);
								} else {
									lv.setVisibility(View.GONE);
									ll_null.setVisibility(View.VISIBLE);
								}
							}else {
								if ((coinUseData.size()) > 0) {
									com.misavio.bfsy.utils.T.toast("没有更多了");
									lv.setPullToRefreshOverScrollEnabled(false);
								} else {
									lv.setVisibility(View.GONE);
									ll_null.setVisibility(View.VISIBLE);
								}
							}
							
						}
						// Ends the pull indicator on every success path, whether or not rows came
						// back.
						lv.onRefreshComplete();
					}
					@Override
					public void onFail(String code, String msg) {	
						// A failure hides the list and shows the empty layout only when no rows
						// were loaded.
						lv.onRefreshComplete();
						if (isloadMore) {
							// Undoes the raise made before sending, so after page 2 moves to 3 and
							// fails, the next pull-up asks for 3 again.
							page--;
						}
						if ((type == 0 ? coinData : coinUseData).isEmpty()) {
							lv.setVisibility(View.GONE);
							ll_null.setVisibility(View.VISIBLE);
						}
						
					}
				});

	}

	/**
	 * 充值
	 */
	private class MyCointAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coinData.size();
		}

		@Override
		public Object getItem(int position) {
			return coinData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		class ViewHolder {
			private TextView tv_time;
			private TextView tv_coin;
			private TextView tv_msg;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A new row is inflated only when no recycled view is offered; its child views are
				// cached in the tag for reuse.
				convertView = View.inflate(getActivity(), R.layout.lv_item_user_coin, null);
				
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText(coinData.get(position).getCreated_at());
			holder.tv_coin.setText(coinData.get(position).getAmount());
			// Only the statuses "unpaid" and "success" set text; any other value leaves tv_msg as
			// it was, including text from a recycled row.
			if (coinData.get(position).getStatus().equals("unpaid")) {
				holder.tv_msg.setText("未支付");
			}else if (coinData.get(position).getStatus().equals("success")) {
				holder.tv_msg.setText("成功");
			}
			
			return convertView;
		}

	}
	
	/**
	 *充值游戏
	 */
	private class MyUseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coinUseData.size();
		}

		@Override
		public Object getItem(int position) {
			return coinUseData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView tv_time;
			private TextView tv_coin;
			private TextView tv_game;
			private TextView tv_state;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.lv_item_user_use, null);
				
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin);
				holder.tv_game = (TextView) convertView.findViewById(R.id.tv_game);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText(coinUseData.get(position).getCreated_at());
			holder.tv_coin.setText(coinUseData.get(position).getAmount());
			// A null or empty game name shows the fallback text instead.
			if (!TextUtils.isEmpty(coinUseData.get(position).getGame())) {
				holder.tv_game.setText(coinUseData.get(position).getGame());
			}else {
				holder.tv_game.setText("无");
			}
			
			// As in the first adapter, statuses other than "unpaid" and "success" leave tv_state
			// unchanged.
			if (coinUseData.get(position).getStatus().equals("unpaid")) {
				holder.tv_state.setText("未支付");
			}else if (coinUseData.get(position).getStatus().equals("success")) {
				holder.tv_state.setText("成功");
			}
		
			
			return convertView;
		}

	}

}
