/*
 * Shows a circle's pictures in a three-column grid and opens a full-screen viewer when one is
 * tapped. newInstance stores the circle id in the arguments, initVariables reads it back, and
 * getRequest sends it as "guildid" to fetch the pictures. The list is lazy-loaded in a single
 * request, with no pull-to-refresh and no paging. The adapter created in getAdapter is kept in
 * mAdapter so the click listener can read every loaded item and build the viewer's URL list.
 */
package com.weltano.yfl.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.CircleDetailAlbumAdapter;
import com.weltano.yfl.entity.PictureEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CircleDetailAlbumFragment extends ListFragment<PictureEntity> {
    private CircleDetailAlbumAdapter mAdapter;
    /**
     * Stays 0 if the fragment was created without arguments, and 0 is then sent as the guild id.
     */
    private int circleid;

    public CircleDetailAlbumFragment() {
        super();
    }

    public static CircleDetailAlbumFragment newInstance(int circleid) {
        CircleDetailAlbumFragment fragment = new CircleDetailAlbumFragment();
        Bundle args = new Bundle();
        args.putInt("circleid", circleid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle args = getArguments();
        if (args != null) {
            circleid = args.getInt("circleid");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Half the horizontal item padding goes on every side of the root view; a 16 px dimension
        // gives 8 px of padding.
        int padding = getResources().getDimensionPixelOffset(R.dimen.item_horizontal_padding) / 2;
        view.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean isPagingLoad() {
        // getRequest sends no page index, so one response holds the whole album.
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildid", String.valueOf(circleid));
        StringRequest request = new StringRequest("http://api.example/guild/getguildpics", params, new DefaultResponseListener(PictureEntity.class));
        // The response may be served from cache for up to two hours.
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new CircleDetailAlbumAdapter(getActivity());
        mAdapter.setOnItemViewClickListener(new CircleDetailAlbumAdapter.OnItemViewClickListener() {
            @Override
            public void onItemClick(PictureEntity data, View v, int position) {
                // The URLs come from all loaded items in adapter order, so the tapped item's
                // position selects the matching picture in the viewer.
                int size = mAdapter.getDataSize();
                String[] urls = new String[size];
                for (int i = 0; i < size; i++) {
                    urls[i] = mAdapter.getData(i).getShotsrcurl();
                }
                startImageViewerActivity(v, position, urls);
            }
        });
        return mAdapter;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // With no overridden methods, this decoration adds no offsets and draws nothing.
        return new RecyclerView.ItemDecoration() {
        };
    }

    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            // Null or empty URLs are dropped, but position is passed on unchanged, so it counts
            // among all srcUrls and not only among the ones kept.
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }
        // The viewer scales up from the centre of the tapped view, starting at zero width and
        // height.
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, transitionActivityOptions.toBundle());
    }
}
