/*
 * Backs a ViewPager with an ordered list of title and fragment pairs. Callers add TabItems built
 * by newItem, and the pager reads titles, fragments and the page count from that list by position.
 */
package com.weltano.yfl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * List order is the page order; removing an entry shifts every later position down by one.
	 */
	private List<TabItem> mTabItems;

	/**
	 * The fragment field stays writable because instantiateItem overwrites it with the instance
	 * the pager actually uses.
	 */
	public static class TabItem {
		CharSequence title;
		Fragment fragment;

		TabItem(CharSequence title, Fragment fragment) {
			this.title = title;
			this.fragment = fragment;
		}
	}

	/**
	 * The TabItem constructor is package-private, so code outside this package builds items
	 * through this factory.
	 */
	public static TabItem newItem(CharSequence title, Fragment fragment) {
		return new TabItem(title, fragment);
	}

	public TabFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		mTabItems = new ArrayList<>();
	}

	public void addTabItem(TabItem item) {
		mTabItems.add(item);
	}

	public void removeItem(int position) {
		mTabItems.remove(position);
	}

	public void removeItem(TabItem item) {
		mTabItems.remove(item);
	}

	public TabItem getTabItem(int position) {
		return mTabItems.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getTabItem(position).title;
	}

	@Override
	public Fragment getItem(int position) {
		return getTabItem(position).fragment;
	}

	/**
	 * Keeps the fragment the pager shows, which is the one the FragmentManager restored after the
	 * activity was recreated, so getItem returns that one and not a fragment never attached.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		getTabItem(position).fragment = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return mTabItems.size();
	}
}
