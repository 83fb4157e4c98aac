/*
 * Serves a fixed list of fragments to a ViewPager and takes the tab titles from each fragment by
 * reflection.
 */
package com.misavio.bfsy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments in order. A page's title is its fragment's getTitle() (the
 * BaseFragments' tab name), read by name since both BaseFragment generations carry one.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<? extends Fragment> fragments;

	public SimpleFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment is attached for the position, and
		// then keeps that instance.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Fragment f = fragments.get(position);
		try {
			// getMethod sees only public methods, inherited ones included. A missing method, a
			// result that is not text, or a getter that throws all end in a null title.
			return (CharSequence) f.getClass().getMethod("getTitle").invoke(f);
		} catch (Exception e) {
			return null;
		}
	}
}
