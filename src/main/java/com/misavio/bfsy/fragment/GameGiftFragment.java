/*
 * Lists the gift packs for one game, fetched as the view is created using the intent's "gameid"
 * extra, and opens GameGiftDetailActivity for a tapped pack. The handler passes a successful reply
 * to handMsg, which rebuilds groupData and refreshes the inner adapter. Both the success and error
 * paths call showFmtView to show or hide the empty placeholder. Each row is a map with string
 * keys: handMsg writes them, getView reads them, and the item click copies them as strings into a
 * Bundle. A key renamed in one place must be renamed in all three.
 */
package com.misavio.bfsy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.GameGiftListModel;
import com.misavio.bfsy.ui.GameGiftDetailActivity;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

public class GameGiftFragment extends BaseFragment {

	private ListView lv;
	/**
	 * Shared by the adapter and the item click; it is created in initView before the adapter is
	 * set, so getCount never sees null.
	 */
	private List<Map<String, Object>> groupData = null;
	public String obtainPic = null;
	public String obtainName = null;
	public MyAdapter adapter;
	private String account = "";
	private LinearLayout null_layout;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.item_lv);
		// initView must run before requestData, because the reply writes into groupData and
		// notifies the adapter.
		initView();
		requestData();
	}

	private void initView() {
		groupData = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// 礼包详情
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				Intent i = new Intent();
				i.setClass(getActivity(), GameGiftDetailActivity.class);
				Bundle b = new Bundle();
				// String.valueOf turns a missing key into the text "null" instead of throwing, so
				// the detail screen always gets every field.
				b.putString("titlepic", String.valueOf(groupData.get(pos).get("titlepic")));
				b.putString("title", String.valueOf(groupData.get(pos).get("title")));
				b.putString("id", String.valueOf(groupData.get(pos).get("id")));
				b.putString("renum", String.valueOf(groupData.get(pos).get("renum")));
				b.putString("howuse", String.valueOf(groupData.get(pos).get("howuse")));
				b.putString("cardtext", String.valueOf(groupData.get(pos).get("cardtext")));
				b.putString("endtime", String.valueOf(groupData.get(pos).get("endtime")));
				b.putString("is_draw", String.valueOf(groupData.get(pos).get("is_draw")));
				b.putString("bf_level_id", String.valueOf(groupData.get(pos).get("bf_level_id")));
				i.putExtra("b", b);
				startActivity(i);
			}
		});

	}

	/**
	 * Sets the activity title only when this page becomes the visible one.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			getActivity().setTitle("礼包详情");
		}
	}

	// 请求
	public void requestData() {
		account = SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder().url("http://api.example/v1/card/info").addParams("id", getActivity().getIntent().getStringExtra("gameid"));
		if (!account.equals("")) {
			params.addParams("account", account);
		}
		// The reply comes back on the handler below with what 0 for data or 404 for an error.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, 0, 999);
	}


	private void showFmtView() {
		// An empty list shows the placeholder, and tapping it repeats the request as a retry.
		if (groupData == null || groupData.isEmpty()) {
			null_layout.setVisibility(View.VISIBLE);
			TextView null_tv = (TextView) findViewById(R.id.null_text);
			null_tv.setText("暂无礼包，敬请期待！");
			null_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestData();
				}
			});
		} else {
			null_layout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				handMsg(msg, false);
				break;

			// On error the placeholder check runs against the current list, and the error
			// description is only logged, not shown.
			case 404:
				showFmtView();
				String json_e = (String) msg.obj;
				ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
				L.e(eModel.error_description);
				break;
			}

		}

	};

	/**
	 * With isLoadMore false the list is cleared first, and the handler always passes false, so
	 * each reply replaces the rows; a reply with two gifts leaves exactly two maps.
	 */
	public void handMsg(Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		GameGiftListModel gModel = New.parseInfo(json, GameGiftListModel.class);
		if (!isLoadMore) {
			groupData.clear();
		}
		for (GameGiftListModel.Data.Gift_Data data : gModel.data.data) {
			Map<String, Object> map = New.map();
			map.put("id", data.id);
			map.put("titlepic", data.titlepic);
			map.put("title", data.title);
			map.put("renum", data.renum);
			map.put("howuse", data.howuse);
			map.put("cardtext", data.cardtext);
			map.put("endtime", data.endtime);
			map.put("is_draw", data.is_draw);
			map.put("bf_level_id", data.bf_level_id);
			groupData.add(map);
		}
		showFmtView();
		// Notifying after showFmtView makes the list redraw from the rebuilt groupData.
		adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by all calls and reassigned at the start of each getView, so
		 * it only points at the row currently being bound.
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
			// A recycled row already has its holder in its tag, so the view lookups are skipped.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getActivity(), R.layout.item_lv_gamedetail_gift2, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.iv);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_renum = (TextView) view.findViewById(R.id.tv_renum);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
				holder.btn_gift_detail = (Button) view.findViewById(R.id.btn_gift_detail);
				holder.tv_needvip = (TextView) view.findViewById(R.id.tv_needvip);
				view.setTag(holder);
			}
			String bf_level_id = String.valueOf(groupData.get(pos).get("bf_level_id"));

			ViewHelper.setViewValue(holder.iv, String.valueOf(groupData.get(pos).get("titlepic")), getActivity());
			holder.tv_title.setText(String.valueOf(groupData.get(pos).get("title")));
			holder.tv_renum.setText("剩余:" + groupData.get(pos).get("renum"));
			holder.tv_content.setText("内容:" + groupData.get(pos).get("cardtext"));
			// A level of "0" hides the VIP label; any other value, for example "3", shows
			// "Vip3及以上专享".
			if (bf_level_id.equalsIgnoreCase("0")) {
				holder.tv_needvip.setVisibility(View.GONE);
			} else {
				holder.tv_needvip.setVisibility(View.VISIBLE);
				holder.tv_needvip.setText("Vip" + bf_level_id + "及以上专享");
			}
			// 是否已领取
			if (String.valueOf(groupData.get(pos).get("is_draw")).equals("1")) {

				// Only "1" disables the button as already claimed; "0", any other value or a
				// missing key (which reads as "null") leaves it enabled with the free label.
				holder.btn_gift_detail.setText("已领");
				holder.btn_gift_detail.setEnabled(false);
			} else if (String.valueOf(groupData.get(pos).get("is_draw")).equals("0")) {
				holder.btn_gift_detail.setText("免费");
				holder.btn_gift_detail.setEnabled(true);
			} else {
				holder.btn_gift_detail.setText("免费");
				holder.btn_gift_detail.setEnabled(true);
			}
			return view;
		}
	}

	/**
	 * Caches one row's child views in the row's tag so getView skips findViewById on reuse.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv_title;
		TextView tv_renum;
		TextView tv_content;
		Button btn_gift_detail;
		TextView tv_needvip;
	}
}
