/*
 * Base for screens made of swipeable fragment pages under a tab strip. onCreate is final: it
 * inflates the layout, clears the page list, calls the subclass's init so it can register pages
 * with addTab, and only then builds the pager adapter over that list and binds the tab view, so
 * pages must be added inside init.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.view.TabView;

import java.util.List;

public abstract class TabsActivity extends BaseActivity {

    private TabView mTab;
    private ViewPager mViewPager;
    private List<BaseFragment> fragments = New.list();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabs2);
        StatusBarCompat.compat(this);
        mTab = (TabView) findViewById(R.id.tabs);
        findViewById(R.id.v_actionbar).setVisibility(View.VISIBLE);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments.clear();
        init(savedInstanceState);
        // Up to three pages on each side of the current one stay alive, and pages are separated by
        // a 10-pixel gap.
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


    /**
     * The title is set on the fragment before it joins the list handed to the adapter.
     */
    public void addTab(CharSequence title, BaseFragment fragment) {
        fragment.setTitle(title);
        fragments.add(fragment);
    }

    public void removetab(){
        fragments.clear();
    }
}
