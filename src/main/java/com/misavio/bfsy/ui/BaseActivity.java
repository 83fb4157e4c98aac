/*
 * Base for the app's screens. It reports resume and pause to both analytics services, styles the
 * status bar whenever a layout is set, and runs an optional custom title bar. Title text and
 * background resources are kept in fields and reapplied by resetActionbar, so the setters work
 * before or after setContentView, and title-bar views missing from the layout are skipped. It also
 * provides an empty-view toggle, a loading dialog pair and left/right click hooks that subclasses
 * can override.
 */
package com.misavio.bfsy.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.misavio.bfsy.R;
import com.misavio.bfsy.statusbar.StatusBarUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class BaseActivity
        extends FragmentActivity {
    private TextView v_title, v_left;
    public TextView v_right;
    private ViewGroup rl_left, rl_right;
    private int titleBg = 0;
    private int rLeft = 0;
    private int rRight = 0;
    public CharSequence sTitle = "";
    private CharSequence sLeft = "";
    private CharSequence sRight = "";

    /**
     * Records the last value passed to setBarType. resetActionbar does not reapply these colours.
     */
    public int barType = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These calls are paired with the ones in onPause, so subclasses that override either
        // method must call super.
        MobclickAgent.onResume(this);
        StatService.onResume(this);//腾讯
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);//腾讯
    }

    @SuppressLint("InlinedApi")
    @Override public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Requests dark status-bar icons. The following unconditional call applies the same colour
        // whether or not that request succeeded.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0xffffd526);
        }
        StatusBarUtil.setStatusBarColor(this, 0xffffd526);

        // Runs after super.setContentView so that findViewById searches the new layout.
        initActionbar();
    }

    /**
     * Binds the title-bar views and routes taps on both containers to clickListener, then pushes
     * the stored texts and resources into them.
     */
    public void initActionbar() {
        v_left = (TextView) findViewById(R.id.v_left);
        v_title = (TextView) findViewById(R.id.v_title);
        v_right = (TextView) findViewById(R.id.v_right);
        rl_left = (ViewGroup) findViewById(R.id.rl_left);
        rl_right = (ViewGroup) findViewById(R.id.rl_right);

        if (rl_left != null)
            rl_left.setOnClickListener(clickListener);
        if (rl_right != null)
            rl_right.setOnClickListener(clickListener);
        resetActionbar();
    }

    /**
     * 刷新显示
     */
    private void resetActionbar() {
        // A resource id of 0 clears the background, so sides without a resource show no image.
        if (v_title != null)
            v_title.setText(sTitle);

        if (v_left != null) {
            v_left.setBackgroundResource(rLeft);
            v_left.setText(sLeft);
        }
        if (v_right != null) {
            v_right.setBackgroundResource(rRight);
            v_right.setText(sRight);
        }
        if (titleBg != 0)
            v_title.setBackgroundResource(titleBg);
    }

    public int getResColor(int id) {
        return getResources().getColor(id);

    }

    /**
     * 0 gives white text on a transparent title, 1 black text, and 2 the common_text_black colour.
     * Any other value only stores barType. Views that are not bound yet are not coloured.
     */
    public void setBarType(int type) {
        this.barType = type;
        switch (type) {
            case 0:
                if (v_title != null) {
                    v_title.setTextColor(Color.WHITE);
                    v_title.setBackgroundColor(Color.TRANSPARENT);
                }
                if (v_left != null)
                    v_left.setTextColor(Color.WHITE);
                if (v_right != null)
                    v_right.setTextColor(Color.WHITE);
                break;
            case 1:
                if (v_title != null) {
                    v_title.setTextColor(0xff000000);
                }
                if (v_left != null) {
                    v_left.setTextColor(0xff000000);
                }
                if (v_right != null) {
                    v_right.setTextColor(0xff000000);
                }
                break;
            case 2:
                if (v_title != null) {
                    v_title.setTextColor(getResColor(R.color.common_text_black));
                }
                if (v_left != null) {
                    v_left.setTextColor(getResColor(R.color.common_text_black));
                }
                if (v_right != null) {
                    v_right.setTextColor(getResColor(R.color.common_text_black));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.sTitle = title;
        resetActionbar();
    }

    /**
     * Unlike setTitle, the colour is not stored, so it has effect only when the title view is
     * already bound.
     */
    @Override public void setTitleColor(int textColor) {
        if (v_title != null)
            v_title.setTextColor(textColor);
    }

    public void setLeft(int res) {
        this.rLeft = res;
        resetActionbar();
    }

    public void setRight(CharSequence text) {
        this.sRight = text;
        resetActionbar();
    }

    public void setLeft(CharSequence text) {
        this.sLeft = text;
        resetActionbar();
    }

    public void setRight(int res) {
        this.rRight = res;
        resetActionbar();
    }

    public View getLeft() {
        return v_left;
    }

    public View getRL_Left() {
        return rl_left;
    }

    public TextView getRight() {
        return v_right;
    }

    public View getRL_Right() {
        return rl_right;
    }

    public TextView getMyTitle() {
        return v_title;
    }

    public void showNull(List<Map<String, Object>> list, View.OnClickListener listener) {
        // Needs a view with id null_layout in the current layout. The retry listener is attached
        // only while the list is empty, so a tap on the placeholder reloads.
        if (list.isEmpty()) {
            findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_layout).setOnClickListener(listener);
        } else {
            findViewById(R.id.null_layout).setVisibility(View.GONE);
        }
    }

    public void showNull(JSONArray json, View.OnClickListener listener) {
        // A null array counts as empty, the same as a zero-length one.
        if (json == null || json.length() == 0) {
            findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_layout).setOnClickListener(listener);
        } else {
            findViewById(R.id.null_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sends taps on the left and right containers to onLeftClick and onRightClick. Both are empty
     * here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_left:
                    onLeftClick(v);
                    break;
                case R.id.rl_right:
                    onRightClick(v);
                    break;
            }
        }
    };

    public void onLeftClick(View v) {
    }

    private android.app.ProgressDialog loading;

    /** 加载中的提示, 由closeLoading关闭 */
    public void showLoading() {
        // Shows at most one dialog at a time. Because it can be cancelled, a user may dismiss it
        // while the field stays set, and then no new dialog appears until closeLoading runs.
        if (loading == null)
            loading = android.app.ProgressDialog.show(this, null, "加载中...", true, true);
    }

    public void closeLoading() {
        // Can be called when nothing is showing; it then only clears the field.
        if (loading != null)
            loading.dismiss();
        loading = null;
    }

    public void onRightClick(View v) {
    }
}
