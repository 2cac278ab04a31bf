/*
 * Builds a four-tab ranking screen in which each tab is a UserRankingFragment created with a
 * category number from 1 to 4, and opens on the tab given by the index extra. The toolbar menu's
 * explanation item opens a bundled HTML page through WebBaseActivity.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.fragment.UserRankingFragment;

/**
 * @Desc 排行榜
 */
public class UserRankingActivity extends BaseActivity {

	private TabFragmentPagerAdapter mPagerAdapter;

	private int index;

	TabLayout mTabLayout;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Without extras, index stays 0, the first tab.
			index = data.getInt("index");
		}

		getToolBar().inflateMenu(R.menu.ranking);

		setContentView(R.layout.activity_ranking);
		mTabLayout = (TabLayout) findViewById(R.id.tl_billboard);
		mViewPager = (ViewPager) findViewById(R.id.vp_billboard);
		mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("专家", UserRankingFragment.newInstance(1)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("网红", UserRankingFragment.newInstance(2)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("大富翁", UserRankingFragment.newInstance(3)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("游戏狂", UserRankingFragment.newInstance(4)));

		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		// Math.min caps index at 4, and ViewPager then clamps it to the last of the four tabs:
		// index 7 becomes 4, then position 3.
		mViewPager.setCurrentItem(Math.min(index, 4));
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Only the explanation item is handled here; every other item goes to the base handler.
		if (item.getItemId() == R.id.explanation) {
			WebBaseActivity.accessTo(this, "排行榜说明", "file:///android_asset/billboard_intro.html");
			return true;
		}

		return super.onMenuItemClick(item);
	}
}
