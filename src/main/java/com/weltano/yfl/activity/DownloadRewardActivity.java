/*
 * Shows a paged list of download-reward games for the logged-in user: getRequest builds the page
 * query, getAdapter supplies the adapter whose rows open the game detail screen, and
 * updateListData runs each delivered page through WrapDownloadDataTask before the adapter gets it.
 * The adapter's pause and resume follow the activity's lifecycle.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.RewardDownloadAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadRewardActivity extends ListActivity<DownloadEntity> {

	private RewardDownloadAdapter mAdapter;

	@Override
	protected Request getRequest() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", getAppContext().getLoginUserId());
		params.put("pageindex", String.valueOf(getPageIndex()));
		params.put("pagesize", String.valueOf(getPageSize()));
		Request<String> request = new StringRequest("http://new.service.example/game/downrewardlist", params,
				new DefaultResponseListener(DownloadEntity.class));
		request.setCacheExpireTime(TimeUnit.HOURS, 1);
		return request;
	}

	@Override
	protected boolean showEmptyView() {
		return false;
	}

	@Override
	protected BaseAdapter getAdapter() {
		mAdapter = new RewardDownloadAdapter(this);
		mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				DownloadEntity entity = mAdapter.getData(position);
				Bundle extras = new Bundle();
				extras.putInt("gameId", entity.getId());
				startActivity(GameDetailActivity.class, extras);
			}
		});
		return mAdapter;
	}

	@Override
	public void onResume() {
		// mAdapter is only set in getAdapter, so this relies on getAdapter having run before the
		// first resume.
		super.onResume();
		mAdapter.resume();
	}

	@Override
	public void updateListData(List<DownloadEntity> data) {
		// Replaces the base handling without calling super, so entries reach the adapter only in
		// onPostExecute, after the task has run.
		WrapDownloadDataTask task = new WrapDownloadDataTask<DownloadEntity>(getApplicationContext()) {

			@Override
			protected void onPostExecute(List<DownloadEntity> entities) {
				mAdapter.addData(entities);
				mAdapter.notifyDataSetChanged();
				// The check uses the adapter's total size, not this page's, so a later empty page
				// keeps the empty view hidden while earlier rows remain.
				if (mAdapter.getDataSize() == 0) {
					getEmptyView().setVisibility(View.VISIBLE);
				} else {
					getEmptyView().setVisibility(View.GONE);
				}
			}
		};
		task.execute(data.toArray(new DownloadEntity[]{}));
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdapter.pause();
	}
}
