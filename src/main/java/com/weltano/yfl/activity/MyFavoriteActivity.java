/*
 * Shows the logged-in user's favourites in three tabs (games, circles and users), each backed by
 * its own fragment. Every fragment receives the login user id under "userId". loadData selects the
 * game tab once the base class has loaded.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;

import com.weltano.yfl.R;
import com.weltano.yfl.fragment.BaseFragment;
import com.weltano.yfl.fragment.MyFavoriteCircleFragment;
import com.weltano.yfl.fragment.MyFavoriteGameFragment;
import com.weltano.yfl.fragment.MyFavoriteUserFragment;

public class MyFavoriteActivity  extends SwitchPageActivity{

	@Override
	protected void loadData() {
		super.loadData();
		selectCurrentItem(0);
	}

	@Override
	public String getLeftTag() {
		return getString(R.string.game);
	}

	@Override
	public String getCenterTag() {
		return getString(R.string.circle);
	}

	@Override
	public String getRightTag() {
		return getString(R.string.user);
	}

	/**
	 * Each call builds a new fragment with fresh arguments.
	 */
	@Override
	public BaseFragment getLeftFragment() {
		MyFavoriteGameFragment fragment = new MyFavoriteGameFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public BaseFragment getCenterFragment() {
		MyFavoriteCircleFragment fragment = new MyFavoriteCircleFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public BaseFragment getRightFragment() {
		MyFavoriteUserFragment fragment = new MyFavoriteUserFragment();
		Bundle data = new Bundle();
		data.putString("userId", getAppContext().getLoginUserId());
		fragment.setArguments(data);
		return fragment;
	}
}
