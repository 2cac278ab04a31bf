/*
 * Lists news about one game as a lazily loaded, non-refreshable, paged list built on ListFragment.
 * The factory stores the user id, game id and news type as arguments, and onCreate reads them
 * back. getRequest turns them, together with the current page index and page size, into the
 * request for each page. Tapping an item opens NewsDetailActivity with that item's id.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.NewsListAdapter;
import com.weltano.yfl.entity.NewsEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 类介绍 ： 游戏详情,游戏相关资讯
 */
public class GameDetailNewsFragment extends ListFragment<NewsEntity> {

    /**
     * Filled in onCreate; without arguments the two ints stay 0 and userId stays null, and all
     * three go into every page request.
     */
    private String userId;
    private int gameId;
    private int newsType;
    private NewsListAdapter mAdapter;

    public static GameDetailNewsFragment newInstance(String userId, int gameId, int newsType) {
        GameDetailNewsFragment fragment = new GameDetailNewsFragment();
        Bundle data = new Bundle();
        data.putString("userId", userId);
        data.putInt("gameId", gameId);
        data.putInt("newsType", newsType);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            userId = data.getString("userId");
            gameId = data.getInt("gameId");
            newsType = data.getInt("newsType");
        }
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected Request getRequest() {
        // Rebuilt for each page from getPageIndex and getPageSize, so the base class decides which
        // page is fetched; each response is parsed as NewsEntity and cached for 2 hours.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("gameid", String.valueOf(gameId));
        params.put("newstype", String.valueOf(newsType));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        Request<String> request = new StringRequest("http://api.example/news/newslist"
                , params, new DefaultResponseListener(NewsEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    public NewsListAdapter getAdapter() {
        // Each call stores a new adapter in mAdapter, and the click handler reads the tapped item
        // from that field.
        mAdapter = new NewsListAdapter(getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                NewsEntity data = mAdapter.getData(position);
                Bundle extras = new Bundle();
                // The detail screen gets only the item's id under the key "id".
                extras.putInt("id", data.getId());
                startActivity(NewsDetailActivity.class, extras);
            }
        });
        return mAdapter;
    }


}
