/*
 * Shows the logged-in user's orders on two tabs, pending and delivered. Each tab is a
 * MyOrderFragment given the user id and a state value; the centre slot has no tag and no fragment.
 * The first tab is selected after loading, and a page's badge is hidden when that page is shown.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.fragment.MyOrderFragment;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends SwitchPageActivity {

	@Override
	protected void loadData() {
		super.loadData();
		selectCurrentItem(0);
	}

	@Override
	public String getLeftTag() {
		return getString(R.string.pending);
	}

	@Override
	public String getCenterTag() {
		return "";
	}

	@Override
	public String getRightTag() {
		return getString(R.string.delivered);
	}

	@Override
	public BaseFragment getLeftFragment() {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		// State 0 feeds the pending tab, and 1 (below) the delivered tab.
		data.putInt("state", 0);
		fragment.setArguments(data);		
		return fragment;
	}

	@Override
	public BaseFragment getCenterFragment() {
		return null;
	}

	@Override
	public BaseFragment getRightFragment() {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		data.putInt("state", 1);
		fragment.setArguments(data);	
		return fragment;
	}
	
	@Override
	public void onPageChanged(BaseFragment fragment, String tag, int i) {
		hideBadge(i);
	}
}
