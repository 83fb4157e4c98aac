/*
 * Runs the purchase screen. It takes the pending PayInfo from XmwMatrix, shows a grid of payment
 * methods, asks the server for an order serial and hands that serial to the chosen channel
 * (Alipay, WeiXinPay, YinLian), or pays from the user's coin balance instead. Nearly every view
 * change and channel result goes through mHandler by message code, so HTTP callbacks and other
 * classes can drive the screen. The fields payinfo, order_serial, tempayment, checkindex, isok and
 * ispaypanda are shared across all steps. killMe reports isok to the caller's callback. It then
 * either finishes, or after a coin top-up started from a purchase, goes back to that purchase
 * through message 90.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.calribex.app.lib.R;
import com.misavio.bfsy.http.asynchttp.AsyncHttpConnection;
import com.misavio.bfsy.http.asynchttp.StringResponseHandler;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;
import com.calribex.control.Tools;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.AnimaCall;
import com.calribex.model.KeyAndValue;
import com.calribex.model.PayInfo;
import com.calribex.natext.zfb.PayResult;
import com.calribex.util.XmwAnimationListener;
import com.calribex.view.XmwCardDropAdapter;
import com.calribex.view.XmwPayAdaper;
import com.calribex.view.XmwTipDialog;
import com.calribex.calribex.pay.Alipay;
import com.calribex.calribex.pay.PayUtil;
import com.calribex.calribex.pay.WeiXinPay;
import com.calribex.calribex.pay.YinLian;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PayActivity extends Activity
{
	private LinearLayout payView;
	private LinearLayout ppcView;
	private Button xmw_paygo;
	/**
	 * Preferences file that keeps the last-used grid position under the key "defaulePay", so the
	 * next screen starts with it preselected.
	 */
	private SharedPreferences yxq_xmw_info;
	// 0为微信，1为支付宝，2为银联
	private int defaulePay = 1;
	private ProgressDialog m_Dialog;
	private View layout_option;
	private PopupWindow dropview;
	private ImageView dropbut;
	private XmwCardDropAdapter Cardadapter;
	/**
	 * Empty until the server returns a serial. getOrder reuses it while the payment code matches
	 * tempayment, and message 90 clears it for a new flow.
	 */
	private String order_serial = "";
	private TextView payorderinfomsg;
	private TextView req_coin1;
	private TextView payorder_leftcoin;
	private TextView req_coin2;
	/**
	 * Coin balance that dopandapay compares with payinfo.getxmwAmount() and refreshUI displays.
	 */
	private int User_mount = 0;
	private Context con;
	/**
	 * Static reference set in onCreate and passed to Alipay and WeiXinPay as their host activity.
	 */
	private static PayActivity instance;
	public static final String BAIFAN = "http://api.paysvc.example/v1";
	/**
	 * payinfopanda describes a coin top-up and payinfosp the original purchase. setpayinfo points
	 * payinfo at one of them according to ispaypanda.
	 */
	public PayInfo payinfopanda;
	public PayInfo payinfosp;
	String getOrder = BAIFAN + "/orders";
	private LinearLayout pandapay_view;
	private Animation leftin;
	private Animation leftout;
	private Animation rightin;
	private Animation rightout;
	LinearLayout xmw_ll_pandapay_enough;
	LinearLayout xmw_ll_pandapay_notenough;
	private Button xmw_panda_paygo;
	private Button xmw_panda_other;

	// 0为移动，1为联通,2为电信
	private final int yidongtype = 0;
	private final int liantongtype = 1;
	private final int dianxintype = 2;
	private int Cardpaytype;
	private static PayInfo payinfo;
	/**
	 * Row is Cardpaytype (carrier, per the comment above) and column is Cardnumtype; column 0 is
	 * the "choose an amount" placeholder. For example, paynum[2][6] is 300.
	 */
	private int[][] paynum = new int[][]
	{
	{ 0, 10, 20, 30, 50, 100, 200, 300, 500 },
	{ 0, 10, 20, 30, 50, 100, 200, 300, 500 },
	{ 0, 10, 20, 30, 50, 100, 300 } };

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While cantouch is false (during animations, or for one second after an Alipay or payeco
		// order starts), every touch is swallowed. Otherwise the window dispatches normally and
		// onTouchEvent is the fallback.
		if (!cantouch)
		{
			return false;
		}
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// instance and con must be set first because the YinLian calls and the handlers below use
		// them.
		instance = this;
		con = this;
		// Publishing the handler through XmwTimeData lets other classes post result messages to
		// this screen.
		XmwTimeData.getInstance().handler = mHandler;
		initAnima();
		// initUI calls setContentView, and setpayinfo runs findViewById on that layout, so this
		// order is required.
		initUI();
		getpayinfo();
		setpayinfo();
		// Message 19 builds the grid and slides in the pay view once the handler gets to it.
		mHandler.sendEmptyMessage(19);
		// The receiver is initialised, then registered; onDestroy unregisters it.
		YinLian.getInstance(con, mHandler).initPayecoPayBroadcastReceiver();
		YinLian.getInstance(con, mHandler)
				.registerPayecoPayBroadcastReceiver();
	}

	private void initUI()
	{
		if (XmwTimeData.getInstance().islandscape == false)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(R.layout.xmw_c_pay);
		yxq_xmw_info = getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE);
		defaulePay = yxq_xmw_info.getInt("defaulePay", 1);
		// Stored positions above 2 fall back to 1, which the field comment names as Alipay.
		if (defaulePay > 2)
		{
			defaulePay = 1;
		}
		xmw_paygo = (Button) findViewById(R.id.xmw_paygo);
		xmw_paygo.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Tools.isFastClick throttles repeated taps so that one tap does not start two
				// orders.
				if (Tools.isFastClick())
				{
					XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
				} else
				{
					paygo();
				}
			}
		});
		payView = (LinearLayout) findViewById(R.id.pay_view2);
		pandapay_view = (LinearLayout) findViewById(R.id.pandapay_view);
		ppcView = (LinearLayout) findViewById(R.id.ppc_view);
		pandapay_back = (LinearLayout) findViewById(R.id.pandapay_back);
		xmw_panda_paygo = (Button) findViewById(R.id.xmw_panda_paygo);
		xmw_panda_other = (Button) findViewById(R.id.xmw_panda_other);
		xmw_ll_pandapay_enough = (LinearLayout) findViewById(R.id.xmw_ll_pandapay_enough);
		xmw_ll_pandapay_notenough = (LinearLayout) findViewById(R.id.xmw_ll_pandapay_notenough);
		pandapay_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mHandler.sendEmptyMessage(4);
			}
		});
		xmw_panda_paygo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Tools.isFastClick())
				{
					XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
				} else
				{
					pandapay();
				}
			}
		});
		xmw_panda_other.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Tools.isFastClick())
				{
					XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
				} else
				{
					// Switches to top-up mode: a new PayInfo for coins worth the current purchase
					// amount. Message 90 then rebinds payinfo to it, clears order_serial and
					// rebuilds the grid. payinfosp still holds the purchase, so killMe can return
					// to it.
					ispaypanda = true;
					payinfopanda = null;
					payinfopanda = new PayInfo();
					payinfopanda.setAmount(payinfo.amount);
					payinfopanda.setApp_subject("充值熊猫币");
					mHandler.sendEmptyMessage(90);
				}
			}
		});
		LinearLayout pay_back = (LinearLayout) findViewById(R.id.pay_back);
		pay_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mHandler.sendEmptyMessage(7);
			}
		});
	}

	private XmwAnimationListener anlistener;
	private boolean cantouch = true;

	public void initAnima()
	{
		// The callback writes cantouch, which dispatchTouchEvent checks, so the four animations
		// can control input while they play.
		anlistener = new XmwAnimationListener(cantouch, new AnimaCall()
		{

			@Override
			public void onCall(boolean call)
			{
				cantouch = call;
			}
		});
		leftin = AnimationUtils.loadAnimation(this,
				R.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this,
				R.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this,
				R.anim.disappear_to_right);
		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
	}

	private boolean ispaypanda = false;

	/**
	 * The ispandapay extra decides which slot receives XmwMatrix's payInfo. Each `new PayInfo()`
	 * there is overwritten at once, so that slot ends up referring to XmwMatrix's object. payinfo
	 * stays an empty PayInfo until setpayinfo runs.
	 */
	private void getpayinfo()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			ispaypanda = bundle.getBoolean("ispandapay", false);
		}
		payinfo = new PayInfo();
		if (ispaypanda)
		{
			payinfopanda = new PayInfo();
			payinfopanda = XmwMatrix.getInstance().payInfo;
		} else
		{
			payinfosp = new PayInfo();
			payinfosp = XmwMatrix.getInstance().payInfo;
		}
	}

	/**
	 * Rebinds payinfo and gives it a fresh timestamp on every call (onCreate and message 90), so
	 * each new order is signed with a current time.
	 */
	private void setpayinfo()
	{
		if (ispaypanda)
		{
			payinfo = payinfopanda;
		} else
		{
			payinfo = payinfosp;
		}
		payinfo.setTimestamp(getTimeFormat());
		payorderinfomsg = (TextView) findViewById(R.id.payorderinfomsg);// 请求充值金额
		req_coin1 = (TextView) findViewById(R.id.req_coin1);// 产生币的获得
		req_coin2 = (TextView) findViewById(R.id.req_coin2);
		payorder_leftcoin = (TextView) findViewById(R.id.payorder_leftcoin);
		refreshUI(payinfo.amount);
	}

	/**
	 * Coins are the amount times 10, rounded. For example, "6" gives 60枚 and "0.15" gives 1.5,
	 * which rounds to 2. A non-numeric amount makes parseDouble throw.
	 */
	public void refreshUI(String req_amount)
	{
		payorderinfomsg.setText("￥" + req_amount);
		req_coin1.setText("" + Math.round(Double.parseDouble(req_amount) * 10) + "枚");
		req_coin2.setText("" + Math.round(Double.parseDouble(req_amount) * 10) + "枚");
		payorder_leftcoin.setText("" + User_mount + "枚");
	}

	private List<XmwPayAdaper.paytype> paytlist;
	private XmwPayAdaper paytypeAdp;

	/**
	 * Rebuilds the method grid from PayUtil's static arrays: set 1 for top-ups, set 2 otherwise.
	 * It preselects defaulePay and records it in checkindex.
	 */
	private void initGrid()
	{
		GridView paygridview = (GridView) findViewById(R.id.xmwgridview);
		paytlist = new ArrayList<XmwPayAdaper.paytype>();
		paytypeAdp = new XmwPayAdaper(this, paytlist, mHandler);
		// 添加中之前要先把paytlist设置为空，不为空会把之前的东西加上
		if (ispaypanda)
		{
			PayUtil.gridimg = PayUtil.gridimg1;
			PayUtil.name = PayUtil.name1;
		} else
		{
			PayUtil.gridimg = PayUtil.gridimg2;
			PayUtil.name = PayUtil.name2;
		}
		for (int i = 0; i < PayUtil.gridimg.length; i++)
		{
			int imgid = PayUtil.gridimg[i];
			String name = PayUtil.name[i];
			XmwPayAdaper.paytype aa = paytypeAdp.new paytype();
			aa.imageid = imgid;
			aa.name = name;
			aa.ischecked = false;
			paytlist.add(aa);
		}
		int size = paytlist.size(); // 支付方式个数
		// Each column is 67dp wide, plus 4dp of allowance per item in the total width. For
		// example, 3 methods at density 2 give a grid 3*71*2 = 426px wide with 134px columns.
		int length = 67;// 每个item宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);// 整个GridView的宽度
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		paygridview.setLayoutParams(params);
		paygridview.setColumnWidth(itemWidth);
		paygridview.setHorizontalSpacing(3);
		paygridview.setStretchMode(GridView.NO_STRETCH);
		paygridview.setNumColumns(size);

		// A stored position past the end of the list falls back to 1, which assumes the list has
		// at least two entries.
		if (defaulePay > PayUtil.gridimg.length - 1)
		{
			defaulePay = 1;
			paytlist.get(defaulePay).ischecked = true;
			checkindex = defaulePay;
		} else
		{
			paytlist.get(defaulePay).ischecked = true;
			checkindex = defaulePay;
		}
		paygridview.setAdapter(paytypeAdp);
	}

	/**
	 * Maps the selected grid position to the payment code sent to the server. For alipay and
	 * payeco, input is blocked, and message 101 re-enables it after 1000 ms.
	 */
	private void paygo()
	{
		XmwLog.i("点支付按钮,checkindex----->" + checkindex);
		switch (checkindex)
		{
		case 0:
			payinfo.setPayment("weixin_new");
			getOrder(payinfo);
			break;
		case 1:
			payinfo.setPayment("alipay");
			getOrder(payinfo);
			cantouch = false;
			mHandler.sendEmptyMessageDelayed(101, 1000);
			break;
		case 2:
			cantouch = false;
			mHandler.sendEmptyMessageDelayed(101, 1000);
			payinfo.setPayment("payeco");
			getOrder(payinfo);
			break;
		default:
			showMessage("请选择支付方式");
			break;
		}
		// Whatever position was used is saved as the default for the next screen.
		defaulePay = checkindex;
		SharedPreferences.Editor e = yxq_xmw_info.edit();
		e.putInt("defaulePay", defaulePay).commit();
	}

	private LinearLayout dropwrap;
	private TextView card_st;

	/**
	 * Prepares the prepaid-card amount dropdown. Cardnumtype is reset to 0, so the placeholder
	 * text is what appears.
	 */
	private void dropset()
	{
		dropwrap = (LinearLayout) findViewById(R.id.card_choose);
		dropbut = (ImageView) findViewById(R.id.carddrop_but);
		card_st = (TextView) findViewById(R.id.card_st);
		Cardnumtype = 0;
		if (Cardnumtype == 0)
		{
			card_st.setText("请选择金额");
		} else
		{
			card_st.setText("" + paynum[Cardpaytype][Cardnumtype] + "元");
		}
		dropwrap.setOnClickListener(droplistener);
	}

	private OnClickListener droplistener = new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			// The popup and its adapter are created on the first tap only. Later taps toggle the
			// popup between shown and hidden using isShow.
			if (dropview == null && Cardadapter == null)
			{
				Cardadapter = new XmwCardDropAdapter(con, Cardpaytype);
				layout_option = (View) getLayoutInflater().inflate(
						R.layout.paynum_option, null);
				ListView listView = (ListView) (layout_option
						.findViewById(R.id.pay_options_list));
				// The popup is as wide as the row it drops from.
				dropview = new PopupWindow(layout_option, dropwrap.getWidth(),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				listView.setAdapter(Cardadapter);
				Cardadapter.setOnClicked(cardnumlis);
				dropview.showAsDropDown(dropwrap);
				isShow = true;
				dropbut.setImageResource(R.drawable.xmw_new_dropup);
			} else
			{
				if (isShow)
				{
					dropbut.setImageResource(R.drawable.xmw_new_dropdown);
					dropview.dismiss();
					isShow = false;
				} else
				{
					if (!isShow)
					{
						dropbut.setImageResource(R.drawable.xmw_new_dropup);
						dropview.showAsDropDown(dropwrap);
						isShow = true;
					}
				}
			}
		}
	};
	private boolean isShow = false;
	private XmwCardDropAdapter.OnClicked cardnumlis = new XmwCardDropAdapter.OnClicked()
	{
		@Override
		public void onItemSelected(int st)
		{
			dropview.dismiss();
			dropbut.setImageResource(R.drawable.xmw_new_ppc_down);
			isShow = false;
			// st is the paynum column; 0 is the placeholder, so no price is shown for it.
			if (st == 0)
			{
				card_st.setText("请选择金额");
			} else
			{
				card_st.setText("" + paynum[Cardpaytype][st] + "元");
			}
			Cardnumtype = st;
		}
	};
	private int Cardnumtype;

	@Override
	protected void onDestroy()
	{
		// The progress dialog is dismissed so it does not outlive the window. The receiver
		// registered in onCreate is unregistered here.
		super.onDestroy();
		dismissProcess();
		YinLian.getInstance(con, mHandler)
				.unRegisterPayecoPayBroadcastReceiver();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * The payment code that order_serial was created for. When the user changes method, a new
	 * order is requested.
	 */
	private String tempayment = "";

	/**
	 * Asks the server for a new order only when there is no serial yet or the payment code
	 * changed. Otherwise it reuses the serial: for example, a second alipay tap reuses it, while
	 * switching to weixin_new requests a new one. Either way, dispatch is the same: alipay goes
	 * straight to Alipay.ZhiFuBao1, payeco posts message 11 and weixin_new posts message 21.
	 */
	public void getOrder(final PayInfo payinfo)
	{
		if ("".equalsIgnoreCase(order_serial)
				|| !tempayment.equalsIgnoreCase(payinfo.payment))
		{
			showMessage("订单生成中...");
			// The signature is computed before the parameters are packed, because the "sign"
			// parameter reads it back from payinfo.
			payinfo.setSign(signorder());

			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			if (XmwTimeData.getInstance().agent_id != null
					&& !XmwTimeData.getInstance().agent_id.equalsIgnoreCase(""))
			{
				params.put("agent_id", XmwTimeData.getInstance().agent_id);
			}
			params.put("access_token", XmwTimeData.getInstance().access_token);
			params.put("account", XmwTimeData.getInstance().account);
			params.put("client_id", XmwTimeData.getInstance().OAppId);
			params.put("amount", payinfo.getAmount());
			params.put("payment", payinfo.payment);
			params.put("timestamp", payinfo.getTimestamp());
			// A top-up has no purchase serial, so that parameter is sent only for purchases,
			// matching the fields signorder includes.
			if (!ispaypanda)
			{
				params.put("purchase_serial", payinfo.getPurchase_serial());
			}
			params.put("sign", payinfo.getSign());
			http.Bpost(getOrder, params, new StringResponseHandler()
			{

				@Override
				public void onResponse(String content, URL url, int code)
				{
					dismissProcess();
					System.out.println("content eee:" + content);
					try
					{
						// Codes 1001 and 1002 come from the HTTP library and mean timeout and
						// connection failure; any other code is parsed as a JSON body.
						if (code == 1001)
						{
							showMessage("请求超时");
						} else if (code == 1002)
						{
							showMessage("网络连接失败");
						} else
						{
							JSONObject jsonObject = new JSONObject(content);
							String order_serial_tem = jsonObject.optString(
									"serial", "");
							if ("".equalsIgnoreCase(order_serial_tem))
							{
								String error_description = jsonObject.optString(
										"error_description", "");
								showMessage("支付异常！222" + error_description);
							}
							// An empty serial is stored as well, so the next tap requests again
							// instead of reusing it.
							order_serial = order_serial_tem;
							tempayment = payinfo.payment;
							System.out.println("order id:" + order_serial);

							if (!"".equalsIgnoreCase(order_serial))
							{
								if (payinfo.payment == "alipay")
								{
									Alipay.getInstance(instance, mHandler)
											.ZhiFuBao1(payinfo.getAmount(),
													order_serial, payinfo);
								} else if (payinfo.payment == "payeco")
								{
									mHandler.sendEmptyMessage(11);
								} else if (payinfo.payment == "weixin_new")
								{
									mHandler.sendEmptyMessage(21);
								}
							}
						}

					} catch (Exception e)
					{
						showMessage("服务器异常，请稍后登录！");
						e.printStackTrace();
						XmwLog.sendLog(con, "获取订单", e.toString());
					}
				}

			});
		} else
		{
			XmwLog.i("订单号已经存在");
			if (payinfo.payment == "alipay")
			{
				Alipay.getInstance(instance, mHandler).ZhiFuBao1(
						payinfo.getAmount(), order_serial, payinfo);
			} else if (payinfo.payment == "payeco")
			{
				mHandler.sendEmptyMessage(11);
			} else if (payinfo.payment == "weixin_new")
			{
				mHandler.sendEmptyMessage(21);
			}
		}
	}

	/**
	 * Joins key=value pairs with & in a fixed order and returns Tools.EncodeMD5Hex of that string,
	 * or "" if anything throws. A purchase signs account, amount, client_id, payment,
	 * purchase_serial, timestamp. A top-up signs account, amount, client_id, then good_serial if
	 * present, then payment and timestamp. It reads the field payinfo, which is the object
	 * getOrder is given.
	 */
	private String signorder()
	{
		String sign = "";
		try
		{
			KeyAndValue kv1 = new KeyAndValue("account",
					XmwTimeData.getInstance().account);
			KeyAndValue kv2 = new KeyAndValue("amount", "" + payinfo.getAmount());
			KeyAndValue kv3 = new KeyAndValue("client_id",
					XmwTimeData.getInstance().OAppId);
			KeyAndValue kv4 = new KeyAndValue("payment", payinfo.payment);
			KeyAndValue kv5 = new KeyAndValue("purchase_serial",
					payinfo.getPurchase_serial());
			KeyAndValue kv7 = new KeyAndValue("timestamp",
					payinfo.getTimestamp());
			KeyAndValue kv100 = new KeyAndValue("good_serial",
					payinfo.getGood_serial());
			String signstr;

			if (!ispaypanda)
			{
				signstr = kv1.toString() + "&" + kv2.toString() + "&"
						+ kv3.toString() + "&" + kv4.toString() + "&"
						+ kv5.toString() + "&" + kv7.toString();
			}
			// 购买熊猫币
			else
			{
				if (payinfo.getGood_serial() != null)
				{
					signstr = kv1.toString() + "&" + kv2.toString() + "&"
							+ kv3.toString() + "&" + kv100.toString() + "&"
							+ kv4.toString() + "&" + kv7.toString();
				} else
				{
					signstr = kv1.toString() + "&" + kv2.toString() + "&"
							+ kv3.toString() + "&" + kv4.toString() + "&"
							+ kv7.toString();
				}
			}
			sign = Tools.EncodeMD5Hex(signstr);

		} catch (Exception e)
		{
			e.printStackTrace();
			XmwLog.sendLog(con, "签名订单", e.toString());
		}
		return sign;
	}

	/**
	 * Created on the UI thread, so messages posted from HTTP callbacks and payment classes are
	 * handled on that thread, where the views can be touched.
	 */
	Handler mHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				// Only status 9000 sets isok. Other statuses leave it unchanged before killMe
				// reports it.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000"))
				{
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					isok = 1;
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else
				{
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000" 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准
					if (TextUtils.equals(resultStatus, "8000"))
					{
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else
					{
						// 其他值就可以判定为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				killMe();
			}
				break;
			case 21:
				WeiXinPay.getInstance(con, mHandler).newWeiXinPay(
						instance, order_serial, payinfo);
				break;
			case 10:
				doCardPayResult();
				break;
			// Messages 3 and 4 both swap the coin-pay view for the method grid; they differ only
			// in slide direction.
			case 3:
				pandapay_view.setVisibility(View.GONE);
				pandapay_view.startAnimation(leftout);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(leftin);
				break;
			case 4:
				pandapay_view.setVisibility(View.GONE);
				pandapay_view.startAnimation(rightout);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(rightin);
				break;

			// Starts a fresh flow for whichever PayInfo ispaypanda selects: it rebinds, clears the
			// serial, rebuilds the grid and resets isok. A top-up slides in through message 3. A
			// return from a successful top-up shows a tip and rebuilds the grid again.
			case 90:
				setpayinfo();
				order_serial = "";
				initGrid();
				isok = 0;
				if (ispaypanda)
				{
					mHandler.sendEmptyMessage(3);
				} else
				{
					String temp = "";
					if (msg != null && msg.obj != null)
					{
						temp = (String) msg.obj;
					}
					if (temp.equalsIgnoreCase("成功"))
					{
						inittip("充值熊猫币成功");
						initGrid();
					}
					payView.startAnimation(rightin);
				}
				break;
			case 6:
				dropset();
				payView.startAnimation(leftout);
				payView.setVisibility(View.GONE);
				ppcView.startAnimation(leftin);
				ppcView.setVisibility(View.VISIBLE);
				break;
			case 7:
				killMe();
				break;
			case 8:
				payView.setVisibility(View.VISIBLE);
				break;
			case 9:
				dopandapay(payinfo.getAmount());
				break;
			// Target of showMessage; msg.obj carries the text.
			case 5:
				Toast.makeText(PayActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// payeco支付
				YinLian.getInstance(con, mHandler)
						.getYinLianorder(order_serial);
				break;
			case 19:
				initGrid();
				refreshUI(payinfo.amount);
				payView.setVisibility(View.VISIBLE);
				payView.startAnimation(leftin);
				break;
			// The amount goes to PayPlugin in cents, for example "6.00" becomes 600.0. The
			// token_id comes from the JSON in msg.obj, and a malformed body is only logged.
			case 24:
				try
				{
					JSONObject json = new JSONObject(msg.obj.toString());
					RequestMsg msg2 = new RequestMsg();
					msg2.setMoney(Double.parseDouble(payinfo.getAmount()) * 100);
					String token_id = json.getString("token_id");
					msg2.setTokenId(token_id);
					msg2.setOutTradeNo(order_serial);
					msg2.setTradeType(MainApplication.PAY_WX_WAP);
					PayPlugin.unifiedH5Pay(PayActivity.this, msg2);
				} catch (JSONException e24)
				{
					XmwLog.sendLog(con, "微信支付", e24.toString());
					e24.printStackTrace();
				}
				break;
			// arg1 carries the outcome: 1 reports success, and any other value reports failure
			// before closing.
			case 22:
				isok = msg.arg1;
				String msgstr = "支付失败！";
				if (isok == 1)
				{
					msgstr = "支付成功！";
				}
				showMessage(msgstr);
				killMe();
				break;
			// Posted 1000 ms after paygo blocks touches, so input comes back on its own.
			case 101:
				if (!cantouch)
				{
					cantouch = true;
				}
				break;
			// The adapter posts the tapped position in arg1. Every entry is unchecked, the tapped
			// one is checked, and checkindex follows it.
			case 102:
			{
				int postion = msg.arg1;
				Iterator iterator = paytlist.iterator();
				while (iterator.hasNext())
				{
					XmwPayAdaper.paytype type01 = (XmwPayAdaper.paytype) iterator.next();
					type01.ischecked = false;
				}
				XmwPayAdaper.paytype paytype = paytlist.get(postion);
				paytype.ischecked = true;
				paytypeAdp.notifyDataSetChanged();
				checkindex = postion;
			}
				break;
			case 103:
			{
				// obj is an Integer. 0 forces isok to 0 through killMe(int); any other value keeps
				// the current isok.
				int s = (Integer) msg.obj;
				if (s == 0)
				{
					killMe(s);
				} else
				{
					killMe();
				}

			}
				break;

			default:
				break;
			}

		};
	};
	/**
	 * -1 means nothing selected, which paygo answers with a prompt. initGrid replaces it with the
	 * default.
	 */
	private int checkindex = -1;

	private void doCardPayResult()
	{
		final XmwTipDialog ad = new XmwTipDialog(con);
		ad.setMessage("充值卡充值延迟较高，请耐心等待充值结果"
				+ "(在个人信息的充值订单页面中可以查看充值进度)");

		ad.setPositiveButton(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// isok 2 makes killMe report code 1 with "正在处理". Closing the dialog leaves isok
				// unchanged.
				isok = 2;
				ad.dismiss();
				killMe();
			}

		});

		ad.setPositiveButton(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isok = 2;
				ad.dismiss();
				killMe();
			}

		});
		ad.setcloseButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ad.dismiss();
				killMe();
			}
		});
	}

	@SuppressWarnings("unused")
	private void dotipdialog(String str)
	{
		if (str != null)
		{
			final XmwTipDialog ad = new XmwTipDialog(con);
			ad.setMessage(str);
			ad.setPositiveButton(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ad.dismiss();
				}

			});
		}
	}

	private LinearLayout pandapay_back;

	/**
	 * Slides from the method grid to the coin-pay view. If the balance is below the item's coin
	 * price, only the "other method" button is offered; otherwise the coin pay button is shown.
	 */
	private void dopandapay(String mount)
	{
		payView.setVisibility(View.GONE);
		payView.startAnimation(leftout);
		pandapay_view.setVisibility(View.VISIBLE);
		pandapay_view.startAnimation(leftin);
		if (User_mount < payinfo.getxmwAmount())
		{
			xmw_ll_pandapay_notenough.setVisibility(View.VISIBLE);
			xmw_ll_pandapay_enough.setVisibility(View.GONE);
			xmw_panda_paygo.setVisibility(View.GONE);
			xmw_panda_other.setVisibility(View.VISIBLE);
		} else
		{
			xmw_ll_pandapay_notenough.setVisibility(View.GONE);
			xmw_ll_pandapay_enough.setVisibility(View.VISIBLE);
			xmw_panda_paygo.setVisibility(View.VISIBLE);
			xmw_panda_other.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the purchase serial to the purchases pay endpoint. Status "success" sets isok 1 and
	 * closes through message 7; anything else shows the raw body.
	 */
	public void pandapay()
	{
		showProcess("");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("serial", payinfo.getPurchase_serial());
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		String url = BAIFAN + "/purchases" + "/pay";
		http.Bpost(url, params, new StringResponseHandler()
		{

			@Override
			public void onResponse(String content, URL url, int code)
			{
				dismissProcess();
				try
				{
					if (code == 1001)
					{
						showMessage("请求超时");
					} else if (code == 1002)
					{
						showMessage("网络连接失败");
					} else
					{
						JSONObject jsonObject = new JSONObject(content);
						String status = jsonObject.optString("status", "");
						if ("success".equalsIgnoreCase(status))
						{
							showMessage("支付成功！");
							isok = 1;
							mHandler.sendEmptyMessage(7);
						} else
						{
							showMessage("支付失败！" + content);
						}
					}
				} catch (JSONException e)
				{
					showMessage("服务器异常，请稍后登录！");
					e.printStackTrace();
					XmwLog.sendLog(con, "熊猫币支付", e.toString());
				}
			}
		});
	}

	/**
	 * Goes through the handler rather than showing a Toast directly, so HTTP callbacks can call it
	 * too.
	 */
	public void showMessage(String str)
	{
		Message msg = new Message();
		msg.what = 5;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	private void inittip(String msg)
	{
		final XmwTipDialog ad = new XmwTipDialog(this);
		if (msg != null && msg != "")
		{
			ad.setMessage(msg);
		}
		ad.setPositiveButton(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ad.dismiss();
			}

		});
	}

	/**
	 * Month, day, hour, minute and second, two digits each, with no year: a ten-character
	 * timestamp that is sent and signed with the order.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTimeFormat()
	{
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String SimpleTime = format.format(date);
		return SimpleTime;
	}

	public void killMe(int isok_)
	{
		isok = isok_;
		killMe();
	}

	/**
	 * Maps isok to the caller's callback: 0 gives (99,"支付失败"), 2 gives (1,"正在处理"), 3 gives
	 * (1,"未支付"), and any other value, including 1, gives (0,"支付成功"). No callback is made in top-up
	 * mode.
	 */
	public void killMe()
	{
		if (XmwMatrix.getInstance().curcallback != null && ispaypanda == false)
		{
			if (isok == 0)
			{
				XmwMatrix.getInstance().curcallback.onFinished(99, "支付失败");
			} else if (isok == 2)
			{
				XmwMatrix.getInstance().curcallback.onFinished(1, "正在处理");
			} else if (isok == 3)
            {
                XmwMatrix.getInstance().curcallback.onFinished(1, "未支付");
            } else
            {
                XmwMatrix.getInstance().curcallback.onFinished(0, "支付成功");
            }
		}
		// After a top-up that began from a purchase, ispaypanda is cleared before message 90, so
		// setpayinfo picks payinfosp again. The "成功" obj makes message 90 show the success tip. A
		// top-up with no purchase behind it simply finishes.
		if (ispaypanda && payinfosp != null)
		{
			ispaypanda = false;
			if (isok == 1)
			{
				System.out.println("lalala");
				Message msg = new Message();
				msg.what = 90;
				msg.obj = "成功";
				mHandler.sendMessage(msg);
			} else
			{
				mHandler.sendEmptyMessage(90);
			}
		} else
		{
			finish();
		}
	}

	/**
	 * str is only logged. A new dialog is created on each call, and a failing show() is ignored.
	 */
	public void showProcess(String str)
	{
		System.out.println("sdk tip2:" + str);
		m_Dialog = new ProgressDialog(this);
		m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_Dialog.setMessage("获取游戏数据");
		m_Dialog.setIndeterminate(true);
		m_Dialog.setCancelable(true);
		try
		{
			m_Dialog.show();
		} catch (Exception e)
		{

		}
	}

	public void dismissProcess()
	{
		// m_Dialog is cleared only when it was showing.
		if (m_Dialog != null && m_Dialog.isShowing())
		{
			m_Dialog.dismiss();
			m_Dialog = null;
		}
	}

	/**
	 * Outcome read by killMe: 0 failed or cancelled, 1 success, 2 processing, 3 not paid.
	 */
	private int isok = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back from the coin-pay view returns to the method grid. Back from anywhere else cancels
		// with isok 0. Other keys return false, so they are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (pandapay_view.getVisibility() == View.VISIBLE)
			{
				mHandler.sendEmptyMessage(4);
			} else
			{
				isok = 0;
				killMe();
			}
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("resultCode:" + resultCode + " data:" + data
				+ " payinfo.getPayment()" + payinfo.getPayment());

		// Only weixin_new results are read here. resultCode "success" sets isok 1; anything else,
		// including no data, sets 3, so the caller hears "未支付".
		if (payinfo.getPayment() == "weixin_new")
		{
			// 用户直接返回时可能没有结果数据
			String respCode = (data != null && data.getExtras() != null)
					? data.getExtras().getString("resultCode") : null;
			System.out.println("weixin:" + respCode);
			if (!TextUtils.isEmpty(respCode)
					&& respCode.equalsIgnoreCase("success"))
			{
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				isok = 1;
				killMe();
			} else
			{
				Toast.makeText(this, "未支付", Toast.LENGTH_LONG).show();
				isok = 3;
				killMe();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
