/*
 * Loads a paged news list for one category and opens the detail screen for a tapped item.
 * newInstance packs userId and newsType into the arguments, and initVariables reads them back.
 * Unlike the other list fragments here, it loads lazily, is not refreshable, and caches responses
 * for two hours.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.NewsListAdapter;
import com.weltano.yfl.entity.NewsEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NewsListFragment extends ListFragment<NewsEntity> {

    /**
     * These are the values callers pass as newsType. The fragment sends whatever int it receives
     * without checking it against them.
     */
    public static final int NEWS_TYPE_ALL = 0;
    public static final int NEWS_TYPE_NEWS = 1;
    public static final int NEWS_TYPE_STRATEGY = 2;
    public static final int NEWS_TYPE_EVALUATION = 3;
    public static final int NEWS_TYPE_TIDBITS = 4;

    private NewsListAdapter mAdapter;
    private String userId;
    private int newsType;

    /**
     * Arguments are the only place initVariables reads its values from, so creating the fragment
     * through its bare constructor leaves userId null and newsType 0.
     */
    public static NewsListFragment newInstance(String userId, int newsType) {
        NewsListFragment fragment = new NewsListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("newsType", newsType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();

        Bundle extras = getArguments();
        if (extras != null) {
            // There is no default here and no constructor initialization, so userId is null when
            // the key is absent.
            userId = extras.getString("userId");
            newsType = extras.getInt("newsType");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected boolean isLazyLoad() {
        // Returns true, while the other list fragments in this package return false.
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        // Returns false, which sets this list apart from the others, which do not override
        // isRefreshable.
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);
        params.put("newstype", String.valueOf(newsType));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));

        Request<String> request = new StringRequest("http://new.portal.example/news/newslist", params,
                new DefaultResponseListener(NewsEntity.class));
        // A two-hour cache, twice the one-hour expiry used by the order and favorite lists.
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new NewsListAdapter(getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                NewsEntity entity = mAdapter.getData(position);

                Bundle bundle = new Bundle();
                // Only the news id is passed, as an int under "id"; userId is not forwarded to the
                // detail screen.
                bundle.putInt("id", entity.getId());
                startActivity(NewsDetailActivity.class, bundle);
            }
        });
        return mAdapter;
    }
}
