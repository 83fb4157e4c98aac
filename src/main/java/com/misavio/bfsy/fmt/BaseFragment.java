/*
 * Provides a base fragment whose subclasses build their view by calling setContentView from the
 * no-argument onCreateView hook, using the inflater and container stored just before the hook
 * runs. After the framework reports the view created, it looks up a title bar made of left, title
 * and right text views by fixed ids and applies the title text, side texts and backgrounds kept in
 * fields, so the setters work both before and after the view exists. It also keeps a static
 * reference to the most recently attached instance. Further helpers cover argument lookup with
 * defaults, annotation-driven view injection and reflective click dispatch.
 */
package com.misavio.bfsy.fmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.callback.ViewInject;
import com.misavio.bfsy.callback.mClickCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 所有Fragment父类
 */
public class BaseFragment extends Fragment {
	public static BaseFragment Instance;
	public final String TAG = this.getClass().getName();

	private View contentView;
	private ViewGroup container;
	private LayoutInflater inflater;
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both are stored before the hook runs because setContentView(int) inflates with them;
		// after onDestroyView they are null again.
		this.inflater = inflater;
		this.container = container;
		onCreateView(savedInstanceState);
		// When the hook set no content view, the framework default is returned, which yields no
		// view.
		if (contentView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so findViewById returns null until the next onCreateView sets a new content
		// view.
		contentView = null;
		container = null;
		inflater = null;
	}
	
	/**
	 * Holds the application context set in onCreate; it is null before onCreate runs.
	 */
	public Context getApplicationContext(){
		return context;
	}
	
	/**
	 * 替代父类的onCreateView方法, 建议使用 setContentView 设置 contentView
	 */
	protected void onCreateView(Bundle savedInstanceState) {
	};

	/**
	 * 根据layout id加载view, 并设置contentview
	 */
	public void setContentView(int layoutId) {
		setContentView(inflater.inflate(layoutId, container, false));
	}

	/**
	 * 设置 ContentView
	 */
	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * 获取根布局
	 */
	public View getContentView() {
		return contentView;
	}

	public View findViewById(int i) {
		View view = null;
		if (contentView != null){
			view = contentView.findViewById(i);
		}
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Reflection clears the framework's private child fragment manager field after detach; if
		// that field is absent the lookup error is rethrown as a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is non-null here because onAttach runs before onCreate.
		context = getActivity().getApplicationContext();
	}
	
	public static BaseFragment getInstance() {
		return Instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach overwrites the shared reference, so getInstance returns whichever fragment
		// attached last; nothing in this class resets it.
		Instance = this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Title bar lookup runs only once the view exists, so title values set earlier are applied
		// here.
		initActionbar(view);
	}
	
	public void onPageEnd() {
		
	}

	public void onPageStart() {
		
	}
	
	public final void runOnUiThread(Runnable runnable) {
		// The runnable is dropped without notice when the fragment is detached or its activity is
		// finishing.
		if (this.getActivity() != null && !this.getActivity().isFinishing())
			this.getActivity().runOnUiThread(runnable);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		// Searches the framework's view from getView, not contentView, and throws if no view has
		// been created yet.
		return (T) getView().findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String key, T defaultValue) {
		// Returns defaultValue when there are no arguments, the key is absent, or it maps to null;
		// for example getValue("id", 0) gives 5 when "id" holds 5 and gives 0 when it is missing.
		Bundle bundle = getArguments();
		if (bundle != null) {
			T val;
			try {
				val = (T) bundle.get(key);

			} catch (ClassCastException e) {
				val = defaultValue;
			}

			if (val == null) {
				val = defaultValue;
			}
			return val;
		}

		return defaultValue;
	}

	public boolean isDestroyed() {
		// True whenever no activity is attached, which includes the time before onAttach.
		return getActivity() == null;
	}

	public <T> T getValue(String key) {
		return getValue(key, null);
	}

	/**
	 * 绑定另一个service
	 */
	public boolean bindService(Intent i, ServiceConnection conn, int flag) {
		return getActivity().bindService(i, conn, flag);
	}

	/**
	 * 解除其它service的绑定
	 */
	public void unbindService(ServiceConnection conn) {
		getActivity().unbindService(conn);
	}

	
	// ========== 初始化actionbar ==========
	/**
	 * 设置title
	 */
	public void setTitle(CharSequence title) {
		// Each title-bar setter stores its value and re-applies everything, so calls made before
		// the view exists take effect later in initActionbar.
		this.sTitle = title;
		resetActionbar();
	}
	
	/**
	 * 设置Title 的背景, 只是View的背景 不设置 左/右
	 */
	public void setTitleBackground(int id) {
		titleBg = id;
		resetActionbar();
	}
	/**
	 * Zero means no title background, and resetActionbar then leaves the title background
	 * untouched.
	 */
	private int titleBg = 0;
	
	/**
	 * 右侧响应点击
	 */
	public void onRightClick(View view) {
		
	}
	/**
	 * 左侧响应点击
	 */
	public void onLeftClick(View view) {
		
	}
	
	private TextView v_left;
	private TextView v_title;
	private TextView v_right;
	// actionbar 对应背景
	private int rLeft = 0;
	private int rRight = 0;
	// actionbar 对应文字
	private CharSequence sTitle;
	private CharSequence sLeft = "";
	private CharSequence sRight = "";
	private CharSequence sBalance = "";
	
	/**
	 * Views are found by fixed ids in whatever layout was created; a layout without them leaves
	 * these fields null, and every null check below then skips that view.
	 */
	private void initActionbar(View view) {
		v_left = (TextView) view.findViewById(R.id.v_left);
		v_title = (TextView) view.findViewById(R.id.v_title);
		v_right = (TextView) view.findViewById(R.id.v_right);
		
		if (v_left != null) {
			
			v_left.setOnClickListener(clickListener);
		}
		if (v_right != null) {
			
			v_right.setOnClickListener(clickListener);
		}
		if (ll_balance != null) {
			ll_balance.setOnClickListener(clickListener);
		}
		resetActionbar();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Routes clicks by view id to the overridable onLeftClick and onRightClick hooks.
			switch (v.getId()) {
			case R.id.v_left:
				onLeftClick(v);
				break;
			case R.id.v_right:
				onRightClick(v);
				break;
			}
		}
	};
	
	/**
	 * Re-applies all stored title-bar state each time it is called, rather than only the value
	 * that changed.
	 */
	protected void resetActionbar() {
		if (v_title != null) {
			v_title.setText(sTitle);
		}

		if (v_left != null) {
			 v_left.setBackgroundResource(rLeft);
			v_left.setText(sLeft);
		}

		if (v_right != null) {
			v_right.setBackgroundResource(rRight);
			v_right.setText(sRight);
		}
		
		if (titleBg != 0 && v_title != null) {
			v_title.setBackgroundResource(titleBg);
		}
		
		if (v_balance != null) {
			v_balance.setText(sBalance);
		}
	}
	
	
	public static void setMargins(View v, int l, int t, int r, int b) {
	    // Only layout params that carry margins are changed; for any other kind the call does
	    // nothing. Values are in pixels.
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	
	public void setLeftMargins(int l, int t, int r, int b) {
		setMargins(v_left, l, t, r, b);
	}
	public void setRightMargins(int l, int t, int r, int b) {
		setMargins(v_right, l, t, r, b);
	}
	
	public void setLeft(int resId) {
		rLeft = resId;
		resetActionbar();
	}

	public void setRight(CharSequence text) {
		sRight = text;
		resetActionbar();
	}
	
	public void setLeft(CharSequence text) {
		sLeft = text;
		resetActionbar();
	}
	public void setRight(int resId) {
		rRight = resId;
		resetActionbar();
	}
	
	public CharSequence getTitle() {
		return sTitle;
	}
	
	public View getLeft() {
		return v_left;
	}
	
	public TextView getRight() {
		return v_right;
	}
	
	public void hideTitle() {
		// Unlike resetActionbar, there is no null check here, so the layout must contain v_title.
		v_title.setVisibility(View.GONE);
	}
	
	public void showTitle() {
		v_title.setVisibility(View.VISIBLE);
	}
	
	public void hidePbar() {
		if (v_progress == null)
			return;
		// The progress bar and the right view swap visibility so only one of them shows.
		v_progress.setVisibility(View.GONE);
		v_right.setVisibility(View.VISIBLE);
	}
	
	public void showPbar() {
		if (v_progress == null)
			return;
		v_progress.setVisibility(View.VISIBLE);
		v_right.setVisibility(View.GONE);
	}
	 private ProgressBar v_progress;
	 
	 private LinearLayout ll_balance;
		private TextView v_balance;
		
		public void showBalance() {
			if (ll_balance != null)
				ll_balance.setVisibility(View.VISIBLE);

		}
		public void hideBalance() {
			if (v_balance != null)
				v_balance.setVisibility(View.GONE);
		}
		
		public void setBalance(CharSequence text) {
			// Stores the text, shows the balance container, then sets the text when the view
			// exists.
			sBalance = text;
			showBalance();
			if (v_balance != null)
				v_balance.setText(sBalance);
		}
		
		public void onBalanceClick(View view) {
			
		}
		
		
	 public void setDivider(ListView lv) {
			lv.setDivider(new ColorDrawable(
					getActivity().getResources().getColor(R.color.cut_line_gray)));
			// The divider is one pixel high, colored from the cut_line_gray resource.
			lv.setDividerHeight(1);
		}
		
	 public void mClickListener(View v,final Object data,final mClickCallback callback){
		 v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is ignored when T.isFastClick returns true; otherwise the callback
				// gets the view and the bound data.
				if(com.misavio.bfsy.utils.T.isFastClick()){
					return;
				}
				callback.mOnClick(v,data);
			}
		});
	 }
	 
	 public void doViewInject(Context ctx) {
			Class<?> cls1 = ctx.getClass();
			// Only fields declared on ctx's own class are scanned, not inherited ones. Each
			// annotated field with a non-zero id is filled from the activity's view hierarchy, not
			// from this fragment's content view.
			for (Field field : cls1.getDeclaredFields()) {
				boolean annotationPresent = field
						.isAnnotationPresent(ViewInject.class);
				if (annotationPresent) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					int id = inject.id();
					if (id != 0) {

						try {
							field.setAccessible(true);
							field.set(ctx, getActivity().findViewById(id));
						} catch (Exception e) {
							e.printStackTrace();
						}

						String clickClzMethod = inject.click();
						System.out.println("传过来的click," + clickClzMethod);
						// A click handler is bound only when the annotation names a method.
						if (!clickClzMethod.equalsIgnoreCase("")) {
							bindClick(ctx, field, clickClzMethod);
						}

					}
				}

			}
		}
	 
		private void bindClick(Object ctx, Field field, String clickClzMethod) {
			try {
				Object _v =field.get(ctx);
				// A field left null, for example when no view had that id, fails the instanceof
				// check and gets no listener.
				if(_v instanceof View){
				((View)_v).setOnClickListener(new onBindClick(ctx).click(clickClzMethod));
				
					}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		
		
		/**
		 * Holds a target object and a method name; click() sets the name and returns this so the
		 * listener can be built in one expression.
		 */
		public class onBindClick implements android.view.View.OnClickListener {
			public onBindClick(Object object) {
				ctx = object;
			}
			
			public onBindClick click(String methodName){
				this.methodName = methodName;
				return this;
			}

			public Object ctx;
			public String methodName;
			
			public void onClick(View view) {
				InvokeClick(ctx, methodName, view);

			}

			private Object InvokeClick(Object context, String methodName,
					Object... params) {
				if (context == null)
					return null;
				Method method;
				try {
					// The method must be declared directly on the target's class and take a single
					// View; if it is not found, the exception is printed and null is returned.
					method = context.getClass().getDeclaredMethod(methodName,
							View.class);

					if (method != null) {
						method.setAccessible(true);
						return method.invoke(context, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("反射调用点击事件,Exception");
				} 
				return null;
			}

		}
		
}
