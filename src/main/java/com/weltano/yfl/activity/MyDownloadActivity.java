/*
 * Shows the downloads recorded in the local download table, with a state for each entry worked out
 * from the device and the file system. loadData runs on create and on pull-to-refresh. It clears
 * the adapter, queries the table, sets each entity's state with wrapData, hands the list over and
 * toggles the empty view. The adapter is paused and resumed along with the activity, and finish
 * reports RESULT_OK when the row count has changed since the last load.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyDownloadAdapter;
import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.PackageUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.File;
import java.util.List;

public class MyDownloadActivity extends BaseActivity implements BaseAdapter.OnItemClickListener {
	private RecyclerView mListView;
	private MyDownloadAdapter mAdapter;
	private PtrFrameLayout mRefreshView;
	private View mEmptyView;
	/**
	 * Row count from the last load; finish compares it with the adapter's current size.
	 */
	private int loadDataCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh_list);
		mEmptyView = findViewById(R.id.empty_view);
		mRefreshView = (PtrFrameLayout) findViewById(R.id.refresh_view);
		mRefreshView.setEnabled(false);
		// header
		final MaterialHeader header = new MaterialHeader(this);
		mRefreshView.setHeaderView(header);
		mRefreshView.addPtrUIHandler(header);
		mRefreshView.setPtrHandler(ptrHandler);
		mListView = (RecyclerView) findViewById(R.id.recycler_view);
		// No layout manager is set yet at this point, so getLayoutManager returns a new
		// LinearLayoutManager.
		mListView.setLayoutManager(getLayoutManager());
		mListView.setAdapter(mAdapter = new MyDownloadAdapter(this));
		mListView.addItemDecoration(new DefaultItemDecoration(this));
		mAdapter.setOnItemClickListener(this);
		loadData();
	}

	/**
	 * 得到LayoutManager
	 */
	public RecyclerView.LayoutManager getLayoutManager() {
		RecyclerView.LayoutManager lm = mListView.getLayoutManager();
		if (lm == null) {
			lm = new LinearLayoutManager(this);
		}
		return lm;
	}

	PtrHandler ptrHandler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			loadData();
		}
	};

	/**
	 * States are recomputed on every load, so an app installed or a file deleted in the meantime
	 * appears in its new state after a refresh.
	 */
	private void loadData() {
		// 如果已经添加数据则进行清除
		if (mAdapter.getDataSize() > 0) {
			mAdapter.clearDatas();
		}

		List<DownloadEntity> entities = new DownloadDao().query();
		loadDataCount = entities.size();
		for (DownloadEntity entity : entities) {
			wrapData(entity);
		}

		mAdapter.addData(entities);
		mAdapter.notifyDataSetChanged();

		if (mAdapter.getDataSize() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * The checks run in priority order: an installed package wins, and otherwise the file on disk
	 * decides. With the file present, 300 downloaded of size 1000 gives STATUS_PAUSE and 1000 of
	 * 1000 gives STATUS_INSTALL. A missing file gives STATUS_DOWNLOAD.
	 */
	private void wrapData(DownloadEntity entity) {
		String pkg = entity.getPkg();
		// 优先检查是否已经安装
		if (PackageUtils.packageInstalled(this, pkg)) {
			entity.setState(Constants.STATUS_INSTALLED);
		} else {
			File f = new File(entity.getPath());
			// 安装包存在
			if (f.exists()) {
				// 已下载数小于总数
				if (entity.getDownloaded() < entity.getSize()) {
					entity.setState(Constants.STATUS_PAUSE);
				} else {
					// 下载完成,未安装
					entity.setState(Constants.STATUS_INSTALL);
				}
			} else {
				// Progress is reset so that a new download starts from zero.
				entity.setDownloaded(0L);
				entity.setState(Constants.STATUS_DOWNLOAD);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdapter.pause();
	}

	@Override
	public void finish() {
		// A change in size, for example 5 rows loaded and 4 left, makes the caller receive
		// RESULT_OK.
		if (loadDataCount != mAdapter.getDataSize()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * Opens the game detail for the tapped download, keyed by its id under "gameId".
	 */
	@Override
	public void onItemClick(BaseAdapter adapter, View v, int position) {
		DownloadEntity entity = mAdapter.getData(position);
		Bundle bundle = new Bundle();
		bundle.putInt("gameId", entity.getId());
		startActivity(GameDetailActivity.class, bundle);
	}
}
