/*
 * Same tab-and-pager base as TabsActivity, but built on layout_tabs3 and holding plain support
 * Fragments, so pages from both BaseFragment hierarchies can share one pager through two addTab
 * overloads. onCreate is final and calls init before creating the adapter, so subclasses must add
 * their pages inside init. It also overrides setLeft to change the back icon's background.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.view.TabView;

import java.util.List;

public abstract class TabsActivity2 extends BaseActivity {

    private ImageView iv_back;
    private TabView mTab;
    private ViewPager mViewPager;
    /**
     * Typed as Fragment rather than either BaseFragment so that both addTab overloads can add to
     * it.
     */
    private List<Fragment> fragments = New.list();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabs3);
        StatusBarCompat.compat(this);
        mTab = (TabView) findViewById(R.id.tabs);
        findViewById(R.id.v_actionbar).setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments.clear();
        init(savedInstanceState);
        // Up to three neighbouring pages on each side stay alive, with a 10-pixel gap between
        // pages.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mTab.setViewPager(mViewPager);
    }

    public void hideTabs() {
        mTab.setVisibility(View.GONE);
    }

    public abstract void init(Bundle savedInstanceState);


    public TabView getTab() {
        return mTab;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }


    public void addTab(CharSequence title, BaseFragment fragment) {
        fragment.setTitle(title);
        fragments.add(fragment);
    }

    /** A page of the older generation (fragment.BaseFragment), as ChargeRecordActivity2 adds them. */
    public void addTab(CharSequence title, com.misavio.bfsy.fragment.BaseFragment fragment) {
        // Sets the title the same way as the other overload; only the parameter type differs.
        fragment.setTitle(title);
        fragments.add(fragment);
    }

    public void removetab(){
        fragments.clear();
    }


    @Override
    public void setLeft(int resId) {
        // The icon is looked up on every call, and its background, not its image source, is
        // replaced with resId.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setBackgroundResource(resId);
    }
}
