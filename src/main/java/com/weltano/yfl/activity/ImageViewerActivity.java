/*
 * Shows a full-screen, swipeable pager of images from the "data" Uri list extra, opened at the
 * "position" extra, with a circle page indicator. The fullscreen flag is set before super.onCreate
 * and the toolbar is hidden. The Uris are turned into strings for ImageViewerPagerAdapter.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.weltano.yfl.R;
import com.weltano.yfl.adapter.ImageViewerPagerAdapter;
import com.weltano.yfl.view.HackyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends BaseActivity {
	ImageViewerPagerAdapter mPagerAdapter;
	CirclePageIndicator indicator;
	HackyViewPager viewPager;
	private ArrayList<Uri> data = null;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Starts at page 0 when no position is given.
		position = intent.getIntExtra("position", 0);
		data = intent.getParcelableArrayListExtra("data");

		getToolBar().setVisibility(View.GONE);
		setContentView(R.layout.activity_image_viewer);
		mPagerAdapter = new ImageViewerPagerAdapter(getSupportFragmentManager(), getImagesUrl());
		indicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
		viewPager = (HackyViewPager) findViewById(R.id.view_pager_image);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(position);
		// The indicator is bound after the pager has its adapter and start page.
		indicator.setViewPager(viewPager);
		hideDivider();
	}

	/**
	 * Converts each Uri to its string form in order, so page i shows the i-th Uri.
	 */
	private List<String> getImagesUrl() {
		List<String> result = new ArrayList<>();
		for (Uri uri : data) {
			String url = uri.toString();
			result.add(url);
		}
		return result;
	}
}
