/*
 * Lists albums with a request built from the base list's page index and size, and opens
 * AlbumDetailActivity for a tapped album, passing its id under the "id" extra that the detail
 * screen reads.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameAlbumAdapter;
import com.weltano.yfl.entity.GameAlbumEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.SpaceItemDecoration;

import java.util.HashMap;

public class AlbumListActivity extends ListActivity<GameAlbumEntity> {

    private GameAlbumAdapter mAdapter;

    @Override
    protected boolean isPagingLoad() {
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        // DefaultResponseListener parses the response into GameAlbumEntity items for the base
        // list.
        return new StringRequest("http://api.service.example/subject/subjectlist", params, new DefaultResponseListener<>(GameAlbumEntity.class));
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new SpaceItemDecoration(this);
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is kept in a field so the click listener can look up the tapped entity by
        // its position.
        mAdapter = new GameAlbumAdapter(this);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                GameAlbumEntity entity = mAdapter.getData(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", entity.getId());
                startActivity(AlbumDetailActivity.class, bundle);
            }
        });
        return mAdapter;
    }
}
