/*
 * Shows a spenders ranking: the first three entries fill a header block with avatar, name and
 * total, and the rest fill a ListView through QuickAdapter. refreshList requests page 1 with 20
 * items and hands HttpUtil the handler built in createHandler. Its what-0 branch calls handMsg,
 * which rebuilds groupData0 (top three), groupData1 (the rest) and groupData (all). handMsg then
 * calls refreshView, which fills the header and notifies the adapter, and showFmtView, which
 * toggles the empty-state layout. Tapping the empty layout resends the request.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.RankModel;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.ViewHelper;

import java.util.List;
import java.util.Map;

public class RankActivity extends BaseActivity {

	private RankActivity instance;
	private ImageView iv1, iv2, iv3;
	private TextView tv_name1, tv_name2, tv_name3;
	private TextView tv_cost1, tv_cost2, tv_cost3;
	private LinearLayout ll_rank0;
	private LinearLayout null_layout;
	private TextView null_text;
	private ScrollView scv;
	private ListView mlv;

	private Handler handler;
	public QuickAdapter adapter;
	/**
	 * Each row map lands in groupData and in exactly one of groupData0 or groupData1. The lists
	 * are cleared in place because QuickAdapter was given groupData1 itself.
	 */
	private List<Map<String, Object>> groupData = null;
	private List<Map<String, Object>> groupData0 = null;
	private List<Map<String, Object>> groupData1 = null;

	private String account = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank);
		setTitle("土豪榜");
		setLeft(R.drawable.back);
		instance = this;
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		handler = createHandler();
		groupData0 = New.list();
		groupData1 = New.list();
		groupData = New.list();
		null_layout = (LinearLayout) findViewById(R.id.null_layout);
		null_text = (TextView) findViewById(R.id.null_text);
		ll_rank0 = (LinearLayout) findViewById(R.id.ll_rank0);
		scv = (ScrollView) findViewById(R.id.scv);
		mlv = (ListView) findViewById(R.id.mlv);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		tv_name1 = (TextView) findViewById(R.id.tv_name1);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_name3 = (TextView) findViewById(R.id.tv_name3);
		tv_cost1 = (TextView) findViewById(R.id.tv_cost1);
		tv_cost2 = (TextView) findViewById(R.id.tv_cost2);
		tv_cost3 = (TextView) findViewById(R.id.tv_cost3);
		null_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// T.isFastClick filters repeated taps so one tap sends one retry.
				if (!T.isFastClick()) {
					refreshList(0);
				}
			}
		});
		// Keys bind each row's "pos", "tv_name", "tv_cost" and "iv" to the matching ids in
		// item_plv_rank. Only groupData1 is bound, so the list starts at rank 4.
		adapter = new QuickAdapter(instance, groupData1, R.layout.item_plv_rank, new String[] {
				"pos", "tv_name", "tv_cost", "iv"
		}, new int[] {
				R.id.tv_num, R.id.tv_name, R.id.tv_cost, R.id.iv
		}, true);
		mlv.setAdapter(adapter);
		refreshList(0);
		// Taking focus from the embedded list and scrolling to the top keeps the ScrollView
		// showing the header first.
		mlv.setFocusable(false);
		scv.smoothScrollTo(0, 0);
	}

	private Handler createHandler() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// isLoadMore is passed as false; handMsg rebuilds from scratch either way.
					handMsg(msg, false);
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	public void handMsg(Message msg, boolean isLoadMore) {
		String json = (String) msg.obj;
		RankModel gModel = New.parseInfo(json, RankModel.class);
		// Clearing first makes each reply replace the whole ranking rather than append to it.
		groupData0.clear();
		groupData1.clear();
		groupData.clear();
		List<RankModel.Data> data = gModel.data;
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = New.map();
			String nickname = data.get(i).nickname;
			String mobile = data.get(i).mobile;
			String n = null;
			// The display name falls back from nickname, to the mobile number passed through
			// T.spitphone, to username; empty text or the literal "null" counts as missing.
			if (nickname != null && !nickname.equals("") && !nickname.equalsIgnoreCase("null")) {
				n = data.get(i).nickname;
			} else if (mobile != null && !mobile.equals("") && !mobile.equalsIgnoreCase("null")) {
				String s = data.get(i).mobile;
				n = T.spitphone(s);
			} else {
				n = data.get(i).username;
			}
			map.put("tv_name", n);
			// "iv" holds either a drawable id (Integer) or an avatar URL String, so anything
			// reading it must accept both.
			if (data.get(i).avatar == null || data.get(i).avatar.equalsIgnoreCase("")) {
				map.put("iv", R.drawable.default_head);
			} else {
				map.put("iv", String.valueOf(data.get(i).avatar));
			}
			// Example: with five entries, i 0–2 go to the header with a cost like "120元". i 3 and
			// 4 get pos "4" and "5" and a cost prefixed "充值：".
			if (i < 3) {
				map.put("tv_cost", String.valueOf(data.get(i).accumulation) + "元");
				groupData0.add(map);
			} else if (i >= 3) {
				map.put("pos", String.valueOf(i + 1));
				map.put("tv_cost", "充值：" + String.valueOf(data.get(i).accumulation) + "元");
				groupData1.add(map);
			}
			groupData.add(map);
		}
		refreshView();
		showFmtView();
	}

	public void refreshView() {
		// The header is filled only when at least three top entries exist. With one or two it
		// keeps its previous visibility and values.
		if (!groupData0.isEmpty() && groupData0.size() > 2) {
			ll_rank0.setVisibility(View.VISIBLE);
			ViewHelper.NoCacheloadImg(iv1, groupData0.get(0).get("iv"));
			ViewHelper.NoCacheloadImg(iv2, groupData0.get(1).get("iv"));
			ViewHelper.NoCacheloadImg(iv3, groupData0.get(2).get("iv"));
			ViewHelper.setViewValue(tv_name1, groupData0.get(0).get("tv_name"));
			ViewHelper.setViewValue(tv_name2, groupData0.get(1).get("tv_name"));
			ViewHelper.setViewValue(tv_name3, groupData0.get(2).get("tv_name"));
			ViewHelper.setViewValue(tv_cost1, groupData0.get(0).get("tv_cost"));
			ViewHelper.setViewValue(tv_cost2, groupData0.get(1).get("tv_cost"));
			ViewHelper.setViewValue(tv_cost3, groupData0.get(2).get("tv_cost"));
		}
		adapter.notifyDataSetChanged();
	}

	private void showFmtView() {
		// The empty state appears only when the reply had no entries at all.
		if (groupData != null && !groupData.isEmpty()) {
			null_layout.setVisibility(View.GONE);
		} else {
			null_layout.setVisibility(View.VISIBLE);
			null_text.setText("敬请期待!");
		}
	}

	public void refreshList(int msgwhat) {
		account = SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/rank/pay")
				.addParams("items", "20")
				.addParams("page", String.valueOf(1));
		if (!account.equals("")) {
			params.addParams("account", account);
		}
		// Replies arrive with what set to msgwhat, which is always 0 here.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, handler, msgwhat);
	}

	public class MyAdapter extends BaseAdapter {

		ViewHolder holder = null;

		public int getCount() {
			return groupData1.size();
		}

		public Map<String, Object> getItem(int pos) {
			return groupData1.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View contentView, ViewGroup parent) {
			View v = null;
			if (contentView != null) {
				v = contentView;
				holder = (ViewHolder) v.getTag();
			} else {
				v = View.inflate(RankActivity.this, R.layout.item_plv_rank, null);
				holder = new ViewHolder();
				holder.tv_num = (TextView) v.findViewById(R.id.tv_num);
				holder.iv = (ImageView) v.findViewById(R.id.iv);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				holder.tv_cost = (TextView) v.findViewById(R.id.tv_cost);
				v.setTag(holder);
			}
			// Row pos 0 is rank 4 because ranks 1–3 are shown in the header.
			ViewHelper.setViewValue(holder.tv_num, String.valueOf(pos + 4));
			ViewHelper.setViewValue(holder.iv, String.valueOf(getItem(pos).get("iv")));
			ViewHelper.setViewValue(holder.tv_name, String.valueOf(getItem(pos).get("tv_name")));
			ViewHelper.setViewValue(holder.tv_cost, "消费：" + getItem(pos).get("tv_cost") + "元");
			return v;
		}
	}

	/**
	 * Caches a row's four views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_num;
		ImageView iv;
		TextView tv_name;
		TextView tv_cost;
	}
}
