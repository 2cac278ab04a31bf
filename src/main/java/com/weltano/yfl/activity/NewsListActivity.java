/*
 * Shows a headline banner above five tabbed news lists, each a NewsListFragment given the login
 * user id and a category index from 0 to 4. onCreate wires the views, then requestData fetches the
 * headline, which fills the banner image and title and stores its id. Tapping the banner opens
 * NewsDetailActivity for that id. Pull-to-refresh reruns the headline request only; the tab
 * fragments are not reloaded by it. The progress dialog and refresh indicator are closed in
 * onFinish.
 */
package com.weltano.yfl.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.NewsHeadlineEntity;
import com.weltano.yfl.fragment.NewsListFragment;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;

public class NewsListActivity extends BaseActivity {

	FrameLayout flBanner;
	SimpleDraweeView ivBanner;

	TextView tvTitle;

	TabLayout mTabLayout;

	ViewPager mViewPager;


	PtrFrameLayout mPtrFrameLayout;

	AppBarLayout mAppBarLayout;

	private TabFragmentPagerAdapter mPagerAdapter;

	/**
	 * 0 means no headline has loaded yet; the banner click ignores taps until a response sets it.
	 */
	private int headlineId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		flBanner = (FrameLayout) findViewById(R.id.fl_news_list_cover);
		ivBanner = (SimpleDraweeView) findViewById(R.id.iv_news_list_cover);
		tvTitle = (TextView) findViewById(R.id.tv_news_list_title);
		mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
		mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		flBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards against opening the detail screen with no headline, which would send id
				// 0.
				if (headlineId != 0) {
					Bundle extras = new Bundle();
					extras.putInt("id", headlineId);
					startActivity(NewsDetailActivity.class, extras);
				}
			}
		});
		initRefreshView();
		initTabLayout();
		requestData();
	}


	private void initTabLayout() {
		mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		// The second argument is the category index, 0 for the first tab through 4 for the last,
		// in tab order.
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("全部", NewsListFragment.newInstance(getAppContext().getLoginUserId(), 0)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("新闻", NewsListFragment.newInstance(getAppContext().getLoginUserId(), 1)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("攻略", NewsListFragment.newInstance(getAppContext().getLoginUserId(), 2)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("评测", NewsListFragment.newInstance(getAppContext().getLoginUserId(), 3)));
		mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("花边", NewsListFragment.newInstance(getAppContext().getLoginUserId(), 4)));
		mViewPager.setAdapter(mPagerAdapter);
		// Tab titles come from the adapter items, so the tab order matches the order of addTabItem
		// calls.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void initRefreshView() {
		MaterialHeader header = new MaterialHeader(this);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(ptrHandler);
	}

	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Refresh is allowed only when the app bar is fully expanded (top at or below 0
			// offset) and the content is scrolled to its start, so pulling down first expands the
			// collapsed header.
			return mAppBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Only the headline is refreshed; the fragments keep their own lists.
			requestData();
		}
	};

	private void requestData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		Request<String> request = new StringRequest("http://api.example/news/hotnewsinfo", params, new Netroid.ResponseListener<NewsHeadlineEntity>() {

			@Override
			public void onNetworking() {
				super.onNetworking();
				showDialog();
			}

			@Override
			public void onSuccess(NewsHeadlineEntity[] results) {
				// An empty response leaves the previous banner, title and headlineId unchanged.
				if (!ArrayUtils.isEmpty(results)) {
					NewsHeadlineEntity headlineEntity = results[0];
					headlineId = headlineEntity.getId();
					if(TextUtils.isEmpty(headlineEntity.getBannerurl())) {
						ivBanner.setImageURI(null);
					} else {
						// The banner field can hold several URLs separated by ";"; only the first
						// is shown, e.g. "a.jpg;b.jpg" shows a.jpg.
						String[] picurl = headlineEntity.getBannerurl().split(";");
						ivBanner.setImageURI(Uri.parse(picurl[0]));
					}
					tvTitle.setText(headlineEntity.getTitle());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Cleanup sits in onFinish so the dialog and refresh indicator close after both
				// success and error.
				dismissDialog();
				mPtrFrameLayout.refreshComplete();
			}

			@Override
			public void onError(NetroidError error) {
				// On error only a missing connection gets the settings dialog; the other views
				// keep their old content.
				if (!Network.isAvailable(NewsListActivity.this)) {
					NetworkSettingDialog.show(NewsListActivity.this);
				}
			}
		});
		Netroid.add(request);
	}
}
