/*
 * Base for fragments that build their layout in the onCreateView(Bundle) hook: the framework call
 * stores the inflater and container, runs the hook, and returns whatever setContentView recorded.
 * Once the view exists, onViewCreated finds the v_left, v_title and v_right action-bar views and
 * wires them to one listener that routes to overridable onLeftClick and onRightClick. Title, side
 * and background setters only store values and call resetActionbar, so they can run before or
 * after the views are found. Arguments are read through getValue with a default.
 */
package com.misavio.bfsy.fragment;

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
import com.misavio.bfsy.callback.mClickCallback;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    public final String TAG = getClass().getName();

    private LayoutInflater inflater;
    private ViewGroup container;
    private View contentView;
    private TextView v_left, v_title, v_right,v_balance;
    /**
     * Static and shared by every subclass: onAttach overwrites it, so it holds whichever
     * BaseFragment attached most recently, and it is not cleared on detach.
     */
    public static BaseFragment Instance;

    /**
     * Zero means unset: a titleBg of 0 leaves the layout's title background, while an rLeft or
     * rRight of 0 clears that side's background in resetActionbar.
     */
    private int titleBg = 0, rLeft = 0, rRight = 0;
    private ProgressBar v_progress;
    private CharSequence sTitle;
    private CharSequence sLeft = "", sRight = "";
    private CharSequence sBalance = "";
    private Context context;
    private LinearLayout ll_balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are kept only so the hook's setContentView(int) can inflate
        // against the parent; they are dropped again in onDestroyView.
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        // If the hook set no content, the default Fragment result is returned instead.
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    /**
     * 初始化各种View 在这里设置setContentView
     */
    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these references dropped, findViewById returns null and setContentView(int) cannot
        // be used until the next onCreateView.
        contentView = null;
        container = null;
        inflater = null;
    }

    public Context getApplicationContext() {
        // Application context captured in onCreate; null before that call.
        return context;
    }

    public void setContentView(int layoutResID) {
        // Passing the container with attachToRoot false gives the root its layout params without
        // adding it; this needs the inflater stored by onCreateView.
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private mChildFragmentManager field by reflection
            // after detaching; if the library lacks that field or denies access, the failure is
            // rethrown as an unchecked RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    public static BaseFragment getInstance() {
        return Instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Instance = (BaseFragment) this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned its view, so the action-bar ids are looked up in
        // the final content.
        initActionbar(view);
    }

    public final void runOnUiThread(Runnable action) {
        // Actions are dropped without notice when the fragment is detached or its activity is
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(action);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int resId) {
        // Uses getView(), so it only works after onCreateView has returned; the cast is unchecked
        // and fails at the caller if the type is wrong.
        return (T) getView().findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defValue) {
        Bundle bundle = getArguments();
        T value = defValue;
        // Without arguments, or when the key is absent or mapped to null, defValue is returned;
        // for example getValue("id", 0) with no arguments yields 0.
        if (bundle != null) {
            try {
                if ((value = (T) bundle.get(key)) == null) {// 值存在，但为空，则采用默认值
                    value = defValue;
                }
            } catch (ClassCastException e) {// 类型不正确
            }
        }
        return value;
    }

    public void onPageStart() {
    }

    public void onPageEnd() {
    }

    public boolean isDestroyed() {
        return getActivity() == null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) {
        return (T) getValue(key, null);
    }

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Delegates to the activity, so it must be called while attached.
        return getActivity().bindService(service, conn, flags);
    }

    public void unbindService(ServiceConnection conn) {
        getActivity().unbindService(conn);
    }

    public void setTitle(CharSequence title) {
        sTitle = title;
        resetActionbar();
    }

    public void setTitleBackground(int resId) {
        titleBg = resId;
        resetActionbar();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the v_left and v_right ids are dispatched; clicks from a view with any other id
            // do nothing.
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

    private void initActionbar(View view) {

        v_left = (TextView) view.findViewById(R.id.v_left);
        v_title = (TextView) view.findViewById(R.id.v_title);
        v_right = (TextView) view.findViewById(R.id.v_right);

        // Each action-bar view is optional, so layouts without one of these ids still work.
        if (v_left != null)
            v_left.setOnClickListener(clickListener);

        if (v_right != null)
            v_right.setOnClickListener(clickListener);
        if (ll_balance != null) {
            ll_balance.setOnClickListener(clickListener);
        }
        // Applies any title or side values that were set before the views were found.
        resetActionbar();
    }

    /**
     * Every view is null-checked, so setters can run before onViewCreated and their stored
     * values are applied later.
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
    	if (titleBg != 0 && v_title != null)
            v_title.setBackgroundResource(titleBg);
    	
    	
        if (v_balance != null) {
            v_balance.setText(sBalance);
        }
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Only views whose layout params support margins are changed, and others are left
        // untouched; requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public void setLeftMargins(int l, int t, int r, int b) {
        // v_left is only set after onViewCreated, so calling this earlier passes null to
        // setMargins.
        setMargins(v_left, l, t, r, b);
    }

    public void setRightMargins(int l, int t, int r, int b) {
        setMargins(v_right, l, t, r, b);
    }

    public void setLeft(int res) {
        rLeft = res;
        resetActionbar();
    }

    public void setRight(CharSequence title) {
        sRight = title;
        resetActionbar();
    }

    public void setLeft(CharSequence title) {
        sLeft = title;
        resetActionbar();
    }

    public void setRight(int res) {
        rRight = res;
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
        v_title.setVisibility(View.GONE);
    }

    public void showTitle() {
        v_title.setVisibility(View.VISIBLE);
    }

    public void hidePbar() {
        if (v_progress == null)
            return;
        // The progress bar and the right view swap visibility, so the right action is hidden while
        // progress shows.
        v_progress.setVisibility(View.GONE);
        v_right.setVisibility(View.VISIBLE);
    }

    public void showPbar() {
        if (v_progress == null)
            return;
        v_progress.setVisibility(View.VISIBLE);
        v_right.setVisibility(View.GONE);
    }

    public void showBalance() {
        if (ll_balance != null)
            ll_balance.setVisibility(View.VISIBLE);
    }

    public void hideBalance() {
        if (v_balance != null)
            v_balance.setVisibility(View.GONE);
    }

    public void setBalance(CharSequence balance) {
        // The stored text is kept until v_balance is available, and resetActionbar applies it
        // again.
        sBalance = balance;
        showBalance();
        if (v_balance != null)
            v_balance.setText(sBalance);
    }

    public void onLeftClick(View v) {

    }

    public void onRightClick(View v) {

    }

    public void onBalanceClick(View v) {
    }


    /**
     * 重设ListView的分割线
     */
    public void setDivider(ListView plv) {
        // The divider height is in pixels, giving a one-pixel line in cut_line_gray; getActivity()
        // must be non-null.
        plv.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.cut_line_gray)));
        plv.setDividerHeight(1);
    }

    public void mClickListener(final View v, final Object o, final mClickCallback callback) {

        // The listener ignores its own argView, passes the captured v and o, and calls callback
        // only when T.isFastClick() returns false.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View argView) {
                // 防止快速点击效果
                if (!com.misavio.bfsy.utils.T.isFastClick()) {
                    callback.mOnClick(v, o);
                }
            }
        });
    }
}
