/*
 * Hosts a four-page ViewPager of game lists under a RadioGroup tab bar, with a cursor view that
 * slides under the selected tab and a search bar shown only on the first page. Tabs and pages
 * drive each other: checking a radio button calls setCurrentItem, and selecting a page checks the
 * matching button, animates the cursor and toggles the search bar. The order of fragments in
 * list_fmt must match the indices used in both switch statements: 0 rb_zk, 1 rb_bt, 2 rb_jp, 3
 * rb_act.
 */
package com.misavio.bfsy.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.OneViewPagerAdapter;
import com.misavio.bfsy.fmt.fragment_bt.BTFragment;
import com.misavio.bfsy.fmt.fragment_jp.JPinFragment;
import com.misavio.bfsy.fmt.fragment_zk.NewZKFragment;
import com.misavio.bfsy.ui.SearchGameActivity;
import com.misavio.bfsy.utils.StatusBarCompat;
import com.misavio.bfsy.utils.T;

import java.util.ArrayList;

public class NewOneFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	private View view;
	
	private RadioGroup rg_group;
    private LinearLayout ll_search;
	private ViewPager vp_content;
	private ArrayList<Fragment> list_fmt;
	
	private NewZKFragment zkF;
	private BTFragment btF;
	private JPinFragment jpF;
	private NewThreeFragment actF;
	private TextView cursorTv;
	private int lineWidth;
	private int offset = 0;// 动画图片偏移量
	private int current_index = 0;// 当前页卡编号
	private TextView tv_search;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.act_commonlv_one, container, false);
		StatusBarCompat.compat(getActivity(),view);
	    initViews();
        view.setClickable(true);
		return view;
	}

	private void initViews() {
		rg_group = (RadioGroup) view.findViewById(R.id.menuGroup);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		rg_group.setOnCheckedChangeListener(this);
		
		cursorTv = (TextView) view.findViewById(R.id.iv_tab_tag);
		// The width is read before the first layout pass, when a view reports 0, so lineWidth is
		// then 0 and offset becomes half a tab. Example: if dip2px(200) gave 600, i1 = 150 and
		// offset = (150 - 0) / 2 = 75.
		lineWidth = cursorTv.getWidth();
		int i1 = T.dip2px(200)/4;
		offset = (i1 - lineWidth) / 2;// 计算偏移量
		
		tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
		
		// Adding order fixes the page index of each fragment; the adapter uses
		// getChildFragmentManager so the pages belong to this fragment.
		list_fmt = new ArrayList<Fragment>();
		zkF = new NewZKFragment();
		btF = new BTFragment();
		jpF = new JPinFragment();
		actF = new NewThreeFragment();
		list_fmt.add(zkF);
		list_fmt.add(btF);
		list_fmt.add(jpF);
		list_fmt.add(actF);
		OneViewPagerAdapter adapter = new OneViewPagerAdapter(getChildFragmentManager(), list_fmt);
		vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		vp_content.setAdapter(adapter);
		// ViewPager raises a limit below 1 to 1, so the neighbouring pages are still kept alive.
		vp_content.setOffscreenPageLimit(0);
		vp_content.setFocusable(false);
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// one is the distance between tab positions, fixed when the listener is built; with
			// offset 75 and lineWidth 0 it is 150, so going from page 0 to page 2 slides the
			// cursor from 0 to 300 px.
			int one = offset * 2 + lineWidth;

			@Override
			public void onPageSelected(int arg0) {
				// The slide starts at the previous page's position because current_index is only
				// updated at the end of this method.
				Animation animation = new TranslateAnimation(one * current_index, one * arg0, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(500);
				cursorTv.startAnimation(animation);
				// Only page 0 keeps the search bar visible; other indices hide it, and unknown
				// ones change nothing.
				switch (arg0) {
				case 0:
					rg_group.check(R.id.rb_zk);
					ll_search.setVisibility(View.VISIBLE);
					break;
				case 1:
					rg_group.check(R.id.rb_bt);
					ll_search.setVisibility(View.GONE);
					break;
				case 2:
					rg_group.check(R.id.rb_jp);
					ll_search.setVisibility(View.GONE);
					break;
				case 3:
					rg_group.check(R.id.rb_act);
					ll_search.setVisibility(View.GONE);
					break;
				default:
					
					break;
				}
				current_index = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
		    // A statistics event is recorded before SearchGameActivity opens with type "normal".
		    T.Statistics("02", "enter", "in_game");
            Intent it = new Intent(this.getActivity(),SearchGameActivity.class);
            it.putExtra("type", "normal");
            getActivity().startActivity(it);
            break;
		default:
			break;
		}
		
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The four buttons are looked up on every change; the selected one turns white
		// (0xffffffff) and the rest use common_text_black.
		RadioButton rb_zk = (RadioButton)group.findViewById(R.id.rb_zk);
		RadioButton rb_bt = (RadioButton)group.findViewById(R.id.rb_bt);
		RadioButton rb_jp = (RadioButton)group.findViewById(R.id.rb_jp);
		RadioButton rb_act = (RadioButton)group.findViewById(R.id.rb_act);
		switch (checkedId) {
		
		case R.id.rb_zk:
			// Moving the pager makes onPageSelected run when the page changes, which slides the
			// cursor and sets the search bar visibility.
			vp_content.setCurrentItem(0);
			rb_zk.setTextColor(0xffffffff);
			rb_bt.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_jp.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_act.setTextColor(getResources().getColor(R.color.common_text_black));
			break;
		case R.id.rb_bt:
			vp_content.setCurrentItem(1);
			rb_zk.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_bt.setTextColor(0xffffffff);
			rb_jp.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_act.setTextColor(getResources().getColor(R.color.common_text_black));
			break;
		case R.id.rb_jp:
			vp_content.setCurrentItem(2);
			rb_zk.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_bt.setTextColor(getResources().getColor(R.color.common_text_black));
			rb_jp.setTextColor(0xffffffff);
			rb_act.setTextColor(getResources().getColor(R.color.common_text_black));
			break;
		case R.id.rb_act:
		      vp_content.setCurrentItem(3);
	            rb_zk.setTextColor(getResources().getColor(R.color.common_text_black));
	            rb_bt.setTextColor(getResources().getColor(R.color.common_text_black));
	            rb_jp.setTextColor(getResources().getColor(R.color.common_text_black));
	            rb_act.setTextColor(0xffffffff);
	            break;
		default:
			break;
		}
	}


}
