/*
 * Shows a paged, pull-to-refresh list of first-recharge offers fetched from a server, lets the
 * user claim one, and counts down the reissue time of offers that have none left. refreshList
 * sends a GET whose reply returns through the Handler under a code chosen by the caller: 0
 * replaces the list, 11 appends a page, and 13 replaces one row. Each row is a map that also holds
 * its running MyCount under "taskpool" and the remaining milliseconds under "lefttime", which the
 * timer rewrites every second. Claiming runs through the handler: code 120 stores the chosen row,
 * code 100 calls obtain, and code 12 shows a dialog and reloads that one row.
 */
package com.misavio.bfsy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.mClickCallback;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.callback.mClickListener;
import com.misavio.bfsy.model.FirstRechargeListModel;
import com.misavio.bfsy.ui.ChargeRecordActivity2;
import com.misavio.bfsy.ui.MyGameDetailActivity;
import com.misavio.bfsy.utils.DialogHelper;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.utils.yz.MyYz;
import com.misavio.bfsy.view.PullToRefreshLayout;
import com.misavio.bfsy.view.PullableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodayFragment extends BaseFragment {
	
	/**
	 * One map per visible row, in display order; the adapter, the timers and handMsg2 all index
	 * into it by position, so its order must match the ListView's.
	 */
	private List<Map<String, Object>> groupData = null;
	public MyAdapter adapter;
	private String account = "";
	public String obtainId = null;
	public String obtainPic = null;
	public String obtainName = null;
	/**
	 * Page size sent to the server, also used to map a row position back to its page and offset.
	 */
	public int items = 10;
	/**
	 * Last page requested, counting from 1; onLoad rolls it back when it would pass maxpage.
	 */
	public int page = 0;
	/**
	 * Page count from the last list reply, 0 until one arrives.
	 */
	private int maxpage = 0;
	/**
	 * Written by handler case 120 and read by case 100 when it calls obtain.
	 */
	String _id = "";
	String _pic = "";
	String _name = "";
	private Handler handler;
	private LinearLayout null_layout;
	private TextView null_text;
	private PullToRefreshLayout pl;
	private PullableListView plv;
	/**
	 * Index of the row being claimed, set by case 120 and used by updateAdapter and handMsg2.
	 */
	private int pos_update;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fmt_fc_list);
		initView();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getActivity is null while the fragment is detached, so the tip is written into the
		// activity's view only when attached and shown.
		if(isVisibleToUser && getActivity() != null){
			((TextView)getActivity().findViewById(R.id.tv_tips)).setText("*小贴士：同游戏，不同首冲可以叠加使用！");			
		}	
	}

	private void initView() {
		handler = createHandler();
		groupData = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!T.isFastClick()) {
					// Tapping the empty placeholder reloads from page 1 as a full replace (code
					// 0).
					page = 1;
					refreshList(String.valueOf(page), 0);
				}
			}
		});
		pl = (PullToRefreshLayout) findViewById(R.id.pl);
		plv = (PullableListView) findViewById(R.id.plv);
		
		pl.setOnRefreshListener(new MyPlvListener());
		plv.setOnLoadListener(new MyOnLoadListener());
		adapter = new MyAdapter();
		plv.setAdapter(adapter);		
	}
	
	private void showFmtView() {
		// Shows the placeholder for a null or empty list, e.g. after a reply with no rows.
		if (groupData == null || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("敬请期待!");
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}
	
	public class MyAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call, so it is valid only within that call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return groupData.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<String, Object> getItem(int pos) {
			return ((Map<String, Object>) groupData.get(pos));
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
				view = View.inflate(getActivity(),
						R.layout.fmt_firstcharge_list_a_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_new_rmb = (TextView) view
						.findViewById(R.id.tv_new_rmb);
				holder.tv_old_rmb = (TextView) view
						.findViewById(R.id.tv_old_rmb);
				holder.tv_remain = (TextView) view.findViewById(R.id.tv_remain);
				holder.btn_get = (Button) view.findViewById(R.id.btn_get);
				holder.ll_detail = (LinearLayout) view
						.findViewById(R.id.ll_detail);
				holder.ll_count = (LinearLayout) view
						.findViewById(R.id.ll_count);
				holder.ll_fc_bg = (LinearLayout) view
						.findViewById(R.id.ll_fc_bg);
				holder.tv_expect = (TextView) view.findViewById(R.id.tv_expect);
				holder.tv_needvip = (TextView) view
						.findViewById(R.id.tv_needvip);
				view.setTag(holder);
			}
			// The Integer casts need handMsg to have stored boxed ints; a missing key fails when
			// unboxed.
			final int old_rmb = (Integer) (getItem(pos).get("tv_old_rmb"));
			final int bf_level_id = (Integer) (getItem(pos).get("bf_level_id"));
			final int renum = (Integer) (getItem(pos).get("renum"));
			// String.valueOf turns a null expiry into the text "null", which is tested below.
			final String expires_at = String
					.valueOf((getItem(pos).get("expires_at")));
			final String tv_old_rmb = String.valueOf(getItem(pos).get(
					"tv_old_rmb"));
			final String s = String.valueOf(getItem(pos).get("btn_get"));
			final String id = String.valueOf(getItem(pos).get("id"));
			final String get_iv = String.valueOf(getItem(pos).get("iv"));
			final String get_title = String.valueOf(getItem(pos)
					.get("tv_title"));
			holder.ll_count.setVisibility(View.VISIBLE);
			ViewHelper.setViewValue(holder.iv, get_iv, getActivity());
			ViewHelper.setViewValue(holder.tv_title, get_title);
			ViewHelper.setViewValue(holder.tv_new_rmb, tv_old_rmb);
			holder.tv_remain.setText(String.valueOf(renum));
			if (bf_level_id == 0) {
				holder.tv_needvip.setVisibility(View.GONE);
			} else {
				holder.tv_needvip.setVisibility(View.VISIBLE);
				holder.tv_needvip.setText("Vip" + bf_level_id + "及以上专享");
			}
			// A cost of 6 or less gets the red background; 7 and up get purple.
			if (old_rmb <= 6) {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_red);
			} else {
				holder.ll_fc_bg.setBackgroundResource(R.drawable.fc_bg_purple);
			}
			// With none remaining, the row shows the reissue countdown from lefttime, which
			// MyCount refreshes each second; the initial 0 shows the placeholder instead.
			if (renum == 0) {
				long lefttime = (Long) getItem(pos).get("lefttime");
				String ss;
				if (lefttime > 0) {
					ss = T.millisecondToTime2(lefttime, "HH时mm分ss秒");
				} else {
					ss = "敬请期待";
				}
				ViewHelper.setViewValue(holder.tv_old_rmb, "补发倒计时:" + ss);
			} else {
				if (expires_at.equalsIgnoreCase("null")) {
					ViewHelper.setViewValue(holder.tv_old_rmb, "有效期:永久有效");
				} else {
					ViewHelper.setViewValue(holder.tv_old_rmb, "有效期至："
							+ expires_at.trim().toString());
				}
			}

			// "btn_get" holds the reply's is_click; only "1" makes the button claimable, and any
			// other value shows it as already claimed.
			if (s.equals("1")) {
				if (renum == 0) {
					holder.tv_remain.setText("0");
					holder.btn_get.setText("领完");
					holder.btn_get.setEnabled(false);
					holder.btn_get.setTextColor(Color.WHITE);
				} else {
					holder.btn_get.setText("领取");
					holder.btn_get.setEnabled(true);
					holder.btn_get
							.setTextColor(getResources().getColor(R.color.item04_yellow));
					// Keys "1" to "4" match the keys handler case 120 reads; "4" is the list
					// position later used to reload just this row.
					Map<String, Object> map = New.map();
					map.put("1", id);
					map.put("2", get_iv);
					map.put("3", get_title);
					map.put("4", pos);
					map.put("yzType", 0);
					// The handler is passed along so that codes such as 100, 101, 102 and 120
					// handled below can come back to this fragment.
					new MyYz(getActivity(), holder.btn_get, handler, map);
				}
			} else {
				holder.btn_get.setText("已领");
				holder.btn_get.setTextColor(Color.WHITE);
				holder.btn_get.setEnabled(false);
			}

			// The callback casts its object to String and sends it as the gameid extra.
			holder.ll_detail
					.setOnClickListener(new mClickListener(String.valueOf(getItem(
							pos).get("client_id")), new mClickCallback() {
						@Override
						public void mOnClick(View v, Object o) {
							Intent i = new Intent();
							i.setClass(getActivity(),MyGameDetailActivity.class);
							i.putExtra("item", "1");
							i.putExtra("gameid", (String) o);
							startActivity(i);
						}
					}));
			return view;
		}
	}

	/**
	 * Caches a row's child views in its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv_title, tv_new_rmb, tv_old_rmb, tv_needvip, tv_remain,
				tv_send, tv_expect;
		Button btn_get;
		LinearLayout ll_detail, ll_count, ll_fc_bg;
	}

	public class MyOnLoadListener implements PullableListView.OnLoadListener {
		@Override
		public void onLoad(PullableListView pullableListView) {
			// An empty list restarts at page 1; otherwise the next page is tried, and if it would
			// pass maxpage, message 50 drops the footer and page is restored. Example: maxpage 3
			// and page 3 give 4, which is at least 4, so page goes back to 3.
			if (groupData.isEmpty()) {
				page = 1;
				refreshList(String.valueOf(page), 0);
			} else {
				page = page + 1;
				if (maxpage == 0 && page == 1) {
					refreshList(String.valueOf(page), 0);
				} else if (page >= maxpage + 1) {
					handler.sendEmptyMessage(50);
					page = page - 1;
				} else {
					refreshList(String.valueOf(page), 11);
				}
			}
		}
	}

	private class MyPlvListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down always replaces the whole list with page 1.
			page = 1;
			refreshList(String.valueOf(page), 0);
		}
	}

	/**
	 * Countdown bound to a fixed row index; handMsg cancels every timer before clearing, so stale
	 * indices do not tick into new rows.
	 */
	private class MyCount extends CountDownTimer {

		private int thispos;

		public MyCount(long millisInFuture, long countDownInterval, int pos) {
			super(millisInFuture, countDownInterval);
			thispos = pos;
			L.i("thispos:" + thispos);
		}

		@Override
		public void onFinish() {
			System.out.println("完毕刷新!");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The bounds check skips ticks for a position that no longer exists in the list.
			if (thispos < groupData.size()) {
				groupData.get(thispos).remove("lefttime");
				groupData.get(thispos).put("lefttime", millisUntilFinished);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void updateAdapter() {
		// Fetches the page holding the claimed row, e.g. pos_update 23 with items 10 asks for page
		// 3, and case 13 then takes offset 23 % 10 = 3 from it.
		refreshList(String.valueOf(pos_update/items + 1), 13);
	}
	
	private Handler createHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the one
		// running initView.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					handMsg(msg, false);
					break;
				case 11:
					handMsg(msg, true);
					break;
				case 12:
					// After a successful claim, shows the dialog with the stored picture and name,
					// then reloads only the claimed row.
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", "恭喜，成功领取游戏首充");
					map.put("pic", obtainPic);
					map.put("name", obtainName);
					map.put("content", "必须在百返中下载该游戏才能使用首充");
					map.put("btntext", "立即使用");
					new DialogHelper(getActivity(), map,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									T.setOnc("0",getActivity(),ChargeRecordActivity2.class);
									DialogHelper.getDialog().dismiss();
								}
							});
					updateAdapter();
					break;
				case 13:
					handMsg2(msg, pos_update%items);
					break;
				case 50:
					plv.removefoot();
					break;
				case 100:
					System.out.println("验证成功!");
					// An empty stored token forces logout and login; otherwise the row saved by
					// case 120 is claimed.
					if (SharedPreferencesHelper.getString("token", "").equalsIgnoreCase(
							"")) {
						T.toLogout();
						T.toast(getActivity(), "请登录!");
						T.toLogin(getActivity());
					} else {
						obtain(_id, _pic, _name);
					}
					
					break;
				case 101:
					T.toast(getActivity(), "图片消失在二次元!");
					break;
				case 102:
					T.toast(getActivity(), "验证失败!");
					break;
				case 120:
					@SuppressWarnings("unchecked")
					Map<String, Object> msgData = (Map<String, Object>) msg.obj;
					_id = (String) msgData.get("1");
					_pic = (String) msgData.get("2");
					_name = (String) msgData.get("3");
					// The position was stored as an Integer, so it is read back through its string
					// form.
					pos_update = Integer.parseInt(String.valueOf(msgData
							.get("4")));
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}
	
	public void handMsg(Message msg,boolean isLoadMore) {
		String json = (String) msg.obj;
		FirstRechargeListModel gModels = New.parseInfo(json,
				FirstRechargeListModel.class);
		FirstRechargeListModel.Data gModel = gModels.data;
		// maxpage is the ceiling of count / items, e.g. 25 rows of 10 give 2 + 1 = 3 pages; items
		// of 0 would throw.
		if (gModel.pagination.count % gModel.pagination.items == 0) {
			maxpage = gModel.pagination.count / gModel.pagination.items;
		} else {
			maxpage = gModel.pagination.count / gModel.pagination.items + 1;
		}
		// Only a full replace cancels timers and clears rows; appending keeps existing rows.
		if(!isLoadMore){
			closeAllTask();
			groupData.clear();
			pl.refreshFinish(0);
		}
		for (FirstRechargeListModel.Data.Datas data : gModel.data) {
			Map<String, Object> map = New.map();
			map.put("id", data.id);
			map.put("client_id", data.client_id);
			map.put("tv_title", data.title);
			map.put("iv", data.titlepic);
			map.put("tv_new_rmb", data.price);
			map.put("tv_old_rmb", data.cost);
			map.put("expires_at", data.expires_at);
			map.put("renum", data.renum);
			map.put("totalnum", data.totalnum);
			map.put("bf_level_id", data.bf_level_id);
			map.put("btn_get", data.is_click);
			map.put("reissue_time", data.reissue_time);
			// A null timer and 0 ms let retaskpool start a fresh countdown and the row show the
			// placeholder until the first tick.
			map.put("taskpool", null);
			map.put("lefttime", 0L);
			groupData.add(map);
		}
		adapter.notifyDataSetChanged();
		plv.finishLoading();
		showFmtView();
		// With a single page there is nothing more to load, so the footer is removed at once.
		if (maxpage == 1) {
			plv.removefoot();
		}
		// Restarts timers for every row, including earlier pages when appending; retaskpool
		// cancels any timer already stored.
		addTaskPool();
	}
	
	/**
	 * Replaces row pos_update with entry i of the refetched page, so that page must have at least
	 * i + 1 entries.
	 */
	public void handMsg2(Message msg , int i) {
		String json = (String) msg.obj;
		FirstRechargeListModel gModels = New.parseInfo(json,
				FirstRechargeListModel.class);
		FirstRechargeListModel.Data gModel = gModels.data;
		List<FirstRechargeListModel.Data.Datas> data = gModel.data;
		Map<String, Object> map = New.map();
		map.put("id", data.get(i).id);
		map.put("client_id", data.get(i).client_id);
		map.put("tv_title", data.get(i).title);
		map.put("iv", data.get(i).titlepic);
		map.put("tv_new_rmb", data.get(i).price);
		map.put("tv_old_rmb", data.get(i).cost);
		map.put("expires_at", data.get(i).expires_at);
		map.put("created_at", data.get(i).created_at);
		map.put("renum", data.get(i).renum);
		map.put("totalnum", data.get(i).totalnum);
		map.put("btn_get", data.get(i).is_click);
		map.put("bf_level_id", data.get(i).bf_level_id);
		map.put("reissue_time", data.get(i).reissue_time);
		map.put("taskpool", null);
		map.put("lefttime", 0L);
		groupData.remove(pos_update);
		groupData.add(pos_update, map);
		L.e("更新第pos"+pos_update+"条");
		adapter.notifyDataSetChanged();
		// The new map has no timer, so retaskpool starts a fresh one for this row.
		updateTaskPool(pos_update);
	}
	
	private void closeAllTask() {
		for (int i = 0; i < groupData.size(); i++) {
			Object object = groupData.get(i).get("taskpool");
			if (object != null) {
				MyCount mc = (MyCount) object;
				mc.cancel();
			}
		}
	}
	private void updateTaskPool(int i) {
		retaskpool(i);
	}
	
	private void addTaskPool() {
		for (int i = 0; i < groupData.size(); i++) {
			retaskpool(i);
		}
	}
	
	private void retaskpool(int i) {
		// The cast needs reissue_time stored as a boxed long; 0 means there is no countdown for
		// the row.
		long testTime = (Long) groupData.get(i).get("reissue_time");
		// Remaining time until reissue, e.g. a reissue 90,000 ms from now gives a 90-second timer
		// ticking every 1000 ms.
		long lTime = testTime - System.currentTimeMillis();
		if (testTime != 0) {
			if (groupData.get(i).get("taskpool") == null) {
				MyCount time = new MyCount(lTime, 1000, i);
				groupData.get(i).remove("taskpool");
				groupData.get(i).put("taskpool", time);
				time.start();
			} else {
				MyCount mc = (MyCount) groupData.get(i).get("taskpool");
				mc.cancel();
				MyCount mc1 = new MyCount(lTime, 1000, i);
				groupData.get(i).remove("taskpool");
				groupData.get(i).put("taskpool", mc1);
				mc1.start();
			}
		}
	}
	
	/**
	 * msgwhat picks the handler branch for the reply (0, 11 or 13); the account is added only when
	 * a username is stored.
	 */
	public void refreshList(String page,int msgwhat){
		account = SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.service.example/v1/first_charge/lists")
				.addParams("timestamp", String.valueOf(System.currentTimeMillis()))
				.addParams("items", String.valueOf(items)).addParams("page", page);
		if (!account.equals("")) {
			params.addParams("account", account);
		}
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
	}
	
	public void obtain(String id,String pic,String name) {
		// Kept so that handler case 12 can show the claimed picture and name in its dialog.
		obtainId = id;
		obtainPic = pic;
		obtainName =name;
		String account = SharedPreferencesHelper.getString("username", "");
		// Without a stored username the user is sent to log in and no request is made; otherwise a
		// POST is sent whose reply arrives as code 12.
		if (account.equals("")) {
			T.toLogin(getActivity());
		} else {
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("http://api.service.example/v1/first_charge/obtain")
					.addParams("account", account).addParams("id", id);
			L.e("id="+id);
			L.e("name="+name);
			HttpUtil
					.myRequest(params, HttpRequestBuilder.HttpMethod.POST, handler, 12);
		}
	}
}
