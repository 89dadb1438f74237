/*
 * Feeds a ViewPager one page per fragment in the given list, in list order.
 */
package com.peltevia.xproject.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面ViewPager适配器
 *
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	/**
	 * FragmentPagerAdapter calls this only for a position that has no fragment yet, so replacing a
	 * list entry later does not replace a page already created.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

}
