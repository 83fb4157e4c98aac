/*
 * Shows one group-buy product: it reads group_id, join_quantity and icon from the launching
 * Intent, builds the views and the "more" dialog, then sends two GET requests. The group-list
 * response replaces beanList, which both adapters read (two rows inline, up to ten in the dialog),
 * and starts timer2 so mHandler refreshes both lists about once a second. The detail response
 * fills bean, populates the header and starts timer with task so the product countdown in tv_time
 * is redrawn every second. Clicks forward bean's fields to GroupCommentActivity, a row's join
 * button posts through requestPT, and onDestroy stops both timers and the dialog.
 */
package com.misavio.bfsy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.bean.ConnectUsBean;
import com.misavio.bfsy.bean.GameGroupBean;
import com.misavio.bfsy.bean.GroupDetailBean;
import com.misavio.bfsy.callback.WKBitmapCallback;
import com.misavio.bfsy.callback.WKCallback;
import com.misavio.bfsy.callback.ZWKCallback;
import com.misavio.bfsy.http.WKHttp;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.utils.UmengUtil;
import com.misavio.bfsy.utils.ViewHelper;
import com.misavio.bfsy.view.MyListView;
import com.misavio.bfsy.view.XfermodeRoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements
		OnClickListener {



	private RelativeLayout rl_back;
	private MyAdapter adapter;
	private MyListView lv;
	private TextView tv_kt, tv_kt_info, tv_money, tv_kf,tv_time,tv_group_tag,tv_name,tv_sale_info,tv_detail_info,tv_rule;
	private RelativeLayout rl_buy;
	private RelativeLayout rl_kt_info;
	private RelativeLayout rl_close;
	
	//弹出更多dialog
	private TextView group_tv_foot;
	private MyListView moreListView;
	private RelativeLayout footView ;
	private LayoutInflater inflater;
	private Dialog userDialog;
	private MoreAdapter moreAdapter;
	
	private String group_id,join_quantity,icon;
	private XfermodeRoundImageView iv_img;
	
	private GroupDetailBean bean;
	private RelativeLayout rl_share;
	private LinearLayout group_more_ll;

	private UmengUtil umengUtil;

	/**
	 * Shared by MyAdapter and MoreAdapter; it is assigned in initView before either adapter is
	 * attached, because getCount reads it, and is later replaced by the group-list response.
	 */
	private List<GameGroupBean.DataList> beanList;

	/**
	 * timer runs task (product countdown) and timer2 sends to mHandler (row countdowns); each is
	 * cancelled before being replaced and again in onDestroy.
	 */
	private Timer timer;
	private Timer timer2;
	/**
	 * Built in a field initializer, so it binds to the main thread's Looper and handleMessage runs
	 * there. It ignores the message contents and only notifies both adapters, which makes getView
	 * recompute showDate for every visible row.
	 */
	Handler mHandler =new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			moreAdapter.notifyDataSetChanged();
		};
	};

	// 保存相差的天时分秒数
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	
	/**
	 * Reads bean on every tick, so it is only scheduled from the detail callback after bean has
	 * been set.
	 */
	TimerTask task =new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(() -> setTime(bean.getData().getEnd_at()));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_detail);
		StatusBarCompat.compat(this);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_share.setOnClickListener(this);
		umengUtil = new UmengUtil();
		// join_quantity is only shown in tv_sale_info, and icon is only forwarded to
		// GroupCommentActivity.
		group_id = getIntent().getStringExtra("group_id");
		join_quantity = getIntent().getStringExtra("join_quantity");
		icon = getIntent().getStringExtra("icon");
		
		// initView must run first because both response callbacks write to the views and adapters
		// it creates.
		initView();
		requestData();
		

	}


	private void requestData() {
		Map<String, Object> map = New.map();
		map.put("group_buy_product_id", group_id);
		// The list is requested by group_buy_product_id. The detail request below sends the same
		// group_id under group_buy_order_products_id.
		new WKHttp().get("https://shop-api.example/assemble/get_group_list").addParams("map", map).ok(new ZWKCallback() {
			
			@Override
			public void onSuccess(String json, int code, String info) {
				GameGroupBean groupBean = New.parse(json, GameGroupBean.class);
				// Only a non-empty list replaces beanList. On an empty list or a failure the
				// section is hidden, and beanList keeps its earlier contents.
				if (groupBean!=null &&groupBean.getData()!=null&& groupBean.getData().size()>0) {
					tv_kt_info.setText(groupBean.getData().size()+"组正在拼团，可直接参与");
					beanList=groupBean.getData();
					// The "more" link appears only when more than two groups exist, which matches
					// the two-row cap in MyAdapter.
					if(null != beanList && beanList.size()>2){
						group_more_ll.setVisibility(View.VISIBLE);
					}else {
						group_more_ll.setVisibility(View.GONE);
					}
					// Cancelling the earlier ticker keeps repeated responses from stacking several
					// timers that all post refreshes.
					if (timer2!=null) {
						timer2.cancel();
					}
					timer2 = new Timer();
					timer2.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mHandler.sendEmptyMessage(1);
						}
					}, 1000, 1000);
					// Refreshes at once, so the rows do not wait one second for timer2's first
					// tick.
					adapter.notifyDataSetChanged();
					moreAdapter.notifyDataSetChanged();
					rl_kt_info.setVisibility(View.VISIBLE);
				}else {
					rl_kt_info.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFail(String msg, String code) {
				rl_kt_info.setVisibility(View.GONE);
			}
		});
		
		
		
		Map<String, Object> map1 = New.map();
		map1.put("group_buy_order_products_id", group_id);
		new WKHttp().get("https://shop-api.example/assemble/get_assemble_info").addParams("map", map1).ok(new ZWKCallback() {
			
			@Override
			public void onSuccess(String json, int code, String info) {
				bean = New.parse(json, GroupDetailBean.class);
				// Only a null parse result leaves the screen; the nested getData() is used without
				// its own check.
				if (bean!=null) {
					ViewHelper.setViewValue( GroupDetailActivity.this,iv_img, bean.getData().getImages2());
					tv_group_tag.setText(bean.getData().getQuantity()+"人团");
					tv_name.setText(bean.getData().getTitle());
					tv_sale_info.setText("已团"+join_quantity+"件");
					tv_money.setText("￥"+bean.getData().getMoney()+"元");
					tv_detail_info.setText(Html.fromHtml(bean.getData().getContent()));
					tv_rule.setText(Html.fromHtml(bean.getData().getRule()));
					// task is scheduled with a one-second delay, so the direct setTime call below
					// fills tv_time straight away.
					if (timer!=null) {
						timer.cancel();
					}
					if (task != null) {
						timer =new Timer();
						timer.schedule(task, 1000,1000);
					}
					setTime(bean.getData().getEnd_at());
				} else {
					T.toast("无该拼团数据，请联系客服或稍后再试");
					GroupDetailActivity.this.onBackPressed();
				}
			}
			
			@Override
			public void onFail(String msg, String code) {
				T.toast("数据请求有误，请联系客服或稍后再试");
				GroupDetailActivity.this.onBackPressed();
			}
		});
		
	}


	/**
	 * Runs on the main thread: called from the detail response and, once a second, posted there by
	 * the Timer thread. The remainder is split into days, hours,
	 * minutes and seconds with no zero padding: 90,061,000 ms left gives 1 day, 1 hour, 1 minute,
	 * 1 second, shown as "1天1:1:1".
	 */
	private void setTime(String end) {
		// The pattern is parsed in the device's default time zone, so end must be a local
		// wall-clock time in exactly this form.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin;
		try {
			begin = new Date();
			Date end2 = dfs.parse(end);
			long between = (end2.getTime() - begin.getTime());// 得到两者的毫秒数
			// A zero or negative gap shows the expired text. The timer keeps running, so this text
			// is rewritten on every tick.
			if (between <= 0) {
				tv_time.setText("商品已过期");
			} else {
				// One day is 86,400,000 ms. Each later unit is taken from what remains after the
				// larger units are subtracted.
				days = between / (24 * 60 * 60 * 1000);
				hours = (between - days * (24 * 60 * 60 * 1000))
						/ (60 * 60 * 1000);
				minutes = (between - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000))
						/ (60 * 1000);
				seconds = (between - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000) - minutes
						* (60 * 1000))
						/ 1000;

				// The caller is already on the main thread, so runOnUiThread runs this immediately
				// rather than queuing it.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tv_time.setText(days + "天" + hours
								+ ":" + minutes + ":" + seconds);
					}
				});
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Reached when end does not match the pattern, so a malformed end time shows a fixed
			// message and the screen keeps working.
			tv_time.setText("商品结束时间不详");
		}
	}

	/**
	 * This is the same split as setTime, but it uses local variables and returns text, so the
	 * adapters do not overwrite the fields behind the header countdown. It is called from both
	 * getView methods on every refresh.
	 */
	private String showDate(String end) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin;
		String time="";
		try {
			begin = new Date();
			Date end2 = dfs.parse(end);
			long between = (end2.getTime() - begin.getTime());// 得到两者的毫秒数
			if (between <= 0) {
				time ="商品已过期";
			} else {
				long days = between / (24 * 60 * 60 * 1000);
				long hours = (between - days * (24 * 60 * 60 * 1000))
						/ (60 * 60 * 1000);
				long minutes = (between - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000))
						/ (60 * 1000);
				long seconds = (between - days * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000) - minutes
						* (60 * 1000))
						/ 1000;
				// Under a day the days part is dropped for a prefix: 3,661,000 ms gives 1 hour, 1
				// minute and 1 second, shown as "剩余时间:1:1:1".
				if (days<1) {
					time = "剩余时间:"+hours
							+ ":" + minutes + ":" + seconds;
				} else {
					time = days + "天" + hours
							+ ":" + minutes + ":" + seconds;
				}
				

			}
		} catch (ParseException e) {
			e.printStackTrace();
			time = "商品结束时间不详";
		}
		return time;
	}

	private void initView() {
		beanList=New.list();
		tv_kt_info = (TextView) findViewById(R.id.tv_kt_info);
		adapter = new MyAdapter();
		lv = (MyListView) findViewById(R.id.lv);
		lv.setAdapter(adapter);
		tv_kt = (TextView) findViewById(R.id.tv_kt);
		tv_money = (TextView) findViewById(R.id.tv_money);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		tv_kf = (TextView) findViewById(R.id.tv_kf);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_kt.setOnClickListener(this);
		rl_buy.setOnClickListener(this);
		tv_kf.setOnClickListener(this);
		iv_img = (XfermodeRoundImageView) findViewById(R.id.iv_img);
		tv_group_tag = (TextView) findViewById(R.id.tv_group_tag);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_sale_info=(TextView) findViewById(R.id.tv_sale_info);
		rl_kt_info=(RelativeLayout) findViewById(R.id.rl_kt_info);
		group_more_ll=(LinearLayout) findViewById(R.id.group_more_ll);
		group_more_ll.setOnClickListener(this);
		
		inflater=LayoutInflater.from(this);
		// The footer is inflated with no parent, so initMoreDialog can attach it to the dialog's
		// list. Its text is set later by MoreAdapter.getCount.
		footView=(RelativeLayout) inflater.inflate(R.layout.group_lv_foot, null);
		group_tv_foot=(TextView) footView.findViewById(R.id.group_tv_foot);
	
		// This must follow the footer inflation above, because the dialog list takes footView as
		// its footer.
		initMoreDialog();
	}


	/**
	 * 点击拼团过多显示的dialog
	 */
	private void initMoreDialog() {
		// The guard makes the dialog, its list and moreAdapter only once, which keeps mHandler's
		// moreAdapter reference stable.
		if (userDialog==null) {
			userDialog = new Dialog(GroupDetailActivity.this, R.style.Mydialog);
			userDialog.setContentView(R.layout.dialog_group_more);
			rl_close = (RelativeLayout) userDialog.findViewById(R.id.rl_close);
			rl_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					userDialog.dismiss();
				}
			});
		
			  moreListView=(MyListView) userDialog.findViewById(R.id.group_more_lv);
			  // The footer is added before setAdapter, so the list wraps moreAdapter together with
			  // the footer from the start.
			  moreListView.addFooterView(footView);
			  moreAdapter = new MoreAdapter();
			  moreListView.setAdapter(moreAdapter);
		
		}
	}
	
	/**
	 * Shows the dialog only when b is true, it is not already showing and the activity is not
	 * finishing; a false argument does nothing.
	 */
	private void showMoreDialog(boolean b) {
		if (userDialog!=null && !this.isFinishing()) {
			if (!userDialog.isShowing() &&b) {
				userDialog.show();
			}
		}
		
	}


	@Override
	public void onClick(View v) {
		// The extras are filled from bean before the switch: until the detail response is in, only
		// going back works.
		if (bean == null) {
			if (v.getId() == R.id.rl_back) onBackPressed();
			return;
		}
		// Every branch except rl_back and group_more_ll forwards these same product fields, so
		// they are gathered once before the switch.
		Intent intent = new Intent(this, GroupCommentActivity.class);
		intent.putExtra("gamename", bean.getData().getGamename());
		intent.putExtra("title", bean.getData().getTitle());
		intent.putExtra("icon", icon);
		intent.putExtra("group_id", group_id);
		intent.putExtra("money", bean.getData().getMoney());
		intent.putExtra("start_time", bean.getData().getStart_at());
		intent.putExtra("end_time", bean.getData().getEnd_at());
		intent.putExtra("content", bean.getData().getContent());
		intent.putExtra("client_id", bean.getData().getClient_id());
		intent.putExtra("share_url", bean.getData().getShare_url());
		intent.putExtra("images2", bean.getData().getImages2());
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.tv_kt:
			intent.putExtra("type", "kt");
			// Request code 100 pairs with the check in onActivityResult, so this screen can close
			// when the started activity returns 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.rl_buy:
			intent.putExtra("type", "buy");
			startActivity(intent);
			break;
		case R.id.tv_kf:
			// The contact data is fetched on each tap, and it is passed on only when both the
			// parsed bean and its data are non-null.
			new WKHttp().get("https://shop-api.example/api/customers/latest").ok(
			new WKCallback() {
				@Override
				public void onSuccess(String json, int code, String info) {
					ConnectUsBean connectUsBean=New.parse(json, ConnectUsBean.class);
					if (connectUsBean != null && connectUsBean.getData() != null) {
						T.QQ(GroupDetailActivity.this, connectUsBean.getData().getTencent_qq());
					}
				}
			});
			break;
		case R.id.rl_share:
			// The share is built inside the bitmap callback, so it starts only after the product
			// image has loaded.
			ViewHelper.getBitmap(bean.getData().getImages2(),new WKBitmapCallback() {
				
				@Override
				public void onCall(Bitmap bitmap) {
					String shareUrl=bean.getData().getShare_url();
					String gamename=bean.getData().getGamename();
					umengUtil.setShareParams(GroupDetailActivity.this,shareUrl,gamename,"game",bitmap).Share(GroupDetailActivity.this);
				}
			});
			
			break;

		case R.id.group_more_ll:
			showMoreDialog(true);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to umengUtil first, so share results are handled whatever the request
		// code is.
		umengUtil.onActivityResult(this, requestCode, resultCode, data);
		if (requestCode == 100 &&resultCode == 100) {
			onBackPressed();
		}
	}

	/**
	 * 加入一个正在拼的团
	 */
	private void requestPT(String group_buy_product_id,
			String group_buy_states_id, String client_id) {
		Map<String, Object> map1 = New.map();
		map1.put("token", T.getToken(""));
		map1.put("client_id", client_id);
		map1.put("group_buy_product_id", group_buy_product_id);
		map1.put("group_buy_states_id", group_buy_states_id);
		new WKHttp().get("https://shop-api.example/api/assemble/add_group").addParams("map", map1).ok(new ZWKCallback() {
			
			@Override
			public void onSuccess(String json, int code, String info) {
				Log.e("json", json);
				JSONObject root;
				try {
					root = new JSONObject(json);
					if (root!=null) {
						if (root.optString("error", "").equals("success")) {
							T.toast("加入拼团成功");
							GroupDetailActivity.this.startActivity(new Intent(GroupDetailActivity.this, MyGroupActivity.class));
							GroupDetailActivity.this.finish();
						} else {
							T.toast(root.optString("error_description", "请求开团失败，请稍后再试"));
						}
						
					} else {
						T.toast("加入拼团失败，请稍后再试");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFail(String msg, String code) {
				T.toast("数据请求有误，请联系客服或稍后再试");
				GroupDetailActivity.this.onBackPressed();
			}
		});
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers and the task are stopped, so no later tick touches bean or the views of a
		// destroyed activity.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (timer2 != null) {
			timer2.cancel();
			timer2.purge();
			timer2 = null;
		}
		// A dialog still showing is dismissed, so its window does not outlive the activity.
		if (userDialog!=null && userDialog.isShowing()) {
			userDialog.dismiss();
		}
		
	}

	/**
	 * Inline preview of the open groups. It holds at most two rows; the full list is in the dialog
	 * opened from group_more_ll.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (beanList != null && beanList.size() > 2) {
				return 2;
			}
			return beanList.size();
		}


		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
					convertView = View.inflate(GroupDetailActivity.this,
							R.layout.item_group_ing, null);
					holder = new ViewHolder();
					holder.tv_user_name = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					holder.tv_info = (TextView) convertView
							.findViewById(R.id.tv_info);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tv_group = (TextView) convertView
							.findViewById(R.id.tv_group);
					convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_user_name.setText(beanList.get(position).getUsername());
			// Shows how many people are still needed: quantity "5" and join_quantity "3" give
			// "还差2人可拼成". A non-numeric value makes Integer.parseInt throw a NumberFormatException.
			int shangyu=Integer.parseInt(beanList.get(position).getQuantity())
					-Integer.parseInt(beanList.get(position).getJoin_quantity());
			holder.tv_info.setText("还差"+shangyu+"人可拼成"
					);
			holder.tv_time.setText(showDate(beanList.get(position).getEnd_at()));
			// The listener is set again on each bind, because a recycled row would otherwise keep
			// the previous position.
			holder.tv_group.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					requestPT(beanList.get(position).getGroup_buy_product_id(),beanList.get(position).getGroup_buy_states_id(),beanList.get(position).getClient_id());
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tv_user_name, tv_info, tv_time, tv_group;
		}

	}
	
	/**
	 * Dialog list of open groups, capped at ten. getCount also sets the footer text, saying the
	 * list is capped when there are more than ten groups and that there are no more otherwise.
	 */
	class MoreAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (beanList != null && beanList.size() > 10) {
				group_tv_foot.setText("最多显示10组正在拼的团");
				return 10;
			}
			group_tv_foot.setText("没有更多了喔");
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder=null;
			if (convertView == null) {
					convertView = View.inflate(GroupDetailActivity.this,
							R.layout.item_group_dialog, null);
					holder = new ViewHolder();
					holder.tv_user_name = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					holder.tv_info = (TextView) convertView
							.findViewById(R.id.tv_info);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.tv_group = (TextView) convertView
							.findViewById(R.id.tv_group);
					convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_user_name.setText(beanList.get(position).getUsername());
			int shangyu=Integer.parseInt(beanList.get(position).getQuantity())
					-Integer.parseInt(beanList.get(position).getJoin_quantity());
			holder.tv_info.setText("还差"+shangyu+"人可拼成"
					);
			holder.tv_time.setText(showDate(beanList.get(position).getEnd_at()));
			holder.tv_group.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					requestPT(beanList.get(position).getGroup_buy_product_id(),beanList.get(position).getGroup_buy_states_id(),beanList.get(position).getClient_id());
					// The dialog closes as soon as the join request is sent; the result arrives
					// later through requestPT's callback.
					if(null != userDialog && userDialog.isShowing()){
						userDialog.dismiss();
					}
				}
			});
			return convertView;
		}

		
		class ViewHolder {
			private TextView tv_user_name, tv_info, tv_time, tv_group;
		}
	}
}
