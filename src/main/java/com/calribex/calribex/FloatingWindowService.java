/*
 * Shows a draggable floating button over the screen of one configured app package, plus a second
 * overlay that serves as the drop target for hiding it. onStart stores a shortened package name
 * and starts a Handler loop that runs once a second. Each tick builds the overlays if they are not
 * built yet, then shows or hides the button based on the top task, a deny-list of activity
 * packages, the logged-in account and static flags set from elsewhere. Tapping the button toggles
 * a menu panel whose entries open web pages or restart login. Dropping it in the bottom-centre
 * area removes both overlays and stops the service.
 */
package com.calribex.calribex;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.misavio.bfsy.http.asynchttp.AsyncHttpConnection;
import com.misavio.bfsy.http.asynchttp.StringResponseHandler;
import com.misavio.bfsy.http.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.util.DeviceUuidFactory;
import com.calribex.webview.AccountActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FloatingWindowService extends Service {

	/**
	 * Intent extra key; when the extra is absent it defaults to OPERATION_SHOW, so a plain start
	 * intent also restarts the polling loop.
	 */
	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;

	private final static String TAG = "FloatingWindowService";

	private DeviceUuidFactory uuid;

	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private WindowManager.LayoutParams boxparams;
	private RelativeLayout rview;
	private RelativeLayout boxview;
	private ImageButton btn_floatView;
	DisplayMetrics dm;
	int screenWidth;
	int screenHeight;

	/**
	 * isAdded is true while rview is attached to the window manager, and message 11 removes views
	 * only when it is set; isinit becomes true once the button is configured, and until then each
	 * tick retries createFloatView.
	 */
	private boolean isAdded = false;
	private boolean isinit = false;

	private final static int HANDLE_CHECK_ACTIVITY = 200;
	private final static int HANDLE_POSTDEV = 300;

	/**
	 * These static flags can be changed by other classes through the static methods below and are
	 * read on every polling tick; isOpenXmt records whether the menu panel is expanded.
	 */
	private static boolean ishowfloating = true;
	public static boolean islogin = false;

	private static boolean isOpenXmt = false;
	

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * the polling loop and all view changes run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Teardown message sent from onDestroy: it detaches both overlays if they were added,
			// then calls stopSelf through close().
			case 11:
				try {
					if (isAdded) {
						wm.removeView(rview);
						rview = null;
						isAdded = false;
						wm.removeView(boxview);
						boxview = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
				break;
			case HANDLE_CHECK_ACTIVITY:
				// islogin is cleared before posting, so each time another class sets it the device
				// details are sent once.
				if (islogin) {
					islogin = false;
					dodevices();
				}
				// Before initialisation this branch only tries to build the view, and polls again.
				if (!isinit) {
					createFloatView();
					mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
				} else {
					// The button can appear only while the configured package owns the top task
					// and the top activity is not in one of the noShowPackageName packages; every
					// other case hides it.
					if (isRunningFloatingWindow(FloatingWindowService.this))
					{
						if (isRunningForeground()) {

							// With a non-empty account the screen size is refreshed and the unread
							// badge follows the hint count, so hints of 0 or less hide it.
							if (XmwTimeData.getInstance().account != null
									&& !XmwTimeData.getInstance().account
											.equalsIgnoreCase("")) {
							
								if (dm == null) {
									dm = new DisplayMetrics();
									dm = getResources().getDisplayMetrics();
								}
								screenWidth = dm.widthPixels;
								screenHeight = dm.heightPixels;

								rview.setVisibility(View.VISIBLE);
								if (unread != null) {
									if (XmwTimeData.getInstance().hints > 0) {
										unread.setVisibility(View.VISIBLE);
									} else {
										unread.setVisibility(View.GONE);
									}
								}

							}
							
							
							
							// A false ishowfloating overrides the earlier VISIBLE and also
							// collapses the menu, so the panel is closed when the button is shown
							// again.
							if (ishowfloating) {
								if (rview != null)
									rview.setVisibility(View.VISIBLE);
							}else{								
								if (rview != null)
									rview.setVisibility(View.GONE);
								isOpenXmt=false;
							}
							
							// The menu state is reapplied every tick: the panel is shown with a
							// fully opaque button when open, and hidden with alpha 100 when
							// closed; exceptions from setImageAlpha are ignored.
							if (isOpenXmt) {
								xmw_xmt_msg.setVisibility(View.VISIBLE);
								try {
									btn_floatView.setImageAlpha(255);
								} catch (Exception e) {

								}

							} else {
								xmw_xmt_msg.setVisibility(View.GONE);
								try {
									btn_floatView.setImageAlpha(100);
								} catch (Exception e) {

								}
							}

						} else {

							rview.setVisibility(View.GONE);

							
						}
					}
					else
					{
						rview.setVisibility(View.GONE);
					}
					// The loop reschedules itself one second later, which is why onStart first
					// removes any pending check message so that only one loop runs.
					mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
				}
				break;

			case HANDLE_POSTDEV:
				getDevices();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private boolean ismove=false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The new DisplayMetrics object is replaced at once, so the values come from the
		// resources' own metrics.
		dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		uuid = new DeviceUuidFactory(this.getApplicationContext());
		createFloatView();
	}

	@Override
	public void onDestroy() {
		// Pending check messages are removed so the loop cannot rebuild the overlays after
		// teardown; message 11 itself is handled after this method returns.
		mHandler.sendEmptyMessage(11);
		mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
		super.onDestroy();
	}

	// Stores at most the first three segments of the package name.
	private void getpackagename() {
		Log.i(TAG, "isRunningFloatingWindow----->"
				+ isRunningFloatingWindow(FloatingWindowService.this));
		StringBuilder buffer = new StringBuilder();

		String classname = getPackageName(FloatingWindowService.this);

		// The package name is split on dots and at most three segments are kept, e.g. "a.b.c.d"
		// becomes "a.b.c" while "x.y" stays "x.y"; the loop leaves a trailing dot, which the next
		// step removes.
		int b = classname.split("[.]").length;
		for (int i = 0; i < (b > 3 ? 3 : b); i++) {
			buffer.append(classname.split("[.]")[i]);
			buffer.append(".");
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		classname = buffer.toString();

		XmwTimeData.getInstance().ActivityClassName = classname;

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent returns early, so neither the package name nor the polling loop is set up.
		if (intent == null) {
			return;
		}
		super.onStart(intent, startId);
		getpackagename();
		int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
		switch (operation) {
		case OPERATION_SHOW:
			mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
			mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
			break;
		default:
			break;
		}
	}

	private void close() {
		this.stopSelf();
	}


	private ImageView unread;

	private ImageView close_floatbtn;

	/**
	 * Works only while the configured package is on top. rview is inflated once, and the button,
	 * window params, touch listener and drop-target overlay are set up only on the first call,
	 * while btn_floatView is still null. The view is added hidden and the polling loop makes it
	 * visible; initUI is rebound on every foreground call.
	 */
	private void createFloatView() {

		System.out.println("----->viewwwwww!");

		if (!isRunningFloatingWindow(this))
		{
			System.out.println("后台运行");
		} else {
			System.out.println("前台运行");

			if (rview == null)
				rview = (RelativeLayout) View.inflate(
						getApplicationContext(),
						R.layout.xmt_view, null);
			unread = (ImageView) rview
					.findViewById(R.id.xmw_unread);
			if (XmwTimeData.getInstance().hints > 0) {
				unread.setVisibility(View.VISIBLE);
			} else {
				unread.setVisibility(View.GONE);
			}
			if (btn_floatView == null) {
				btn_floatView = (ImageButton) rview
						.findViewById(R.id.xm_btn);
				btn_floatView.setImageResource(R.drawable.xmw_c_xmt);
				try {
					btn_floatView.setImageAlpha(100);
				} catch (Exception e) {

				}
				isinit = true;

				// params is null only on the first setup, so the window type, flags and drag
				// listener are fixed once.
				if (params == null) {

					wm = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);

					params = new WindowManager.LayoutParams();

					int currentapiVersion = android.os.Build.VERSION.SDK_INT;

					// Levels below KitKat get TYPE_PHONE; later levels use TYPE_TOAST.
					if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
						params.type = LayoutParams.TYPE_PHONE;
					} else {
						params.type = LayoutParams.TYPE_TOAST;
					}

					params.format = PixelFormat.RGBA_8888;
					params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
							| LayoutParams.FLAG_NOT_FOCUSABLE;
					params.gravity = Gravity.LEFT;
					params.x = 0;
					params.y = 0;
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;

					// Dropping the button inside this area hides the floating window.
					areawidthmin = screenWidth / 2 - 100;
					areawidthmax = screenWidth / 2 + 200;
					areaheightmin = screenHeight * 7 / 8 - 100;
					areaheightmax = screenHeight;

					// ACTION_DOWN records the raw pointer position, ACTION_MOVE adds each delta to
					// params, and ACTION_UP either snaps a drag to the edge or treats the gesture
					// as a tap.
					btn_floatView.setOnTouchListener(new OnTouchListener() {
						int lastX, lastY;
						int paramX, paramY;

						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:

								ismove=false;
								

								lastX = (int) event.getRawX();
								lastY = (int) event.getRawY();
								paramX = params.x;
								paramY = params.y;

								break;
							case MotionEvent.ACTION_UP:
								try {
									btn_floatView.setImageAlpha(100);
								} catch (Exception e) {

								}
								
								// A gesture that counted as a move snaps the window to x = 0;
								// otherwise it is a tap that toggles the menu panel and the button
								// alpha.
								if (ismove) {
									ismove = false;
									doxy(params, screenWidth);
								} 
								else
									{
									
									if (isOpenXmt) {
										isOpenXmt = false;
										xmw_xmt_msg.setVisibility(View.GONE);
										try {
											btn_floatView.setImageAlpha(100);
										} catch (Exception e) {

										}
									} else {
										isOpenXmt = true;
										xmw_xmt_msg.setVisibility(View.VISIBLE);
										try {
											btn_floatView.setImageAlpha(255);
										} catch (Exception e) {

										}
									}
								}
								// The drop check runs after both taps and drags: a release inside
								// the area detaches both overlays and stops the service, and a
								// release anywhere else just hides the drop target.
								if (event.getRawX() > areawidthmin
										&& event.getRawX() < areawidthmax
										&& event.getRawY() > areaheightmin
										&& event.getRawY() < areaheightmax) {

									wm.removeView(rview);
									rview = null;
									isAdded = false;
									wm.removeView(boxview);
									boxview = null;
									Intent it = new Intent(
											FloatingWindowService.this,
											FloatingWindowService.class);
									stopService(it);

								} else {
									close_floatbtn.setVisibility(View.GONE);
								}
								break;
							case MotionEvent.ACTION_MOVE:
								int dx = (int) event.getRawX() - lastX;
								int dy = (int) event.getRawY() - lastY;
								params.x += dx;
								params.y += dy;
								lastX = (int) event.getRawX();
								lastY = (int) event.getRawY();
								// The threshold is checked on each event's delta, not on the total
								// distance: dx=3, dy=4 gives 25 > 20 and counts as a move, while
								// dx=4, dy=2 gives exactly 20 and does not.
								if (dx * dx + dy * dy > 20) {
									ismove=true;
								}

								boolean isopen=isOpenXmt;
								// While the menu is open the window is not relaid out, but
								// params.x and params.y still change, so the built-up offset is
								// applied at the next updateViewLayout.
								if (!isopen) {		
										btn_floatView.setImageAlpha(255);
										wm.updateViewLayout(rview, params);
								}

								close_floatbtn.setVisibility(View.VISIBLE);
								// The drop target appears during any drag, and its background
								// changes to show whether the pointer is currently inside the hide
								// area.
								if (event.getRawX() > areawidthmin
										&& event.getRawX() < areawidthmax
										&& event.getRawY() > areaheightmin
										&& event.getRawY() < areaheightmax) {
									close_floatbtn
											.setBackgroundResource(R.drawable.xmw_new_hiddenfloat1);
								} else {
									close_floatbtn
											.setBackgroundResource(R.drawable.xmw_new_hiddenfloat2);
								}

								break;
							}
							return true;
						}
					});

				}
				// The drop-target overlay is added here, and close_floatbtn is looked up from it;
				// the touch listener relies on it being non-null.
				createDeleteFloatView();
				close_floatbtn = (ImageView) boxview
						.findViewById(R.id.close_floatbtn);
				rview.setVisibility(View.GONE);
				wm.addView(rview, params);
				isAdded = true;
			}
			initUI();
		}
	}

	float areawidthmin, areawidthmax, areaheightmin, areaheightmax;

	/**
	 * Ignores screenWidth and always sets x to 0; with LEFT gravity this puts the button at the
	 * left edge.
	 */
	private void doxy(WindowManager.LayoutParams params, int screenWidth) {

		params.x = 0;
		wm.updateViewLayout(rview, params);
	}

	/**
	 * Runs a shell cat on the wlan0 sysfs address file and keeps the first line, trimmed; a null
	 * or empty result, including one caused by an IOException, returns "cantget".
	 */
	private String getMac() {
		long startTime = System.currentTimeMillis();
		String str = null;
		String str2 = "";

		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str2;) {
				str2 = input.readLine();
				if (str2 != null) {
					str = str2.trim();
					break;
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}


		if (str == null) {
			str = "cantget";
		} else {
			if (str.equalsIgnoreCase("")) {
				str = "cantget";
			}
		}

		return str;

	}

	public void dodevices() {
		mHandler.sendEmptyMessage(HANDLE_POSTDEV);
	}

	/**
	 * Collects the MAC, the UUID from DeviceUuidFactory, the device model and "android " plus the
	 * release string, then posts them with the current account; any exception is printed and
	 * nothing is sent.
	 */
	public void getDevices() {
		try {

			String mac = getMac();
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

			String imei = uuid.getDeviceUuid().toString();

			String deviceType = android.os.Build.MODEL;

			String releaseVersion = android.os.Build.VERSION.RELEASE;

			String plantform = "android " + releaseVersion;

			postDevices(XmwTimeData.getInstance().account, imei, mac,
					deviceType, plantform);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the values as form parameters to the ahost base plus "/devices", together with OAppId
	 * as client_id; the response handler is empty, so the result is ignored.
	 */
	private void postDevices(String account, String imei, String mac,
			String devicename, String platform) {

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", account);
		params.put("imei", imei);
		params.put("mac", mac);
		params.put("name", devicename);
		params.put("platform", platform);
		http.Bpost(XmwTimeData.getInstance().ahost + "/devices", params, new StringResponseHandler() {
			@Override
			public void onResponse(String response, URL url, int status) {

			}
		});
	}

	/**
	 * Prefixes matched against the top activity's class name; a match keeps the floating button
	 * hidden.
	 */
	private String[] noShowPackageName = { "com.calribex.calribex",
			"com.calribex.webview", "com.mokredit.payment", "com.alipay.sdk",
			"com.unionpay.uppay" };

	/**
	 * Returns false when the top activity name is unknown or starts with any listed prefix, and
	 * true otherwise.
	 */
	public boolean isRunningForeground() {
		boolean Result = false;
		String currentActivityTask = getTopActivityName(this);
		for (String pn : noShowPackageName) {
			if (currentActivityTask == null) {
				return false;
			}
			if (currentActivityTask.startsWith(pn)) {
				return false;
			}
		}
		Result = true;
		return Result;
	}

	/**
	 * getRunningTasks(1) returns only the most recent task, and this reads its top activity's
	 * class name; the result is null when the list is null or empty.
	 */
	private String getTopActivityName(Context context) {
		String topActivityClassName = null;
		android.app.ActivityManager activityManager = (android.app.ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;

	}

	/**
	 * Same lookup as getTopActivityName, but it returns the package of the top activity.
	 */
	private String getTopActivityPackName(Context context) {
		String topActivityPackName = null;
		android.app.ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityPackName = f.getPackageName();
		}
		return topActivityPackName;

	}

	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;

	}

	/**
	 * True only when the configured PackageName is non-empty and exactly equals the package of the
	 * top task.
	 */
	public boolean isRunningFloatingWindow(Context context) {
		String toppackagename = getTopActivityPackName(context);
		return XmwTimeData.getInstance().PackageName != null
				&& !"".equals(XmwTimeData.getInstance().PackageName)
				&& toppackagename != null
				&& (XmwTimeData.getInstance().PackageName.equals(toppackagename));

	}


	/**
	 * Each call adds boxview to the window manager, reusing the inflated view if one exists, so
	 * the view must be detached before this runs again. Unlike the button, it always uses
	 * TYPE_PHONE regardless of API level.
	 */
	public void createDeleteFloatView() {
		boxparams = new WindowManager.LayoutParams();

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		boxparams.type = LayoutParams.TYPE_PHONE;
		boxparams.format = PixelFormat.RGBA_8888;
		boxparams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		boxparams.x = 0;
		boxparams.y = 0;
		boxparams.width = LayoutParams.WRAP_CONTENT;
		boxparams.height = LayoutParams.WRAP_CONTENT;
		LayoutInflater reinflater = LayoutInflater.from(getApplication());
		if (boxview == null) {
			boxview = (RelativeLayout) reinflater.inflate(
					R.layout.floatbox, null);
		}
		wm.addView(boxview, boxparams);

	}

	/**
	 * These setters change static state only; the polling loop applies them on its next tick.
	 */
	public static void showFloating() {
		ishowfloating = true;
	}

	public static void dismissFloating() {
		ishowfloating = false;

	}

	public static void dismissFloatingMsg() {
		isOpenXmt = false;

	}

	RelativeLayout xmw_xmt_msg;
	TextView xmw_xmt_title1;
	TextView xmw_xmt_title2;
	RelativeLayout xmw_xmt_title3;

	/**
	 * Must run after rview is inflated, because the three menu entries are looked up from it and
	 * bound to mclick.
	 */
	public void initUI() {
		xmw_xmt_msg = (RelativeLayout) rview
				.findViewById(R.id.xmw_xmt_msg);
		xmw_xmt_title1 = (TextView) rview
				.findViewById(R.id.xmw_xmt_title1);
		xmw_xmt_title2 = (TextView) rview
				.findViewById(R.id.xmw_xmt_title2);
		xmw_xmt_title3 = (RelativeLayout) rview
				.findViewById(R.id.xmw_xmt_title3);
		xmw_xmt_title1.setOnClickListener(mclick);
		xmw_xmt_title2.setOnClickListener(mclick);
		xmw_xmt_title3.setOnClickListener(mclick);

	}

	/**
	 * The first two entries open web pages with the current access token, and the second also
	 * carries client_id. The third writes "1" under isqiehuan in the "xmw" preferences, hides the
	 * button, clears the token and starts login again through XmwMatrix.
	 */
	public OnClickListener mclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == xmw_xmt_title1) {
				String titleurl = "https://m.sdkportal.example/sdk/v1/users/androidhome?access_token="
						+ XmwTimeData.getInstance().access_token;
				OpenWeb("账号", titleurl);
			} else if (v == xmw_xmt_title2) {
				String titleurl = "https://m.sdkportal.example/sdk/v1/users/androidvip?access_token="
						+ XmwTimeData.getInstance().access_token
						+ "&client_id="
						+ XmwTimeData.getInstance().OAppId;
				OpenWeb("尊享", titleurl);
			} else if (v == xmw_xmt_title3) {
				SharedPreferences sp = getSharedPreferences("xmw",
						Context.MODE_PRIVATE);
				sp.edit().putString("isqiehuan", "1").commit();
				XmwLog.e("xmt中切换账号");
				ishowfloating=false;

				XmwTimeData.getInstance().access_token = "";
				XmwMatrix.getInstance().invokeLogin(
						XmwMatrix.getInstance().mcontext,
						XmwMatrix.getInstance().LoginCallback,
						XmwTimeData.getInstance().islandscape);

			}

		}
	};

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
	 * rather than from an activity.
	 */
	public void OpenWeb(String title, String titleurl) {
		Intent it = new Intent(getApplicationContext(), AccountActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("title", title);
		it.putExtra("titleurl", titleurl);
		startActivity(it);

	}

}
