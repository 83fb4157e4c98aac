/*
 * Shows open-server listings in three swipeable tabs, today, tomorrow and history, each an
 * OpenServerCommentFragment that differs only by its "type" argument. initViews builds the
 * fragments, adds them through addTab in tab order and binds them to the ViewPager and
 * ThemeTabView. The back area closes the screen.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SimpleFragmentPagerAdapter;
import com.misavio.bfsy.fmt.BaseFragment;
import com.misavio.bfsy.fmt.OpenServerCommentFragment;
import com.misavio.bfsy.utils.New;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;
import com.misavio.bfsy.view.ThemeTabView;

import java.util.List;

/**
 * 开服
 */
public class OpenServerActivity extends BaseActivity implements View.OnClickListener {
    private List<BaseFragment> fragments = New.list();
    private ViewPager mViewPager;
    private OpenServerCommentFragment todayFragment;
    private OpenServerCommentFragment tomorrowFragment;
    private OpenServerCommentFragment historyFragment;
    private ThemeTabView mTab;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_server);StatusBarCompat.compat(this);
        setTitle("今日开服");
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        // Cleared before adding, so calling initViews again will not stack duplicate tabs.
        fragments.clear();

        todayFragment = new OpenServerCommentFragment();
        Bundle bundle = new Bundle();
        // "1", "2" and "3" are the only difference between the three fragments and follow the tab
        // titles in order.
        bundle.putString("type", "1");
        todayFragment.setArguments(bundle);

        tomorrowFragment = new OpenServerCommentFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "2");
        tomorrowFragment.setArguments(bundle2);

        historyFragment = new OpenServerCommentFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "3");
        historyFragment.setArguments(bundle3);
        addTab("今日开服", todayFragment);
        addTab("明日开服", tomorrowFragment);
        addTab("历史开服", historyFragment);

        mTab = (ThemeTabView) findViewById(R.id.tabs);
        mTab.setTabsShorter(T.dip2px(20));
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 3 keeps all three lists alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mTab.setViewPager(mViewPager);
    }

    /**
     * The order of calls sets the tab order, and all tabs must be added before setAdapter.
     */
    public void addTab(CharSequence title, BaseFragment fragment) {
        fragment.setTitle(title);
        fragments.add(fragment);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; clicks from other views fall through.
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }
}
