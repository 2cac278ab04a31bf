/*
 * Lists the games of one subject page by page and opens a game's detail screen when a row is
 * tapped. initVariables reads the subject id from the arguments. getRequest combines it with the
 * base fragment's page index and size into a request cached for two hours. getAdapter supplies the
 * Style1DownloadAdapter, which onResume and onPause then resume and pause.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.Style1DownloadAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AlbumDetailFragment extends ListFragment<DownloadEntity> implements BaseAdapter.OnItemClickListener {

    private Style1DownloadAdapter mAdapter;
    /**
     * Defaults to 0 and stays 0 when no arguments were set.
     */
    private int id = 0;

    public static final AlbumDetailFragment newInstance(int id) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * This hook and the next two each return false, switching off lazy loading, refreshing and the
     * empty view in the base fragment.
     */
    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean showEmptyView() {
        return false;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt("id");
        }
    }

    /**
     * Relies on getAdapter having run already, because mAdapter is assigned only there; the
     * adapter is resumed and paused together with the fragment.
     */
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
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("subjectid", String.valueOf(id));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        StringRequest request = new StringRequest("http://api.example/subject/gamelist", params,
                new DefaultResponseListener(DownloadEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new Style1DownloadAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // The row entity's id is passed to GameDetailActivity under the key gameId.
        DownloadEntity data = mAdapter.getData(position);
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", data.getId());
        startActivity(GameDetailActivity.class, bundle);
    }
}
