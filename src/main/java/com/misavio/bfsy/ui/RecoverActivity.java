/*
 * Lets the user sell a secondary game account. The game name, game id and recycle ratio arrive as
 * extras, and the ratio is shown as a percentage. Tapping the select view fetches the user's
 * accounts for that game into bean and lists them in a dialog. Picking one fills price, small_id
 * and money and displays them; the recycle button then sends those fields with the ratio to the
 * create endpoint. The dialog and its MyAdapter are built once and read bean directly, so each
 * fetch needs only a data-set refresh.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.RecycleSmallRoleBean;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写 金额页
 */
public class RecoverActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private RecycleSmallRoleBean bean;
	private ImageView iv_back;
	private TextView tv_right, tv_title,tv_name, tv_select, tv_money, tv_point, tv_income, tv_info, tv_btn;
	private ListView lv;
	private Dialog d;
	private RelativeLayout rl_close;
	private MyAdapter adapter;
	/**
	 * point is the ratio as a decimal string such as "0.5", and it is parsed again wherever it is
	 * used.
	 */
	private String gamename, gameid, point;//游戏名，游戏id， 回收比例
	/**
	 * small_id, price and money stay 0 until a row is picked in onItemClick, and requestRecycle
	 * sends whatever they hold.
	 */
	private int small_id;
	/**
	 * Income computed in onItemClick from the row's accumulated recharge and the ratio.
	 */
	private int money;//待回收人民币
	/**
	 * The picked row's accumulated recharge, shown with a 元 suffix and sent as the money
	 * parameter.
	 */
	private int price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recover_one);
		StatusBarCompat.compat(this);
		gamename = getIntent().getStringExtra("gamename");
		gameid = getIntent().getStringExtra("gameid");
		point = getIntent().getStringExtra("point");
		initView();
	}
	/**
	 * Fetches the accounts for client_id = gameid and replaces bean with the parsed result. The
	 * dialog opens only when the list is non-empty.
	 */
	private void requestData() {
		new WKHttp().get("http://app.example/api/accountsales/get_user_account_info").addParams("client_id",
				gameid).ok(new ZWKCallback() {
			@Override
			public void onSuccess(String value, int apiid, String msg) {
				Log.e("json", "json:" + value);
				bean = New.parse(value,RecycleSmallRoleBean.class );	
				if(bean!=null && bean.getData()!=null && bean.getData().size()>0){
					showSelectDialog();
				}else{
					 com.misavio.bfsy.utils.T.toast("该账号该游戏下没有小号可出售");
				}
			}

			@Override
			public void onFail(String code,String msg) {
				// Clearing bean makes the adapter report zero rows and makes onItemClick do
				// nothing.
				bean =null;
				if(TextUtils.isEmpty(code)){
					com.misavio.bfsy.utils.T.toast("查询小号出错，请联系客服或稍后再试");
				}else{
					// A code starting with the no-data prefix gets the same message as an empty
					// list; any other code is shown to the user as is.
					if(code.startsWith("无数据")){
						com.misavio.bfsy.utils.T.toast("该账号该游戏下没有小号可出售");
					}else{
						com.misavio.bfsy.utils.T.toast("查询小号出错:"+code);
					}	
				}
			}
		});
	}
	private void initView() {
		iv_back= (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_right= (TextView) findViewById(R.id.tv_right);
		tv_title.setText("小号回收");
		// 游戏名
		tv_name = (TextView) findViewById(R.id.tv_name);
		// 选择小号
		tv_select = (TextView) findViewById(R.id.tv_select);
		// 出售价格
		tv_money = (TextView) findViewById(R.id.tv_money);
		// 回收比例
		tv_point = (TextView) findViewById(R.id.tv_point);
		// 收益
		tv_income = (TextView) findViewById(R.id.tv_income);
		// 回收必看信息
		tv_info = (TextView) findViewById(R.id.tv_info);
		// 回收
		tv_btn = (TextView) findViewById(R.id.tv_btn);
		tv_right.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		tv_btn.setOnClickListener(this);
		tv_name.setText(gamename);
		// 回收比例
		if(point!=null && point.length()>0){
			try {
			float dd = Float.parseFloat(point);
			// The cast truncates: "0.5" gives 50% and "0.755" gives 75%. A string that fails to
			// parse leaves tv_point with its layout text.
			int percent = (int)(dd*100);
			tv_point.setText(percent+"%");	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			tv_point.setText("");
		}
		// The dialog is built here, before any fetch, so showSelectDialog can rely on d and
		// adapter existing.
		initSelectDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_right:
			// The list screen opens only when T.checkLogin(this) returns true.
			if (com.misavio.bfsy.utils.T.checkLogin(this)) {
				startActivity(new Intent(this, RecoverListActivity.class));
			}
			break;
		case R.id.tv_select:
			requestData();
			break;
		case R.id.tv_btn:
			requestRecycle();
			break;
		default:
			break;
		}
	}
	private void requestRecycle() {
		// The ratio defaults to 0 when the extra is missing or does not parse.
		float dd = 0;
		if(point!=null && point.length()>0){
			try {
				dd = Float.parseFloat(point);	
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// The money parameter carries the accumulated recharge (price), and recycle_price carries
		// the computed income (money), alongside the parsed ratio.
		new WKHttp().get("http://app.example/api/recycle/create")
				.addParams("platform", "android")
				.addParams("access_token", com.misavio.bfsy.utils.T.getToken(""))
			    .addParams("client_id", gameid)
			    .addParams("small_id", small_id)
			    .addParams("money",  price)
			    .addParams("recycle_price",  money)
			    .addParams("proportion",  dd)
				.ok(new ZWKCallback() {			
			@Override
			public void onSuccess(String value, int apiid, String msg) {
				try {
					JSONObject object = new JSONObject(value);
					// Success means the body's status field is "1". Otherwise a non-empty error
					// field is shown, or a generic failure toast if there is none.
					if(object.optString("status","0").equals("1")){
						com.misavio.bfsy.utils.T.toast("回收成功");
					}else{
						if(object!=null){
							String  err= object.optString("error", "");
							if(err==null || err.equals("")){
								com.misavio.bfsy.utils.T.toast("回收失败");
							}else{
								com.misavio.bfsy.utils.T.toast(err);
							}
						}else{
							com.misavio.bfsy.utils.T.toast("回收失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String code,String msg) {	
				
			}
		});
	}
	private void initSelectDialog() {
		// The guard makes repeated calls reuse the existing dialog and adapter.
		if (d == null) {
			d = new Dialog(this, R.style.Mydialog);
			d.setContentView(R.layout.dialog_select_user);
			rl_close = (RelativeLayout) d.findViewById(R.id.rl_close);
			rl_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			lv = (ListView) d.findViewById(R.id.lv);
			adapter = new MyAdapter();
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}	
	}
	private void showSelectDialog() {
		if (d != null) {
			if (!d.isShowing()) {
				d.show();
			}
			// bean is replaced on every fetch, so the list is refreshed even when the dialog was
			// already showing.
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes bean's data directly, matching MyAdapter's row order.
		if(bean!=null && bean.getData()!=null && bean.getData().size()>0){
			d.dismiss();
               price = 	bean.getData().get(position).getLeiji_money() ;
               small_id = 	bean.getData().get(position).getSmall_id() ;   
              int M = 	bean.getData().get(position).getLeiji_money();
              if(M>0){
						 try {
							 // Example: a recharge of 100 with point "0.5" gives (int)(100 × 0.5)
							 // = 50, then × 10 = 500 shown as income. If point fails to parse,
							 // none of the three texts change, although price and small_id are
							 // already set.
							 money = (int)(M*Float.parseFloat(point))*10; 
							 tv_select.setText(	bean.getData().get(position).getUsername());
							 tv_money.setText(price + "元");
							 tv_income.setText(String.valueOf(money));
						 } catch (Exception e) {
							e.printStackTrace();
						 }
             }else{
            	 // Rows with no accumulated recharge show 0 income without parsing the ratio.
            	 tv_select.setText(	bean.getData().get(position).getUsername());
            	 tv_money.setText(price + "元");
            	 tv_income.setText("0");
             }
		}
	}
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter reports zero rows while bean or its data is absent, so getView is asked
			// only for rows that exist.
			if(bean!=null && bean.getData()!=null && bean.getData().size()>0){
				return  bean.getData().size();
			}else{
				return 0;
			}
			
		}

		@Override
		public Object getItem(int i) {
			if(bean!=null && bean.getData()!=null && bean.getData().size()>0){
				return  bean.getData().get(i);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View v, ViewGroup viewGroup) {
			ViewHolder holder;
			// Row views are recycled: a new one is inflated and tagged with its holder only when v
			// is null.
			if (v == null) {
				holder = new ViewHolder();
				v = View.inflate(RecoverActivity.this, R.layout.recover_lv_item, null);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				holder.tv_money = (TextView) v.findViewById(R.id.tv_money);
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
             holder.tv_name.setText( bean.getData().get(i).getUsername());
			 holder.tv_money.setText("累计充值" + bean.getData().get(i).getLeiji_money() + "元");
			return v;
		}

		class ViewHolder {
			private TextView tv_name, tv_money;
		}
	}
}
