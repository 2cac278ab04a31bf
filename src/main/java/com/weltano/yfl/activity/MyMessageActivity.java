/*
 * Shows the logged-in user's messages on two tabs, user and system, both served by
 * MyMessageFragment with a different msgType. The centre slot has an empty tag and no fragment.
 * Badges requested by the launching intent are shown at start, and a page's badge is hidden once
 * that page is selected. The toolbar menu's clear item clears the messages of whichever page is
 * current.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.fragment.MyMessageFragment;

/**
 * 我的消息
 * 
 */
public class MyMessageActivity  extends SwitchPageActivity  {
	/**
	 * Passed as "msgType" to tell the two fragments apart.
	 */
	public static final int USER_MESSAGE_TYPE = 0; 
	public static final int SYSTEM_MESSAGE_TYPE = 1;
	private MyMessageFragment leftFragment;
	private MyMessageFragment rightFragment;
	@Override
	protected void initVariables() {
		super.initVariables();
		getToolBar().inflateMenu(R.menu.my_message);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Badge indexes 0 and 2 are the left and right slots; index 1 belongs to the empty centre.
		if (getIntent().getBooleanExtra("showUserBadge", false)) showBadge(0);
		if (getIntent().getBooleanExtra("showSystemBadge", false)) showBadge(2);
		selectCurrentItem(0);
	}

	@Override
	public String getLeftTag() {
		return getString(R.string.user);
	}

	@Override
	public String getCenterTag() {
		return "";
	}

	@Override
	public String getRightTag() {
		return getString(R.string.system);
	}

	@Override
	public BaseFragment getLeftFragment() {
		leftFragment = new MyMessageFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		data.putInt("msgType", USER_MESSAGE_TYPE);
		leftFragment.setArguments(data);		
		return leftFragment;
	}

	@Override
	public BaseFragment getCenterFragment() {
		return null;
	}

	@Override
	public BaseFragment getRightFragment() {
		rightFragment = new MyMessageFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		data.putInt("msgType",SYSTEM_MESSAGE_TYPE );
		rightFragment.setArguments(data);
		return rightFragment;
	}
	
	@Override
	public void onPageChanged(BaseFragment fragment, String tag, int i) {
		hideBadge(i);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.clear_message) {
			// The cast holds because both pages are MyMessageFragment. When no fragment is
			// current, nothing is cleared, but the item is still reported as handled.
			MyMessageFragment fragment = (MyMessageFragment) getCurrentFragment();
			if (fragment != null) {
				fragment.clearMessage();
			}
			handled = true;
		} else {
			handled = super.onMenuItemClick(item);
		}
		return handled;
	}
}
