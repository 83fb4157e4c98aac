/*
 * Hosts a two-page ViewPager of rebate fragments, kept in step with a RadioGroup. The gameid extra
 * from the launching Intent is passed to both fragments and to the record screen opened from the
 * right-hand title button. Checking a radio button moves the pager, and selecting a page checks
 * the matching button, so either control drives the other.
 */
package com.misavio.bfsy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.fmt.FLSQFragment;
import com.misavio.bfsy.fmt.FLSQFragment2;
import com.misavio.bfsy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class FLSQActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView v_right;
    private RadioGroup rg;
    private ViewPager vp;
    private List<Fragment> list_f;
    private String gameid;
    /**
     * Assigned only here, so the pager always starts on page 0.
     */
    private String type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flsq);
        StatusBarCompat.compat(this);
        setTitle("返利申请");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        v_right = (TextView) findViewById(R.id.v_right);
        setRight("申请记录");
        iv_back.setOnClickListener(this);
        v_right.setOnClickListener(this);
        // Read once; a missing extra leaves gameid null, and null is passed on unchanged.
        gameid = getIntent().getStringExtra("gameid");
        initView();
    }

    private void initView() {
        list_f = new ArrayList<>();
        // Each fragment gets its own Bundle, so the two argument sets are separate.
        Bundle b1 = new Bundle();
        b1.putString("gameid", gameid);
        FLSQFragment fragment1 = new FLSQFragment();
        fragment1.setArguments(b1);
        list_f.add(fragment1);

        Bundle b2 = new Bundle();
        b2.putString("gameid", gameid);
        FLSQFragment2 fragment2 = new FLSQFragment2();
        fragment2.setArguments(b2);
        list_f.add(fragment2);
        rg = (RadioGroup) findViewById(R.id.rg);
        vp = (ViewPager) findViewById(R.id.vp_content);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_jb selects page 1.
                if (checkedId == R.id.rb_jb) {
                    vp.setCurrentItem(0);
                } else {
                    vp.setCurrentItem(1);
                }
            }
        });
        // The adapter is set before setCurrentItem runs below, so there are pages to select.
        vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to rb_jb and every other page to rb_xf, mirroring the radio
                // listener.
                if (position == 0) {
                    rg.check(R.id.rb_jb);
                } else {
                    rg.check(R.id.rb_xf);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (type.equals("0")) {
            vp.setCurrentItem(0);
        } else {
            vp.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.v_right:
                // The record screen receives the same gameid this screen was opened with.
                Intent i = new Intent(this, SQRecordActivity.class);
                i.putExtra("gameid", gameid);
                startActivity(i);
                break;
        }
    }


    /**
     * Serves the two fragments built in initView, in list order, so its count is 2.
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
