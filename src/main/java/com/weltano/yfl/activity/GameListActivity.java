/*
 * Shows a paged list of downloadable games of the kind given by the intent's "type" extra. That
 * kind sets the toolbar title, is sent with the page index and size on each list request, and
 * picks the adapter layout. Each page is passed through WrapDownloadDataTask and then appended to
 * the single adapter that getAdapter creates. The click handler, the resume and pause hooks and
 * the page callback all share that adapter.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.DownloadAdapter;
import com.weltano.yfl.adapter.Style1DownloadAdapter;
import com.weltano.yfl.adapter.Style2DownloadAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;

import java.util.HashMap;
import java.util.List;

public class GameListActivity extends ListActivity<DownloadEntity> {

    public static final int TYPE_HOT_GAME = 1;
    public static final int TYPE_NEW_GAME = 2;
    /**
     * Defaults to the hot list. An extras bundle that lacks a "type" key makes getInt return 0,
     * which matches neither case and sets no title.
     */
    private int type = TYPE_HOT_GAME;
    private DownloadAdapter mAdapter;

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        switch (type) {
            case TYPE_HOT_GAME:
                getToolBar().setTitle("热门推荐");
                break;
            case TYPE_NEW_GAME:
                getToolBar().setTitle("新游戏上架");
                break;
        }
    }

    @Override
    protected boolean showEmptyView() {
        // Returns false; updateListData sets the empty view's visibility itself after each page.
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        return new StringRequest("http://api.example/game/gamelist", params, new ListActivity.DefaultResponseListener(DownloadEntity.class));
    }

    @Override
    protected BaseAdapter getAdapter() {
        // New games get the Style2 layout; every other type, including 0, gets Style1.
        mAdapter = (type == TYPE_NEW_GAME) ? new Style2DownloadAdapter(this) : new Style1DownloadAdapter(this);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter parent, View view, int position) {
                DownloadEntity entity = mAdapter.getData(position);
                Bundle bundle = new Bundle();
                bundle.putInt("gameId", entity.getId());
                startActivity(GameDetailActivity.class, bundle);
            }
        });
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is assigned only in getAdapter, so the base class must have called getAdapter
        // before the first resume.
        mAdapter.resume();
    }

    @Override
    public void updateListData(final List<DownloadEntity> list) {
        new WrapDownloadDataTask<DownloadEntity>(getApplicationContext()) {
            @Override
            protected void onPostExecute(List<DownloadEntity> downloadEntities) {
                // Pages are appended, so the empty view tracks the running total: an empty later
                // page keeps it hidden once an earlier page had rows.
                mAdapter.addData(downloadEntities);
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getDataSize() == 0) {
                    getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    getEmptyView().setVisibility(View.GONE);
                }
            }
        }.execute(list.toArray(new DownloadEntity[list.size()]));
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.pause();
    }
}
