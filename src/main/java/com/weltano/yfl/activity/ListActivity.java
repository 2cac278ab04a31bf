/*
 * Paged list screen: onCreate builds the pull-to-refresh list and sends the first request. Each
 * response listener clears the list when its page is 1, appends the items and advances the page
 * index. mLoading blocks a second request until onFinish, and an empty page stops scroll paging
 * until a refresh. A DefaultResponseListener takes the page index when it is constructed, so it
 * should be created inside getRequest.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.tools.DefaultItemDecoration;

import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * 分页列表：下拉刷新、滑到底部加载下一页，空数据时显示 empty view
 */
public abstract class ListActivity<T> extends BaseActivity {
    private PtrFrameLayout mRefreshView;
    private RecyclerView mListView;
    private View mEmptyView;
    private BaseAdapter<T> mAdapter;

    /**
     * 1-based index of the next page to request.
     */
    private int mPageIndex = 1;
    private boolean mLoading, mHasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView so subclass fields are ready when getAdapter and getRequest are
        // called.
        initVariables();
        initView(savedInstanceState);
        // Set before the request so that a scroll during the first load cannot add a duplicate
        // request.
        mLoading = true;
        Netroid.add(getRequest());
    }

    protected void initVariables() {

    }

    @SuppressWarnings("unchecked")
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.pull_to_refresh_list);
        mEmptyView = findViewById(R.id.empty_view);
        mRefreshView = (PtrFrameLayout) findViewById(R.id.refresh_view);
        MaterialHeader header = new MaterialHeader(this);
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        mListView = (RecyclerView) findViewById(R.id.recycler_view);
        mListView.setLayoutManager(getLayoutManager());
        mListView.addItemDecoration(getItemDecoration());
        mListView.setAdapter(mAdapter = getAdapter());
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 滑到底部加载下一页
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && mHasMore && isPagingLoad()) {
                    // dy > 0 with no room left to scroll down means the user reached the bottom;
                    // the flag is set before queuing so later scroll events skip.
                    mLoading = true;
                    Netroid.add(getRequest());
                }
            }
        });
    }

    /**
     * 从第一页重新加载
     */
    public void onRefresh() {
        mPageIndex = 1;
        // Resetting mHasMore turns scroll paging back on after an earlier empty page switched it
        // off.
        mHasMore = true;
        mLoading = true;
        Netroid.add(getRequest(), true);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageSize() {
        // Fixed at 10 unless a subclass overrides it.
        return 10;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public RecyclerView getListView() {
        return mListView;
    }

    protected boolean isPagingLoad() {
        return true;
    }

    protected boolean showEmptyView() {
        return true;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new DefaultItemDecoration(this);
    }

    /**
     * 追加一页数据
     */
    public void updateListData(List<T> data) {
        mAdapter.addData(data);
        mAdapter.notifyDataSetChanged();
        if (showEmptyView()) {
            // Checked after appending, so an empty first page shows the empty view and any
            // non-empty page hides it.
            mEmptyView.setVisibility(mAdapter.getDataSize() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract Request getRequest();

    protected abstract BaseAdapter getAdapter();

    /**
     * 把返回的一页数据交给 updateListData，第一页时先清空列表；空页表示没有更多数据
     */
    public class DefaultResponseListener<E> extends Netroid.ResponseListener<E> {
        /**
         * Captured when the listener is built, so it stays fixed even if mPageIndex moves.
         * Example: after a refresh sets the index to 1, a listener built then has page 1; a
         * 10-item reply clears the list, sets mPageIndex to 2 and shows those 10 items.
         */
        private final int page = mPageIndex;

        public DefaultResponseListener(Class<E> clazz) {
            super(clazz);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(E[] response) {
            if (page == 1) {
                mAdapter.clearDatas();
                mAdapter.notifyDataSetChanged();
            }
            // An empty array ends paging and leaves mPageIndex unchanged.
            mHasMore = response.length > 0;
            if (mHasMore) {
                mPageIndex = page + 1;
            }
            updateListData((List<T>) Arrays.asList(response));
        }

        @Override
        public void onFinish() {
            // Clears the guard and ends the pull-to-refresh animation, so the next scroll or
            // refresh can send a request.
            mLoading = false;
            mRefreshView.refreshComplete();
        }
    }
}
