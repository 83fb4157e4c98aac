/*
 * Builds a three-page trade screen whose ViewPager and radio-button tab bar stay in step both
 * ways: swiping to a page checks the matching tab, and checking a tab moves the pager and
 * recolours the tab labels. Page order is buy, sale, my, fixed by the order the fragments are
 * added to the list, and it matches the indices 0, 1 and 2 used in both switches. On both paths,
 * the third page is reached only when T.checkLogin passes. A separate info row opens a web page
 * titled with the trade notice.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.OneViewPagerAdapter;
import com.misavio.bfsy.ui.WebViewActivity;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

import java.util.ArrayList;

/**
 * 交易
 *
 */
public class TradeFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * These child fragments are created in initViews, so they stay null until onCreateView has
     * run.
     */
    public TradeBuyFragment buy;
    public TradeSaleFragment sale;
    public TradeMyFragment my;
    /**
     * The position of each fragment in this list is its page index in the pager.
     */
    private ArrayList<Fragment> list_fmt;
    private ViewPager vp_content;
    private RadioGroup rg_group;
    private RelativeLayout rl_info;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is stored in a field because initViews looks up every child view
        // through it, so it must be set before initViews runs.
        view = inflater.inflate(R.layout.act_commonlv_trade, container, false);
        StatusBarCompat.compat(getActivity(), view);
        initViews();
        // A clickable root consumes touches on its empty areas instead of letting them reach views
        // behind this fragment.
        view.setClickable(true);
        return view;
    }

    private void initViews() {
        rg_group = (RadioGroup) view.findViewById(R.id.menuGroup);
        rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
        rl_info.setOnClickListener(this);
        // onCheckedChanged uses vp_content, which is only assigned further down, so no tab may be
        // checked between this line and setAdapter.
        rg_group.setOnCheckedChangeListener(this);
        list_fmt = new ArrayList<>();
        buy = new TradeBuyFragment();
        sale = new TradeSaleFragment();
        my = new TradeMyFragment();
        list_fmt.add(buy);
        list_fmt.add(sale);
        list_fmt.add(my);
        OneViewPagerAdapter adapter = new OneViewPagerAdapter(getChildFragmentManager(), list_fmt);
        vp_content = (ViewPager) view.findViewById(R.id.vp_content);
        vp_content.setAdapter(adapter);
        vp_content.setOffscreenPageLimit(0);
        vp_content.setFocusable(false);
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking a tab here re-enters onCheckedChanged, and that call is what recolours
                // the labels after a swipe.
                switch (position) {
                    case 0:
                        rg_group.check(R.id.rb_buy);
                        break;
                    case 1:
                        rg_group.check(R.id.rb_sale);
                        break;
                    case 2:
                        // Without a login rb_my is not checked, the group keeps its previous
                        // selection and the pager returns to page 1, the only neighbour of page 2.
                        if (T.checkLogin(getActivity()))
                            rg_group.check(R.id.rb_my);
                        else
                            vp_content.setCurrentItem(1);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the info row is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.rl_info:
                Intent intent = new Intent();
                // The page address and its title are passed to WebViewActivity as extras under the
                // keys url and title.
                intent.putExtra("url", "http://tradeportal.example/tradeNotice/index.html");
                intent.putExtra("title", "交易须知");
                intent.setClass(getContext(), WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The buttons are looked up on each change because they are not kept in fields.
        RadioButton rb_buy = (RadioButton) group.findViewById(R.id.rb_buy);
        RadioButton rb_sale = (RadioButton) group.findViewById(R.id.rb_sale);
        RadioButton rb_my = (RadioButton) group.findViewById(R.id.rb_my);
        switch (id) {
            case R.id.rb_buy:
                vp_content.setCurrentItem(0);
                // As an ARGB colour int, -1 is 0xFFFFFFFF, opaque white, which marks the selected
                // tab; the other two tabs get the common black text colour.
                rb_buy.setTextColor(-1);
                rb_sale.setTextColor(getResources().getColor(R.color.common_text_black));
                rb_my.setTextColor(getResources().getColor(R.color.common_text_black));
                break;
            case R.id.rb_sale:
                vp_content.setCurrentItem(1);
                rb_buy.setTextColor(getResources().getColor(R.color.common_text_black));
                rb_sale.setTextColor(-1);
                rb_my.setTextColor(getResources().getColor(R.color.common_text_black));
                break;
            case R.id.rb_my:
                // Without a login, neither the pager position nor any label colour changes for
                // this tab.
                if (T.checkLogin(getActivity())) {
                    vp_content.setCurrentItem(2);
                    rb_buy.setTextColor(getResources().getColor(R.color.common_text_black));
                    rb_sale.setTextColor(getResources().getColor(R.color.common_text_black));
                    rb_my.setTextColor(-1);
                }
                break;
        }
    }
}
