/*
 * Shows a swipeable gallery of pictures for the id passed in the launching Intent as "mId", with a
 * page counter and a like button. Every onResume refetches the list through HttpUtil. MyHandler
 * parses the reply into data, refills images, and then attaches or refreshes the pager;
 * ImageAdapter reads images by reference. The page listener and the first instantiateItem call
 * keep curIndex, the counter and the like state in step with the visible page. A like is sent with
 * curIndex as its index, and its success reply (what 1) starts a fresh fetch so counts update.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavio.bfsy.App;
import com.misavio.bfsy.R;
import com.misavio.bfsy.http.HttpRequestBuilder;
import com.misavio.bfsy.http.HttpUtil;
import com.misavio.bfsy.model.ErrorModel;
import com.misavio.bfsy.model.PictureDetailModel;
import com.misavio.bfsy.photoview.MyPhotoView;
import com.misavio.bfsy.photoview.MyViewPager;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.SharedPreferencesHelper;
import com.misavio.bfsy.utils.T;

import java.util.List;

public class PictureDetailActivity2 extends BaseActivity implements View.OnClickListener {

	private MyViewPager mvp;
	private LinearLayout layout_zan;
	private ImageView img_zan;
	private TextView tv_zan, page_text;
	private ImageView img_back;

	/**
	 * data and images are parallel lists: images entry i is data.get(i).pic, and MyHandler
	 * rebuilds both together, so one page position indexes either list.
	 */
	private List<com.misavio.bfsy.model.PictureDetailModel.Datas> data = null;
	private List<String> images;
	private String mId = null;
	/**
	 * Set by the first instantiateItem so the header is filled for the initial page, which
	 * onPageSelected does not report. It is never reset, so after a refetch MyHandler and
	 * onPageSelected keep the header current.
	 */
	public boolean isInstantiateItem = false;
	/**
	 * Position of the visible page; it is sent as "index" when liking and picks the like icon
	 * after a refetch.
	 */
	private int curIndex = 0;
	private ImageAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pic_list);
		setLeft(R.drawable.back);
		setTitle("福利图");
		initView();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		onBackPressed();
	}

	private void initView() {
		// Without an id the method returns before any view is bound or the adapter is made, so
		// those fields stay null.
		mId = getIntent().getStringExtra("mId");
		if (mId == null) {
			L.e("mId为null");
			return;
		}
		data = New.list();
		images = New.list();
		img_zan = (ImageView) findViewById(R.id.img_zan);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		page_text = (TextView) findViewById(R.id.page_text);
		img_back = (ImageView) findViewById(R.id.img_back);
		layout_zan = (LinearLayout) findViewById(R.id.layout_zan);
		mvp = (MyViewPager) findViewById(R.id.mvp);
		mvp.setOnPageChangeListener(new ImageListener());
		// The adapter holds the same images list that MyHandler clears and refills in place, so
		// notifyDataSetChanged sees the new contents without a new adapter.
		adapter = new ImageAdapter(images);
		img_back.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		requestData();
	}

	public void requestData() {
		String account = SharedPreferencesHelper.getString("username", "");
		HttpRequestBuilder params = new HttpRequestBuilder()
				.url("http://api.example/v1/pictures")
				.addParams("id", mId);
		if (!account.equals("")) {
			params.addParams("account", account);
		} else {
			params.addParams("account", account);
		}
		// what 0 routes the reply to the list branch of MyHandler.
		HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), 0, 999);
	}

	public void doGood() {
		String account = SharedPreferencesHelper.getString("username", "");
		// An empty stored username means no one is logged in, so the login screen opens instead of
		// a request being sent.
		if (account.equals("")) {
			L.e("请登录！");
			T.toLogin(PictureDetailActivity2.this);
		} else {
			HttpRequestBuilder params = new HttpRequestBuilder()
					.url("http://api.example/v1/pictures/good")
					.addParams("id", mId)
					.addParams("account", account)
					.addParams("index", String.valueOf(curIndex));
			// what 1 makes MyHandler toast and refetch, which is how the new count and icon
			// appear.
			HttpUtil.myRequest(params, HttpRequestBuilder.HttpMethod.GET, new MyHandler(), 1, 999);
		}
	}

	public class ImageAdapter extends PagerAdapter {
		private List<String> paths;

		public ImageAdapter(List<String> list) {
			paths = list;
		}

		/**
		 * Returns the default result, so pages already built are kept after notifyDataSetChanged
		 * and show a changed URL only once recreated.
		 */
		public int getItemPosition(Object object) {
			// 当调用 notifyDataSetChanged() 时，该方法会被系统调用。
			return super.getItemPosition(object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Example: opening with three pictures builds page 0 first, so the counter reads "1/3"
			// with page 0's like count. The pager also pre-builds page 1, but the flag stops that
			// from overwriting the header.
			if (!isInstantiateItem) {
				isInstantiateItem = true;
				curIndex = position;
				page_text.setText(position + 1
						+ "/" + images.size());
				tv_zan.setText(String.valueOf(data.get(position).good));
				if (data.get(position).is_good == 0) {
					img_zan.setImageResource(R.drawable.fl_xin);
				} else {
					img_zan.setImageResource(R.drawable.fl_xin_click);
				}
				layout_zan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field data at click time, so the flag comes from the latest
						// reply; a picture already liked ignores the tap.
						if (data.get(position).is_good == 0) {
							doGood();
						}
					}
				});
			}
			View obj = null;
			if (paths.get(position) != null) {
				MyPhotoView imageView = new MyPhotoView(container.getContext());
				imageView.loadImage(paths.get(position));
				obj = imageView;
			}
			// The page view itself is the key object, which isViewFromObject compares by identity
			// and destroyItem removes.
			container.addView(obj, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return paths.size();
		}
	}

	public class ImageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Mirrors the header update in instantiateItem; change both together.
			curIndex = position;
			page_text.setText(position + 1
					+ "/" + images.size());
			tv_zan.setText(String.valueOf(data.get(position).good));
			if (data.get(position).is_good == 0) {
				img_zan.setImageResource(R.drawable.fl_xin);
			} else {
				img_zan.setImageResource(R.drawable.fl_xin_click);
			}
			layout_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.get(position).is_good == 0) {
						doGood();
					}
				}
			});
		}
	}

	public class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json = (String) msg.obj;
				PictureDetailModel gModel = New.parseInfo(json, PictureDetailModel.class);
				data = gModel.data;
				images.clear();
				for (PictureDetailModel.Datas d : data) {
					images.add(d.pic);
				}
				// The adapter is attached only after the first reply, so getCount and
				// instantiateItem never run against empty lists; later replies just notify.
				if (mvp.getAdapter() == null) {
					mvp.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// Guards curIndex against a shorter list. Example: curIndex 5 with 3 items falls
				// to fl_xin_click.
				if (curIndex < data.size() && data.get(curIndex).is_good == 0) {
					img_zan.setImageResource(R.drawable.fl_xin);
				} else {
					img_zan.setImageResource(R.drawable.fl_xin_click);
				}
				break;
			case 1:
				T.toast(App.getInstance(), "点赞成功！");
				requestData();
				break;
			case 404:
				// A 404 reply carries an error JSON whose description is shown as a toast.
				String json_e = (String) msg.obj;
				ErrorModel eModel = New.parseInfo(json_e, ErrorModel.class);
				T.toast(App.getInstance(), eModel.error_description);
				break;
			default:
				break;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
