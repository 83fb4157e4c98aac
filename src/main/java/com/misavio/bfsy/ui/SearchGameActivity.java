/*
 * This is a game search screen. While the user types, each change with non-blank text sends a
 * keyword query, and the replies fill a suggestion ListView. Blank text shows the example area
 * instead, with a grid of up to four games loaded once at start. Search history from FileHelper is
 * rebuilt as clickable tags in a FlowLayout on every onResume and again after clearing. Tapping a
 * suggestion or a grid item stores it in history before opening the game. Enter hides the
 * keyboard, then opens a URL as a web page or opens GameNumActivity with the keyword. Both
 * adapters hold the lists data and list, which are cleared and refilled in place, never
 * reassigned, so notifyDataSetChanged sees the new rows.
 */
package com.misavio.bfsy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.QuickAdapter;
import com.misavio.bfsy.bean.SearchKeywordBean;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.FileHelper;
import com.misavio.bfsy.utils.Jump;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchGameActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Holds this activity and serves as the Context for adapters, created views and Jump calls.
	 */
	private SearchGameActivity instance;
	private EditText etSearch;
	private TextView tv_dismiss;
	private GridView gv;
	private LinearLayout ll_example;
	private LinearLayout ll_hot;

	private ListView lv;
	private FlowLayout mFlowLayout;

	// 清除游戏历史纪录
	private TextView tv_clear;
	private LinearLayout ll_cache;

	// 删除输入框内容
	private ImageView iv_delete_edit;
	/**
	 * Grid rows with keys keyword, name, titlepic, client_id and zk; the grid adapter keeps this
	 * reference.
	 */
	private ArrayList<HashMap<String, String>> data = null;
	/**
	 * Suggestion rows with keys id, name and zk; the list adapter keeps this reference.
	 */
	private List<Map<String, String>> list = null;
	private QuickAdapter listAdapter;
	private QuickAdapter adapter;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_searchgame);

		instance = this;
		StatusBarCompat.compat(instance);
		initView();
		// Read here and used only by search, which passes it on as "search_type".
		type = getIntent().getStringExtra("type");
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFlow();
	}

	private void initView() {
		data = new ArrayList<HashMap<String, String>>();
		list = New.list();
		etSearch = (EditText) findViewById(R.id.etSearch);
		tv_dismiss = (TextView) findViewById(R.id.tv_dismiss);
		gv = (GridView) findViewById(R.id.gv);
		ll_example = (LinearLayout) findViewById(R.id.ll_example);
		ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
		lv = (ListView) findViewById(R.id.lv);
		mFlowLayout = (FlowLayout) findViewById(R.id.mFlowLayout);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		ll_cache = (LinearLayout) findViewById(R.id.ll_cache);

		iv_delete_edit = (ImageView) findViewById(R.id.iv_delete_edit);

		etSearch.addTextChangedListener(watcher);
		etSearch.setOnKeyListener(this);
		tv_dismiss.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		iv_delete_edit.setOnClickListener(this);

		listAdapter = new QuickAdapter(instance, list, R.layout.item_lv_search, new String[]{"name"}, new int[]{R.id.tv});
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 将记录存入历史记录
				FileHelper.putGameHistory(list.get(position).get("id"), list.get(position).get("name"), list.get(position).get("zk"));
				Jump.game(instance, list.get(position).get("id"), list.get(position).get("zk"));
				T.Statistics("02", "click", "editText");
				T.Statistics("06", "enter", "in_seach");
			}
		});

		adapter = new QuickAdapter(instance, data, R.layout.item_gridview_search, new String[]{"titlepic", "name"}, new int[]{R.id.iv, R.id.name});
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 将记录存入历史记录
				FileHelper.putGameHistory(data.get(position).get("client_id"), data.get(position).get("name"), data.get(position).get("zk"));
				// Grid items open the detail activity directly with client_id and zk extras,
				// whereas suggestions and history tags go through Jump.game.
				Intent intent = new Intent(SearchGameActivity.this, NewGameDetailActivity.class);
				intent.putExtra("client_id", data.get(position).get("client_id"));
				intent.putExtra("zk", data.get(position).get("zk"));
				startActivity(intent);
			}
		});

		// The hot section is hidden at startup, and nothing in this class shows it again.
		ll_hot.setVisibility(View.GONE);
	}

	public void refreshFlow() {
		// Clearing first keeps repeated onResume calls from piling up duplicate tags.
		mFlowLayout.removeAllViews();
		JSONArray array = FileHelper.getGameHistory();
		// A null history hides the whole history block, and the FlowLayout stays empty because it
		// was just cleared.
		if (array == null) {
			ll_cache.setVisibility(View.GONE);
			return;
		} else {
			ll_cache.setVisibility(View.VISIBLE);
		}
		// 流式布局空间每个view的设置
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Layout margins are raw pixels, so their on-screen size varies with screen density.
		lp.leftMargin = 15;
		lp.rightMargin = 15;
		lp.topMargin = 5;
		lp.bottomMargin = 5;

		// Any exception while walking the array is swallowed, and tags added before it stay on
		// screen.
		try {
			int length = array.length();

			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				// optString returns an empty string for a missing key, so an incomplete entry
				// still gives a tag instead of throwing.
				final String game_name = object.optString("name");
				final String client_id = object.optString("id");
				final String zk = object.optString("zk");

				TextView tv = new TextView(instance);
				tv.setText(game_name);
				tv.setTextColor(getResColor(R.color.common_text_black));
				// A single lp instance is shared by every tag, so changing it later would affect
				// all of them.
				tv.setLayoutParams(lp);
				tv.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.corner_flowview));

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						T.Statistics("02", "click", "recent");
						T.Statistics("06", "enter", "in_history");
						Jump.game(instance, client_id, zk);

					}
				});
				mFlowLayout.addView(tv, lp);

			}
		} catch (Exception e) {

		}
	}

	private void loadData() {
		new WKHttp().get("http://service.example/api/clients/v2").ok(new WKCallback() {
			@Override
			public void onSuccess(String data, int status, String msg) {
				// The grid data is cleared before parsing, so a failed parse leaves an empty grid
				// rather than stale items.
				SearchGameActivity.this.data.clear();
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONArray array = jsonObject.optJSONArray("data");
					// On an empty array get(0) throws JSONException, which the catch below
					// handles.
					if (array != null && array.get(0) != null) {
						// Always reads indexes 0 to 3. With only 3 entries, getJSONObject(3)
						// throws, the catch keeps the 3 rows already added, and the adapter is
						// still notified, so the grid shows 3 games.
						for (int i = 0; i < 4; i++) {

							JSONObject obj = array.getJSONObject(i);
							HashMap<String, String> cache = new HashMap<String, String>();

							String brief = obj.optString("keyword");
							String name = obj.optString("name");
							String titlepic = obj.optString("titlepic");
							String client_id = obj.optString("client_id");
							// The server field "discount" is stored under "zk", the key the click
							// handlers read.
							String zk = obj.optString("discount");

							cache.put("keyword", brief);
							cache.put("name", name);
							cache.put("titlepic", titlepic);
							cache.put("client_id", client_id);
							cache.put("zk", zk);
							SearchGameActivity.this.data.add(cache);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The delete icon checks the raw text, but the next check strips spaces. So input of
			// only spaces shows the icon and the example area and sends no request.
			String content = String.valueOf(s);
			if (content.equals("")) {
				iv_delete_edit.setVisibility(View.GONE);
			} else {
				iv_delete_edit.setVisibility(View.VISIBLE);
			}
			content = content.replaceAll(" ", "");
			if (content.equals("")) {
				ll_example.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			} else {
				ll_example.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				// One request goes out for each text change with non-blank content, and each
				// response clears and refills list.
				requestList(String.valueOf(content));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void requestList(String keyword) {
		new WKHttp().get("http://service.example/api/clients/v2").addParams("keyword", keyword).ok(new WKCallback() {
			@Override
			public void onSuccess(String data, int status, String msg) {
				SearchKeywordBean skb = New.parse(data, SearchKeywordBean.class);
				// If parsing fails or fields are missing, list keeps the previous suggestions
				// unchanged.
				if (skb == null || skb.getData() == null || skb.getData().getDatainfo() == null)
					return;

				List<SearchKeywordBean.Data.SearchList> list = skb.getData().getDatainfo();
				SearchGameActivity.this.list.clear();
				for (SearchKeywordBean.Data.SearchList s : list) {
					Map<String, String> map = New.map();
					map.put("id", String.valueOf(s.getId()));
					map.put("name", s.getName());
					map.put("zk", s.getDiscount());
					SearchGameActivity.this.list.add(map);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_dismiss: {
				// Returns result code 100 to the calling activity before closing.
				setResult(100);
				finish();
			}
			break;
			// 清空历史记录
			case R.id.tv_clear: {
				FileHelper.clearGameHistory();
				// 刷新页面显示
				refreshFlow();
			}
			break;
			//删除当前输入栏内容
			case R.id.iv_delete_edit:
				// Setting empty text fires the watcher, which hides the icon and the suggestion
				// list and shows the example area.
				etSearch.setText("");
				break;
		}
	}

	private void search() { // 跳转外延
		// The input is trimmed, so whitespace-only input does nothing.
		final String str = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(str))
			return;
		// Input that T.matchesUrl accepts opens in a web page. Anything else becomes a keyword
		// search in GameNumActivity with type 4, started with request code 100.
		if (T.matchesUrl(str)) {
			Jump.web(instance, str, "搜索网页");
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", 4);
			intent.putExtra("name", str);
			intent.putExtra("title", "搜索结果");
			intent.putExtra("search_type", type);
			intent.setClass(instance, GameNumActivity.class);
			startActivityForResult(intent, 100);
		}

	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Checking only ACTION_DOWN makes one Enter press run search once, and returning true
		// consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { // 回车键
			// 隐藏键盘
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			search();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No result from GameNumActivity is handled beyond the superclass call.
		super.onActivityResult(requestCode, resultCode, data);

	}
}
