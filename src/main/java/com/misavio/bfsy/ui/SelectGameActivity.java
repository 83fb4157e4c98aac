/*
 * Lets the user pick a game for an account trade, where the "type" extra decides who receives the
 * choice. With "trade_sale" it goes to MainActivity.cFmt.sale, and with "trade_buy" to
 * MainActivity.cFmt.buy, each through setClient_id with a client id and game name. The list comes
 * from a single request in onCreate; an empty result or a failed request shows a toast and closes
 * the screen. initView reads type, so onCreate must read the extra before calling it.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.SelectGameBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

import java.util.List;

public class SelectGameActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private MyAdapter adapter;
	private TextView tv_all;
	private ListView lv;
	/**
	 * Empty until the response arrives, then replaced wholesale; the adapter reads this field on
	 * every call.
	 */
	private List<SelectGameBean.Data> data = New.list();
	private String type;
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_game);
		StatusBarCompat.compat(this);
		type = getIntent().getStringExtra("type");
		setTitle("选择游戏");
		initView();
		requestData();
	}

	private void requestData() {
		new WKHttp().get("http://service.example/accountsales/get_account").ok(new ZWKCallback() {
			@Override
			public void onSuccess(String data, int status, String msg) {
				SelectGameBean gameBean = New.parse(data, SelectGameBean.class);
				// A null parse result is treated like an empty list: toast and close.
				if (gameBean != null && gameBean.getData().size() > 0) {
					SelectGameActivity.this.data = gameBean.getData();
					adapter.notifyDataSetChanged();
				} else {
					T.toast("暂无游戏可选择卖号");
					finish();
				}
			}

			@Override
			public void onFail(String data, String msg) {
				T.toast("请求游戏数据失败，请联系客服或稍后再试");
				finish();
			}
		});
	}

	private void initView() {
		lv = findViewById(R.id.lv);
		tv_all = findViewById(R.id.tv_all);
		// Selling hides the "all" option and buying shows it; any other type leaves the visibility
		// the layout gives it.
		if (type.equals("trade_sale")) {
			tv_all.setVisibility(View.GONE);
		} else if (type.equals("trade_buy")) {
			tv_all.setVisibility(View.VISIBLE);
		}
		tv_all.setOnClickListener(this);
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The list has no header, so the position indexes data directly. For a type other than the
		// two handled, a click does nothing and the screen stays open.
		if (type.equals("trade_sale")) {
			MainActivity.cFmt.sale.setClient_id(data.get(i).getClient_id(),data.get(i).getGamename());
			finish();
		} else if (type.equals("trade_buy")) {
			MainActivity.cFmt.buy.setClient_id(data.get(i).getClient_id(),data.get(i).getGamename());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_all:
				if (type.equals("trade_sale")) {
					// Passes null as the client id and the screen title as the name.
					MainActivity.cFmt.sale.setClient_id(null,"选择游戏");
					finish();
				} else if (type.equals("trade_buy")) {
					MainActivity.cFmt.buy.setClient_id(null,"选择游戏");
					finish();
				}
				break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SelectGameActivity.this, R.layout.item_slt_game, null);
				holder = new ViewHolder();
				holder.tv_name = convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the game name is shown in each row.
			holder.tv_name.setText(data.get(position).getGamename());
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_name;
		}
	}
}
