/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching Intent, with a
 * "current/total" counter above it. onCreate builds the save popup first. initView then reads the
 * extras, fills the MyViewPager through ImageAdapter, and attaches a fade-and-shrink page
 * transformer plus ImageListener. Each page is a MyPhotoView that ImageLoader fills
 * asynchronously. Tapping a page closes the activity, while long-pressing records its index in
 * clickPos and opens the popup. The popup's button downloads images[clickPos] to a timestamped
 * .jpg file.
 */
package com.misavio.bfsy.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavio.bfsy.R;
import com.misavio.bfsy.photoview.MyPhotoView;
import com.misavio.bfsy.photoview.MyViewPager;
import com.misavio.bfsy.utils.L;
import com.misavio.bfsy.utils.PathUtil;
import com.misavio.bfsy.utils.img.ImageOptHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class PictureDetailActivity extends  BaseActivity{
	private PictureDetailActivity instance;
	private String[] images;//photoview全屏图片查看
	private MyViewPager mvp;
	private TextView page_text;
	private PopupWindow pop;//长按图片后 ，保存根目录的pop
	/**
	 * Starting page index, taken from the "pos" extra; 0 when that extra is absent.
	 */
	private int pos = 0;
	/**
	 * Index of the last long-pressed page. The popup's save button downloads images[clickPos], so
	 * a long press must set it before the popup appears.
	 */
	private int clickPos = 0;
	/**
	 * The first instantiateItem call sets this, so only that call writes the counter; after that
	 * onPageSelected keeps the counter current.
	 */
	public boolean isInstantiateItem = false;
	private ImageAdapter adapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scaleviewpager);
		instance = this;
		// The popup is built before initView so that pop exists before any page registers the
		// long-press handler that shows it.
		initPopuWindow();
		initView();
	}
	private void initView() {
		pos = getIntent().getIntExtra("pos", 0);
		if (getIntent().getBooleanExtra("isLandScape", false)) {
			L.i("横屏");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// The "list" extra must be present, because its length is read right below and the adapter
		// uses the same array.
		images = getIntent().getStringArrayExtra("list");	
		System.out.println("----------");
		System.out.println(pos+1);
		System.out.println("共"+images.length+"张图");
		page_text = (TextView) findViewById(R.id.page_text);
		// The counter is 1-based: page 0 of 5 images shows 1/5.
		page_text.setText((pos+1)+"/"+images.length);
		mvp = (MyViewPager)findViewById(R.id.mvp);
		adapter = new ImageAdapter(images);
		mvp.setAdapter(adapter);
		mvp.setCurrentItem(pos);
		// The true argument reverses the drawing order, so the left page is drawn on top and
		// slides over the page coming in from the right.
		mvp.setPageTransformer(true, new ViewPager.PageTransformer() {
			private static final float MIN_SCALE = 0.75f;
			@Override
			public void transformPage(View view, float position) {
				int pageWidth = view.getWidth();
				if(position < -1){//[-Infinity,-1)//不做动画
					view.setAlpha(0);
				} else if (position <= 0) { // [-1,0]
					view.setAlpha(1);
					view.setTranslationX(0);
					view.setScaleX(1);
					view.setScaleY(1);
				} else if (position <= 1) { // (0,1]
					view.setAlpha(1 - position);
					view.setTranslationX(pageWidth * -position);
					float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
							* (1 - Math.abs(position));
					view.setScaleX(scaleFactor);
					view.setScaleY(scaleFactor);
				} else {// (1,+Infinity]//不做动画
					view.setAlpha(0);
				}
			}
		});
		mvp.addOnPageChangeListener(new ImageListener());
	}
	/**
	 * 长按图片后 弹出保存游戏图片的pop
	 */	
	private void initPopuWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.layout_popuwindow_bigimg, null);
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A non-null background together with outside touch lets a touch outside the popup dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		TextView tv1 = (TextView) popView.findViewById(R.id.tv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				System.out.println("保存游戏图片到相册");
					// Downloads the long-pressed page's URL into PathUtil.camarePath. The file is
					// named from the current time in the pattern yyyy-MM-dd HH:mm:ss plus .jpg,
					// and the popup is dismissed before the request starts.
					OkHttpUtils.get().url(images[clickPos])
					.build()
					.execute(new FileCallBack(PathUtil.camarePath,com.misavio.bfsy.utils.T.millisecondToTime(System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss") + ".jpg"){
						@Override
						public void onError(Call call, Exception e, int id) {
							com.misavio.bfsy.utils.T.toast("保存失败");
							System.out.println("错误码:"+id);
						}
						@Override
						public void onResponse(File response, int id) {
							System.out.println(response.getAbsolutePath());
							com.misavio.bfsy.utils.T.toast_long("成功保存到："+response.getAbsolutePath());
						}
					});
			}
		});
	}
	public class ImageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int pos) {
			page_text.setText((pos+1)+"/"+images.length);
			if(adapter==null){
				adapter = new ImageAdapter(images);
				mvp.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	public class ImageAdapter extends PagerAdapter {
		private String[] paths;
		/**
		 * paths is the same array as images, and getCount follows its length.
		 */
		public ImageAdapter(String[] paths) {
			this.paths = paths;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			if(!isInstantiateItem ){
				isInstantiateItem = true;
				page_text.setText((position+1)+"/"+images.length);
			}
			if(paths[position] == null){
				return null;
			}
			final MyPhotoView phtotView = new MyPhotoView(container.getContext());
			// The bitmap arrives in a callback, so the page is added empty and filled once loading
			// completes; the captured view is the same one placed in the container.
			ImageLoader.getInstance().loadImage(paths[position],ImageOptHelper.getImgOptions2(),new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					phtotView.setImageBitmap(loadedImage); 
				}
			});
			phtotView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// position is final and captured per page, so each page records its own index.
					clickPos = position;
					System.out.println("触发长按="+clickPos);
					pop.showAtLocation(phtotView, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
					// Returning true consumes the long press.
					return true;
				}
			});
			phtotView.setOnPhotoTapListener(new OnPhotoTapListener(){
			    @Override
			    public void onPhotoTap(ImageView view, float x, float y) {
			        // A single tap on the image closes the gallery.
			        finish();
			    }
			});
			container.addView(phtotView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself serves as the page key: isViewFromObject compares it by identity and
			// destroyItem removes it.
			return phtotView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return paths.length;
		}
	}	
}
