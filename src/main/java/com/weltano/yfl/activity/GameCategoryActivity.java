/*
 * Shows one game category: a banner, a toolbar title and two tabs of GameCategoryFragment built
 * for the same category id, inside a pull-to-refresh frame. Pulling down is allowed only while the
 * app bar is fully expanded, and a refresh is passed to every tab fragment that implements
 * DataUpdateListener.
 */
package com.weltano.yfl.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.fragment.GameCategoryFragment;
import com.weltano.yfl.listener.DataUpdateListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class GameCategoryActivity extends BaseActivity {

	AppBarLayout mAppBarLayout;
	ViewPager mViewPager;
	TabLayout mTabLayout;
	SimpleDraweeView ivBanner;
	PtrFrameLayout mRefreshView;

	private int id;
	private String name;
	private String banner;
	private TabFragmentPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras id stays 0 and name and banner stay null, so the title is left
			// unchanged.
			id = extras.getInt("id");
			name = extras.getString("name");
			banner = extras.getString("banner");
		}

		if (!TextUtils.isEmpty(name)) {
			getToolBar().setTitle(name);
		}

		setContentView(R.layout.activity_game_category);
		mRefreshView = (PtrFrameLayout) findViewById(R.id.pfl_game_category);
		mAppBarLayout = (AppBarLayout) findViewById(R.id.abl_game_category);
		mViewPager = (ViewPager) findViewById(R.id.vp_game_category);
		mTabLayout = (TabLayout) findViewById(R.id.tl_game_category);
		ivBanner = (SimpleDraweeView) findViewById(R.id.iv_game_category_banner);

		// banner is null when no extras or no "banner" key were given; the banner then stays empty.
		ivBanner.setImageURI(banner == null ? null : Uri.parse(banner));

		MaterialHeader header = new MaterialHeader(this);
		mRefreshView.setHeaderView(header);
		mRefreshView.addPtrUIHandler(header);
		mRefreshView.setPtrHandler(ptrHandler);

		initTabLayout();
	}

	private void initTabLayout(){
		mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		// Both tabs get the same category id and differ only in the second argument, 2 for the
		// first tab and 1 for the second.
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("最新", GameCategoryFragment.newInstance(id, 2)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("最热", GameCategoryFragment.newInstance(id, 1)));
		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * Initialised with the instance, before onCreate, so it exists when setPtrHandler is called;
	 * it reads mAppBarLayout and mPagerAdapter only when its callbacks run.
	 */
	PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// AppBarLayout's top turns negative as it collapses, e.g. -120 when partly scrolled
			// away, which blocks the pull; at 0 the decision falls to the content's own check.
			return mAppBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
					header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
				if (mPagerAdapter.getItem(i) instanceof DataUpdateListener) {
					DataUpdateListener listener = (DataUpdateListener) mPagerAdapter.getItem(i);
					listener.onRefresh();
				}
			}
			// Completes right after notifying the tabs, so the header retracts without waiting for
			// any fragment to finish loading.
			frame.refreshComplete();
		}
	};
}
