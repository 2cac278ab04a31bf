/*
 * Base for paged RecyclerView lists with pull-to-refresh and load-on-scroll. onCreateView inflates
 * the shared layout, calls initVariables and then initView, and loads page one at once unless
 * isLazyLoad is true, in which case onLazyLoad starts the first load once. Subclasses supply
 * getRequest and getAdapter. Paging state comes back through DefaultResponseListener, which
 * captures the page index when it is created, clears the list on page one, advances mPageIndex
 * after a non-empty page and clears mLoading in onFinish. onLoadMore sends nothing while mLoading
 * is set or after an empty page.
 */
package com.weltano.yfl.fragment;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.listener.DataUpdateListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.tools.DefaultItemDecoration;

import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * 分页列表：下拉刷新、滑到底部加载下一页，空数据时显示 empty view；
 * isLazyLoad 为 true 时第一次可见才加载
 */
public abstract class ListFragment<T> extends LazyLoadFragment implements DataUpdateListener {
    private PtrFrameLayout mRefreshView;
    private RecyclerView mListView;
    private View mEmptyView;
    private BaseAdapter<T> mAdapter;

    private int mPageIndex = 1;
    /**
     * mLoading is set before each request and cleared only in DefaultResponseListener.onFinish.
     * mHasMore turns false after an empty page. mLoaded stops the lazy first load from running
     * twice.
     */
    private boolean mLoading, mHasMore = true, mLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.pull_to_refresh_list, container, false);
        // Runs before initView, so subclass fields exist before getAdapter is called there and
        // before loadData calls getRequest.
        initVariables();
        initView(view);
        // Without lazy loading, the first page is requested while the view is still being created.
        if (!isLazyLoad()) {
            loadData();
        }
        return view;
    }

    protected void initVariables() {

    }

    @SuppressWarnings("unchecked")
    protected void initView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mRefreshView = (PtrFrameLayout) view.findViewById(R.id.refresh_view);
        mRefreshView.setEnabled(isRefreshable());
        MaterialHeader header = new MaterialHeader(getActivity());
        mRefreshView.setHeaderView(header);
        // The header is registered as a UI handler as well as set as the header view, so it
        // receives the pull-progress callbacks that drive its animation.
        mRefreshView.addPtrUIHandler(header);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        mListView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mListView.setLayoutManager(getLayoutManager());
        mListView.addItemDecoration(getItemDecoration());
        // The adapter is kept in mAdapter because updateListData and DefaultResponseListener later
        // add to it and clear it.
        mListView.setAdapter(mAdapter = getAdapter());
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) returning
                // false means the bottom is reached. The callback can fire repeatedly at the
                // bottom, so onLoadMore's mLoading check is what prevents duplicate requests.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    onLoadMore();
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // mLoaded makes the lazy first load happen once even if onLazyLoad runs again.
        if (isLazyLoad() && !mLoaded) {
            mLoaded = true;
            loadData();
        }
    }

    /**
     * 加载第一页
     */
    protected void loadData() {
        // Page state is reset before the request is built, so a getRequest that reads getPageIndex
        // builds page 1.
        mPageIndex = 1;
        mHasMore = true;
        mLoading = true;
        // Passing false leaves the request's force-update flag off, while onRefresh passes true.
        requestData(false);
    }

    public void requestData(boolean refresh) {
        Request request = getRequest();
        // With a null request nothing is sent and no onFinish runs, so mLoading keeps the value
        // the caller set.
        if (request != null) {
            Netroid.add(request, refresh);
        }
    }

    /**
     * 从第一页重新加载（跳过缓存），界面未创建时不做处理
     */
    @Override
    public void onRefresh() {
        if (getContentView() == null) {
            return;
        }
        mPageIndex = 1;
        mHasMore = true;
        mLoading = true;
        requestData(true);
    }

    @Override
    public void onLoadMore() {
        // The first load and refresh do not go through this check, so only scroll-triggered loads
        // are held back while a request is in flight.
        if (!mLoading && mHasMore && isPagingLoad()) {
            mLoading = true;
            requestData(false);
        }
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getPageSize() {
        // Fixed at 10; override it to change the page size a subclass's request can read.
        return 10;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public RecyclerView getListView() {
        return mListView;
    }

    protected boolean isLazyLoad() {
        return false;
    }

    protected boolean isRefreshable() {
        return true;
    }

    protected boolean isPagingLoad() {
        return true;
    }

    protected boolean showEmptyView() {
        return true;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new DefaultItemDecoration(getActivity());
    }

    /**
     * 追加一页数据
     */
    public void updateListData(List<T> data) {
        // Appends rather than replaces. DefaultResponseListener clears the adapter first for page
        // 1, so calling this directly adds to whatever is already shown.
        mAdapter.addData(data);
        mAdapter.notifyDataSetChanged();
        if (showEmptyView()) {
            // Checked after appending, so an empty first page shows the empty view, while an empty
            // later page leaves the non-empty list visible.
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
         * Captured from mPageIndex when the listener is constructed, so a reply applies to the
         * page it was requested for. For example, a listener created at page 3 sets mPageIndex to
         * 4 on a non-empty reply.
         */
        private final int page = mPageIndex;

        public DefaultResponseListener(Class<E> clazz) {
            super(clazz);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(E[] response) {
            // Clearing only for page 1 makes the first load and refresh replace the list, while
            // later pages append.
            if (page == 1) {
                mAdapter.clearDatas();
                mAdapter.notifyDataSetChanged();
            }
            // Only an empty page ends paging. A short but non-empty page still allows one more
            // request, which then comes back empty.
            mHasMore = response.length > 0;
            if (mHasMore) {
                mPageIndex = page + 1;
            }
            // Arrays.asList wraps the response array as a fixed-size list view instead of copying
            // it.
            updateListData((List<T>) Arrays.asList(response));
        }

        @Override
        public void onFinish() {
            // The loading flag is cleared here rather than in onSuccess, and the pull-to-refresh
            // header is told the refresh is complete.
            mLoading = false;
            mRefreshView.refreshComplete();
        }
    }
}
