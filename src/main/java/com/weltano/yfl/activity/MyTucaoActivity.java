/*
 * Lists one user's tucao posts, page by page, through the ListActivity base. The user id from the
 * intent chooses the toolbar title and fills the request. Each row's link opens the detail screen
 * of the item the post is attached to.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyTucaoAdapter;
import com.weltano.yfl.entity.MyTucaoEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 我的吐槽
 * 
 */
public class MyTucaoActivity extends ListActivity<MyTucaoEntity> {
	/**
	 * Stays "" when the intent has no extras or no "userId".
	 */
	private String userId = "";


	@Override
	protected void initVariables() {
		super.initVariables();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId", "");
		}
		// Only an id equal to the logged-in user's gives the "my tucao" title; every other id, ""
		// included, gets the other one.
		if (userId.equals(getAppContext().getLoginUserId())) {
			getToolBar().setTitle(R.string.my_tucao);
		} else {
			getToolBar().setTitle(R.string.ta_tucao);
		}
	}

	@Override
	protected Request getRequest() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", userId);
		params.put("pageindex", String.valueOf(getPageIndex()));
		// Page size comes from the base class here.
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request = new StringRequest("http://api.example/shit/shitlist", params, new DefaultResponseListener(MyTucaoEntity.class));
		// The response may be served from cache for up to one hour.
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
	}

	@Override
	protected BaseAdapter getAdapter() {
		MyTucaoAdapter adapter = new MyTucaoAdapter(this);
		adapter.setOnItemViewClickListener(new MyTucaoAdapter.OnItemViewClickListener() {
			@Override
			public void onLinkClick(MyTucaoEntity entity, View v, int position) {
				// Games open with "gameId"; news, albums and circles open with "id". Any other
				// type leaves the tap without effect.
				switch (entity.getType()) {
				case Constants.TYPE_GAME_TUCAO:
					Bundle gameBundle = new Bundle();
					gameBundle.putInt("gameId", entity.getLinkid());
					startActivity(GameDetailActivity.class, gameBundle);
					break;
				case Constants.TYPE_NEWS_TUCAO:
					Bundle newsBundle = new Bundle();
					newsBundle.putInt("id", entity.getLinkid());
					startActivity(NewsDetailActivity.class, newsBundle);
					break;
				case Constants.TYPE_ALBUM_TUCAO:
					Bundle albumBundle = new Bundle();
					albumBundle.putInt("id", entity.getLinkid());
					startActivity(AlbumDetailActivity.class, albumBundle);
					break;
				case Constants.TYPE_CIRCLE_TUCAO:
					Bundle circleBundle = new Bundle();
					circleBundle.putInt("id", entity.getLinkid());
					startActivity(CircleDetailActivity.class, circleBundle);
					break;
				}
			}
		});
		return adapter;
	}
}
