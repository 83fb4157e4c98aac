/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, which keeps each
 * fragment in the FragmentManager and detaches it rather than destroying it when it leaves the
 * page window. Page count and content come straight from the supplied list, and pages have no
 * titles.
 */
package com.misavio.bfsy.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class OneViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private ArrayList<Bundle> mSaveInstate;

    public OneViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
        mSaveInstate = new ArrayList<Bundle>(fragments.size());
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
    }

    /**
     * The inherited default treats every page as unchanged, so notifyDataSetChanged does not
     * replace fragments that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }


}
