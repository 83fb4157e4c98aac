/*
 * Hosts two pages of coin records in a ViewPager that is kept in step with a RadioGroup. One
 * CointFragment is built with argument type 0 and the other with type 1. Checking a radio button
 * moves the pager, and swiping the pager checks the matching button. The caller's string extra
 * "type" picks the start page: "0" opens the first page and any other value opens the second.
 */
package com.misavio.bfsy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.misavio.bfsy.R;
import com.misavio.bfsy.fmt.CointFragment;
import com.misavio.bfsy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class MyCoinActivity extends BaseActivity {

    private String type = "0";
    private ViewPager vp;
    private RadioGroup rg;
    private List<Fragment> list_f;
    private ImageView iv_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coin);
        StatusBarCompat.compat(this);
        setTitle("记录");
        // Overwrites the default "0" with the caller's extra before initView reads it.
        type = getIntent().getStringExtra("type");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initView();
    }

    private void initView() {
        // The order of fragments fixes the page indexes: index 0 is type 0 (rb_jb) and index 1 is
        // type 1 (rb_xf).
        list_f = new ArrayList<Fragment>();
        Bundle bundle_jb = new Bundle();
        bundle_jb.putInt("type", 0);
        CointFragment jbFragment = new CointFragment();
        jbFragment.setArguments(bundle_jb);
        list_f.add(jbFragment);

        Bundle bundle_xf = new Bundle();
        bundle_xf.putInt("type", 1);
        CointFragment xfFragment = new CointFragment();
        xfFragment.setArguments(bundle_xf);
        list_f.add(xfFragment);

        rg = (RadioGroup) findViewById(R.id.rg);
        vp = (ViewPager) findViewById(R.id.vp_content);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_jb goes to page 1.
                if (checkedId == R.id.rb_jb) {
                    vp.setCurrentItem(0);
                } else {
                    vp.setCurrentItem(1);
                }
            }
        });

        vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The reverse direction of the sync: maps the page index back to its radio button.
                if (arg0 == 0) {
                    rg.check(R.id.rb_jb);
                } else {
                    rg.check(R.id.rb_xf);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Set after the adapter so the pager has pages to move to.
        if (type.equals("0")) {
            vp.setCurrentItem(0);
        } else {
            vp.setCurrentItem(1);
        }
    }

    /**
     * Serves the prebuilt fragments from list_f instead of creating new ones for each position, so
     * the count stays at two.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list_f.get(position);
        }

        @Override
        public int getCount() {
            return list_f.size();
        }
    }

}
