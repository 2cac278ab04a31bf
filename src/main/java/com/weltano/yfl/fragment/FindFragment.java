/*
 * Builds the discovery screen: a looping banner, horizontal rows of hot and new games, two-column
 * grids of albums and categories, a short news list and four ranking shortcuts, each opening
 * another activity with ids in a bundle. Data loads as a chain driven by LoadDataHandler: the lazy
 * first load or a pull-down posts REQUEST_DATA, and each request's success posts the next code, in
 * the order banner, hot games, new games, albums, categories, news. Message arg1 carries the
 * forced-refresh flag down the chain, 1 for a pull-down and 0 for the first load. A failed step
 * stops the chain, ends the refresh animation and dismisses the dialog, while the news request
 * ends them in onFinish.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.AlbumDetailActivity;
import com.weltano.yfl.activity.AlbumListActivity;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.GameCategoryActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.GameListActivity;
import com.weltano.yfl.activity.GameRankingActivity;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.activity.NewsListActivity;
import com.weltano.yfl.adapter.AutoPagerAdapter;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameAlbumCoverAdapter;
import com.weltano.yfl.adapter.GameCategoryAdapter;
import com.weltano.yfl.adapter.GameIconAdapter;
import com.weltano.yfl.adapter.NewsListAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.BannerEntity;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.entity.GameAlbumEntity;
import com.weltano.yfl.entity.GameClassifyEntity;
import com.weltano.yfl.entity.NewsEntity;
import com.weltano.yfl.listener.OnScrollToTopListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.MeasureToolkit;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.TitleBar;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** 发现Fragment */
public class FindFragment extends LazyLoadFragment implements OnScrollToTopListener {
    /**
     * Message what codes for LoadDataHandler, numbered in the order the chain runs; each request's
     * onSuccess posts the next code, and REQUEST_FIND_NEWS is the last one posted.
     */
    static final int REQUEST_DATA        = 0;
    static final int REQUEST_HOT_GAMES   = 1;
    static final int REQUEST_NEW_GAMES   = 2;
    static final int REQUEST_FIND_ALBUM  = 3;
    static final int REQUEST_FIND_CATEGORY  = 4;
    static final int REQUEST_FIND_NEWS   = 5;

    ScrollView   mScrollView;
    TitleBar tbHotGame;
    TitleBar tbNewGame;
    TitleBar    tbAlbum;
    TitleBar    tbNews;
    RecyclerView rvHotGames;
    RecyclerView rvNewGames;
    /**
     * Starts null and is set in findViewById; requestBanner gives it a new adapter after each
     * non-empty banner response.
     */
    AutoScrollViewPager viewPager = null;
    PageIndicator mIndicator;
    RecyclerView rvAlbum;
    RecyclerView rvCategory;
    RecyclerView rvNews;
    PtrFrameLayout mRefreshView;

    /**
     * Built at field initialisation with this fragment, so it exists before onCreateView; every
     * request in the load chain is started by a message through it.
     */
    private LoadDataHandler  mHandler  = new LoadDataHandler(this);
    /**
     * Each adapter is created in initView and filled by its matching request's onSuccess, which
     * clears old rows first so a refresh replaces rather than appends.
     */
    private GameIconAdapter  mNewGameAdapter;
    private GameIconAdapter  mHotGameAdapter;
    private GameAlbumCoverAdapter mAlbumAdapter;
    private GameCategoryAdapter mCategoryAdapter;
    private NewsListAdapter  mNewsAdapter;

    /**
     * Replaced with a fresh adapter each time a non-empty banner list arrives; an empty response
     * keeps the previous pages.
     */
    private AutoPagerAdapter mAutoPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);

        // Order matters: findViewById sets the fields that initView, layoutGameIcon and
        // layoutCategory then use; no data is requested here, loading waits for onLazyLoad.
        findViewById(view);
        initView();
        layoutGameIcon();
        layoutCategory();
        return view;
    }

    /**
     * Binds every view field from the inflated layout and wires four ranking shortcuts, which
     * differ only by the "index" of 0 to 3 they put in the bundle for GameRankingActivity.
     */
    private void findViewById(View view) {
        mRefreshView = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        mScrollView = (ScrollView) view.findViewById(R.id.sv_find);
        tbHotGame = (TitleBar) view.findViewById(R.id.tb_find_hot_game);
        tbNewGame = (TitleBar) view.findViewById(R.id.tb_find_new_game);
        tbAlbum = (TitleBar) view.findViewById(R.id.tb_find_album);
        rvHotGames = (RecyclerView) view.findViewById(R.id.rv_find_hot_game);
        rvNewGames = (RecyclerView) view.findViewById(R.id.rv_find_new_game);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.image_slide_page);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        rvAlbum = (RecyclerView) view.findViewById(R.id.rv_find_album);
        rvCategory = (RecyclerView) view.findViewById(R.id.rv_find_category);
        tbNews = (TitleBar) view.findViewById(R.id.tb_find_news);
        rvNews = (RecyclerView) view.findViewById(R.id.rv_find_news);

        view.findViewById(R.id.fl_find_rm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("index", 0);
                startActivity(GameRankingActivity.class, b);
            }
        });

        view.findViewById(R.id.fl_find_hp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("index", 1);
                startActivity(GameRankingActivity.class, b);
            }
        });

        view.findViewById(R.id.fl_find_cp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("index", 2);
                startActivity(GameRankingActivity.class, b);
            }
        });

        view.findViewById(R.id.fl_find_xz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("index", 3);
                startActivity(GameRankingActivity.class, b);
            }
        });
    }

    /**
     * Sets up the pull-to-refresh header, one adapter and layout manager per list, and the click
     * handlers: title bars open the full lists and item clicks open detail screens keyed by the
     * tapped entity's id.
     */
    private void initView() {
        // 设置Banner高度,ViewPager根据宽度自适应
        MeasureToolkit.measureHeight(viewPager, 9, 4);

        // The header is both the displayed view and a UI handler, so it receives the pull and
        // refresh state changes it animates.
        MaterialHeader header = new MaterialHeader(getActivity());
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);
        // A pull-down posts REQUEST_DATA with arg1 = 1, so the whole chain runs as a forced
        // refresh starting with the banner.
        mRefreshView.setPtrHandler(new PtrDefaultHandler(){
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
            }
        });

        Context context = getActivity();
        mHotGameAdapter = new GameIconAdapter(context, GameIconAdapter.Type.HOT);
        mNewGameAdapter = new GameIconAdapter(context, GameIconAdapter.Type.NEW);
        rvHotGames.setAdapter(mHotGameAdapter);
        rvNewGames.setAdapter(mNewGameAdapter);
        // Both game rows scroll sideways; their spacing comes from the decoration added in
        // layoutGameIcon.
        rvHotGames.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        rvNewGames.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is turned off for every list so vertical scrolling is left to the
        // enclosing ScrollView.
        rvHotGames.setNestedScrollingEnabled(false);
        rvNewGames.setNestedScrollingEnabled(false);

        rvCategory.setNestedScrollingEnabled(false);
        rvNews.setNestedScrollingEnabled(false);
        rvAlbum.setNestedScrollingEnabled(false);

        mAlbumAdapter = new GameAlbumCoverAdapter(context);
        rvAlbum.setAdapter(mAlbumAdapter);
        // Albums and categories use a two-column grid, which the decoration from layoutCategory
        // relies on when it splits positions by parity.
        rvAlbum.setLayoutManager(new GridLayoutManager(getActivity(),2));

        mCategoryAdapter = new GameCategoryAdapter(context);
        rvCategory.setAdapter(mCategoryAdapter);
        rvCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mNewsAdapter = new NewsListAdapter(getActivity());
        rvNews.setAdapter(mNewsAdapter);
        rvNews.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvNews.addItemDecoration(new DefaultItemDecoration(getActivity()));

        tbHotGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // GameListActivity gets the same type constant that requestHotGames sends to the
                // server as its "type" parameter.
                b.putInt("type", GameListActivity.TYPE_HOT_GAME);
                startActivity(GameListActivity.class, b);
            }
        });

        tbNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("type", GameListActivity.TYPE_NEW_GAME);
                startActivity(GameListActivity.class, b);
            }
        });

        tbAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AlbumListActivity.class, null);
            }
        });

        tbNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewsListActivity.class, null);
            }
        });

        mHotGameAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View itemView, int position) {
                // The position indexes the adapter's own list, which requestHotGames fills; the
                // game id is the only value passed to the detail screen.
                DownloadEntity entity = mHotGameAdapter.getData(position);
                Bundle b = new Bundle();
                b.putInt("gameId", entity.getId());
                startActivity(GameDetailActivity.class, b);
            }
        });

        mNewGameAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View itemView, int position) {
                DownloadEntity entity = mNewGameAdapter.getData(position);
                Bundle b = new Bundle();
                b.putInt("gameId", entity.getId());
                startActivity(GameDetailActivity.class, b);
            }
        });

        mAlbumAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View itemView, int position) {
                GameAlbumEntity entity = mAlbumAdapter.getData(position);
                Bundle data = new Bundle();
                data.putInt("id",entity.getId());
                startActivity(AlbumDetailActivity.class,data);
            }
        });

        mCategoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View itemView, int position) {
                // Besides the id, the category's name and type image travel in the bundle under
                // "name" and "banner".
                GameClassifyEntity entity = mCategoryAdapter.getData(position);
                Bundle data = new Bundle();
                data.putInt("id",entity.getId());
                data.putString("name", entity.getTypename());
                data.putString("banner",entity.getTypeimg());
                startActivity(GameCategoryActivity.class,data);
            }
        });
        mNewsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View itemView, int position) {
                NewsEntity entity = mNewsAdapter.getData(position);
                Bundle data = new Bundle();
                data.putInt("id", entity.getId()); // 新闻id
                startActivity(NewsDetailActivity.class, data);
            }
        });
    }

    /**
     * Spaces the icons in the hot and new rows. It converts 300dp to pixels and splits what is
     * left of the screen width into three equal gaps; every position not divisible by 4 gets that
     * gap on its left. For a 1080px screen at density 3, 300dp is 900px and the gap is (1080 -
     * 900) / 3 = 60px, placed before positions 1, 2 and 3. On a screen narrower than 300dp the gap
     * is negative.
     */
    private void layoutGameIcon() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dm);
        // Final so the anonymous decoration can capture it; it is computed once here, so a later
        // change in screen width does not update it.
        final int space = (dm.widthPixels - width) / 3;
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Positions 0, 4, 8 and so on get no left offset, so the first icon of each group
                // of four sits flush with the row's start.
                if (position % 4 != 0) {
                    outRect.left = space;
                }
            }
        };
        rvHotGames.addItemDecoration(decoration);
        rvNewGames.addItemDecoration(decoration);
    }

    /**
     * Gives the two-column album and category grids an even gutter: even positions (left column)
     * take half the spacing on their right, odd positions take half on their left, and every row
     * after the first gets the full spacing on top. With a 16px dimension the column gap is 8 + 8
     * = 16px and positions 2 and 3 get 16px on top while 0 and 1 get none; an odd value such as 15
     * loses a pixel to integer division (7 + 7). One instance is shared by both lists.
     */
    private void layoutCategory() {
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The dimension is read on every call to getItemOffsets rather than once when the
                // decoration is built.
                final int space = getResources().getDimensionPixelOffset(R.dimen.item_horizontal_padding);
                int position = parent.getChildLayoutPosition(view);
                if (position % 2 == 0) {
                    outRect.right = space / 2;
                } else {
                    outRect.left = space / 2;
                }
                // position / 2 is the row index in a two-column grid, so only row 0 is skipped.
                if (position / 2 != 0) {
                    outRect.top = space;
                }
            }
        };
        rvAlbum.addItemDecoration(decoration);
        rvCategory.addItemDecoration(decoration);
    }



    @Override
    public void scrollToTop() {
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    protected void onLazyLoad() {
        // The message keeps arg1 at 0, so this first load shows no progress dialog and no request
        // in the chain is marked as forced.
        super.onLazyLoad();
        //开始延迟加载
        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA));
    }

    // 顶部Banner广告
    private void requestBanner(final boolean forceRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("banner_type", String.valueOf(5));

        StringRequest request = new StringRequest("http://server.example/find/banner", params,
                new Netroid.ResponseListener<BannerEntity>() {
                    @Override
                    public void onNetworking() {
                        if (forceRefresh) { //如果是手动下拉加载，则显示对话框
                            BaseActivity activity = (BaseActivity) getActivity();
                            // getActivity can return null once the fragment is detached, so every
                            // callback checks it before touching the activity.
                            if (activity != null) {
                                activity.showDialog();
                            }
                        }
                    }
                    @Override
                    public void onSuccess(BannerEntity[] response) {
                        // An empty or missing banner list leaves the pager as it was, but the
                        // chain still moves on to hot games.
                        if (!ArrayUtils.isEmpty(response)) {
                            mAutoPagerAdapter = new AutoPagerAdapter(getActivity(),
                                    Arrays.asList(response));
                            viewPager.setAdapter(mAutoPagerAdapter);
                            mIndicator.setViewPager(viewPager);
                            // Pages advance every 3000 ms, and setCycle(true) wraps from the last
                            // page back to the first.
                            viewPager.setInterval(3000);
                            viewPager.startAutoScroll();
                            viewPager.setCycle(true);
                        }
                        // arg1 = 1 carries the forced flag to the next step; sendEmptyMessage
                        // leaves arg1 at 0.
                        if (forceRefresh) {
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_HOT_GAMES, 1, 0));
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_HOT_GAMES);
                        }
                    }
                    @Override
                    public void onError(NetroidError error) {
                        // A failure ends the chain here: the refresh animation and dialog are
                        // closed, and the later sections keep whatever they showed before.
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }

                        if (activity != null) {
                            // The settings dialog appears only when the device has no network;
                            // other failures just close quietly.
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }
                    }
                });
        // A pull-down marks the request as a forced update; the first load passes false.
        request.setForceUpdate(forceRefresh);
        request.setCacheExpireTime(TimeUnit.HOURS, 4); //缓存过期时间4小时
        Netroid.add(request);
    }

    // 热门游戏
    private void requestHotGames(final boolean forceRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type",String.valueOf(GameListActivity.TYPE_HOT_GAME));
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(4));

        StringRequest request = new StringRequest("http://server.example/game/gamelist", params,
                new Netroid.ResponseListener<DownloadEntity>() {
                    @Override
                    public void onSuccess(DownloadEntity[] response) {
                        // Old rows are cleared before adding, so a refresh replaces the row; an
                        // empty response leaves it empty, and notifyDataSetChanged runs in both
                        // cases.
                        if (mHotGameAdapter.getDataSize() != 0) {
                            mHotGameAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mHotGameAdapter.addData(Arrays.asList(response));
                        }
                        mHotGameAdapter.notifyDataSetChanged();
                        if (forceRefresh) {
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_NEW_GAMES, 1, 0));
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_NEW_GAMES);
                        }
                    }
                    @Override
                    public void onError(NetroidError error) {
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }

                        if (activity != null) {
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }

                    }
                });
        // Here the forced flag comes from whether the pull-to-refresh view is refreshing, not from
        // forceRefresh, which only decides the arg1 passed to the next step.
        if (mRefreshView.isRefreshing()) {
            request.setForceUpdate(true);
        } else {
            request.setForceUpdate(false);
        }
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        Netroid.add(request);
    }

    // 新游预约
    private void requestNewGames(final boolean forceRefresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type",String.valueOf(GameListActivity.TYPE_NEW_GAME));
        params.put("pageindex",String.valueOf(1));
        params.put("pagesize",String.valueOf(4));

        StringRequest request = new StringRequest("http://server.example/game/gamelist", params,
                new Netroid.ResponseListener<DownloadEntity>() {
                    @Override
                    public void onSuccess(DownloadEntity[] response) {
                        if (mNewGameAdapter.getDataSize() != 0) {
                            mNewGameAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mNewGameAdapter.addData(Arrays.asList(response));
                        }
                        mNewGameAdapter.notifyDataSetChanged();
                        if (forceRefresh) {
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_FIND_ALBUM, 1, 0));
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FIND_ALBUM);
                        }
                    }
                    @Override
                    public void onError(NetroidError error) {
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }

                        if (activity != null) {
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }
                    }
                });
        request.setForceUpdate(forceRefresh);
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        Netroid.add(request);
    }

    // 游戏专题
    private void requestAlbum(final boolean forceRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(2));
        StringRequest request = new StringRequest("http://server.example/subject/subjectlist", params,
                new Netroid.ResponseListener<GameAlbumEntity>() {
                    @Override
                    public void onSuccess(GameAlbumEntity[] response) {
                        if (mAlbumAdapter.getDataSize() > 0) {
                            mAlbumAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mAlbumAdapter.addData(Arrays.asList(response));
                        }
                        mAlbumAdapter.notifyDataSetChanged();
                        if (forceRefresh) {
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_FIND_CATEGORY, 1, 0));
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FIND_CATEGORY);
                        }
                    }
                    @Override
                    public void onError(NetroidError error) {
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }

                        if (activity != null) {
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }
                    }
                });
        request.setForceUpdate(forceRefresh);
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        Netroid.add(request);
    }

    // 游戏分类
    private void requestCategories(final boolean forceRefresh) {
        HashMap<String,String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());

        StringRequest request = new StringRequest("http://server.example/gametype/gametypelist",params,
                new Netroid.ResponseListener<GameClassifyEntity>(){
                    @Override
                    public void onSuccess(GameClassifyEntity[] response) {
                        if (mCategoryAdapter.getDataSize() > 0) {
                            mCategoryAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mCategoryAdapter.addData(Arrays.asList(response));
                        }
                        mCategoryAdapter.notifyDataSetChanged();
                        if (forceRefresh) {
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_FIND_NEWS, 1, 0));
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FIND_NEWS);
                        }
                    }
                    @Override
                    public void onError(NetroidError error) {
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }
                        if (activity != null) {
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }
                    }
                });
        request.setForceUpdate(forceRefresh);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    // 游戏新闻，取前5条
    private void requestNewsList(final boolean forceRefresh) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("newstype", String.valueOf(NewsListFragment.NEWS_TYPE_ALL));
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(5));
        params.put("userid", getAppContext().getLoginUserId());

        StringRequest request = new StringRequest("http://server.example/news/newslist", params,
                new Netroid.ResponseListener<NewsEntity>() {
                    @Override
                    public void onFinish() {
                        mRefreshView.refreshComplete();
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }
                    }

                    @Override
                    public void onSuccess(NewsEntity[] response) {
                        // Same replace pattern as the other lists: clear, add what arrived, then
                        // notify even when nothing arrived.
                        if (mNewsAdapter.getDataSize() > 0) {
                            mNewsAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mNewsAdapter.addData(Arrays.asList(response));
                        }
                        mNewsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // A plain Activity is enough here, since only the network check and the
                        // settings dialog need it.
                        Activity activity = getActivity();
                        if (activity != null) {
                            if (!Network.isAvailable(activity)) {
                                NetworkSettingDialog.show(activity);
                            }
                        }
                    }
                });
        request.setForceUpdate(forceRefresh);
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        Netroid.add(request);
    }

    /**
     * Turns message codes into request calls on the fragment it was built with; arg1 > 0 becomes
     * the forceRefresh argument, and unknown codes fall through the switch and do nothing.
     */
    static class LoadDataHandler extends BaseHandlerReference<FindFragment> {
        public LoadDataHandler(FindFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(FindFragment reference, Message msg) {
            // A fragment its activity let go of, as on rotation, starts no further request.
            if (!reference.isAdded()) {
                return;
            }
            switch (msg.what) {
                case REQUEST_DATA:
                    // REQUEST_DATA starts the chain at the banner; each later code is posted by
                    // the previous request's onSuccess.
                    reference.requestBanner(msg.arg1 > 0);
                    break;
                case REQUEST_HOT_GAMES:
                    reference.requestHotGames(msg.arg1 > 0);
                    break;
                case REQUEST_NEW_GAMES:
                    reference.requestNewGames(msg.arg1 > 0);
                    break;
                case REQUEST_FIND_ALBUM:
                    reference.requestAlbum(msg.arg1 > 0);
                    break;
                case REQUEST_FIND_CATEGORY:
                    reference.requestCategories(msg.arg1 > 0);
                    break;
                case REQUEST_FIND_NEWS:
                    reference.requestNewsList(msg.arg1 > 0);
                    break;
            }
        }
    }
}
