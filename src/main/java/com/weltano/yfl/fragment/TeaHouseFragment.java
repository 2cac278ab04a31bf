/*
 * Shows the tea house page. Four ranking tiles open the ranking screen at a given index, and a
 * pull-to-refresh list of activities opens an activity's detail. Views, the refresh header and the
 * list adapter are set up in onCreateView. Network work waits for onLazyLoad, which fetches the
 * list and asks the server whether the host's tea house dot should show. The list request fills
 * the one shared adapter on success, ends the refresh animation when finished, and offers network
 * settings when the device is offline.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.ActivityDetailActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.activity.UserRankingActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.TeaHouseAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.ActivityItemEntity;
import com.weltano.yfl.listener.OnScrollToTopListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TeaHouseFragment extends LazyLoadFragment implements View.OnClickListener, OnScrollToTopListener {
    PtrFrameLayout mRefreshView;
    private View vProfessor;
    private View vOnlineStar;
    private View vMonopoly;
    private View vGameMadman;
    private RecyclerView mRecyclerView;
    /**
     * Outer scroller holding the tiles and the list; scrollToTop moves this view, not the
     * RecyclerView.
     */
    ScrollView mScrollView;
    private TeaHouseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_teahouse, container, false);
        mRefreshView = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        vProfessor = view.findViewById(R.id.fl_teahouse_professor);
        vOnlineStar = view.findViewById(R.id.fl_teahouse_online_star);
        vMonopoly = view.findViewById(R.id.fl_teahouse_monopoly);
        vGameMadman = view.findViewById(R.id.fl_teahouse_game_madman);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_teahouse_list);
        // The RecyclerView sits inside the ScrollView, so disabling nested scrolling leaves all
        // scrolling to the outer view.
        mRecyclerView.setNestedScrollingEnabled(false);
        vProfessor.setOnClickListener(this);
        vOnlineStar.setOnClickListener(this);
        vMonopoly.setOnClickListener(this);
        vGameMadman.setOnClickListener(this);
        // The header is set as the refresh header and also registered as a UI handler, so it
        // follows both the pull and the refresh state.
        MaterialHeader header = new MaterialHeader(getActivity());
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);
        // A pull starts a forced request; the listener's onFinish then calls refreshComplete,
        // whether the request succeeds or fails.
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestListData(true);
            }
        });
        // Has to run after mRecyclerView is found above, since it configures that view.
        initActivityList();
        return view;
    }

    @Override
    protected void onLazyLoad() {
        requestListData(false);
        Tea_House_dot();
    }

    @Override
    public void scrollToTop() {
        mScrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onClick(View view) {
        // Each tile opens the same ranking screen with its own "index": 0 professor, 1 online
        // star, 2 monopoly, 3 game madman.
        switch (view.getId()) {
            case R.id.fl_teahouse_professor:
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                startActivity(UserRankingActivity.class, bundle);
                break;
            case R.id.fl_teahouse_online_star:
                bundle = new Bundle();
                bundle.putInt("index", 1);
                startActivity(UserRankingActivity.class, bundle);
                break;
            case R.id.fl_teahouse_monopoly:
                bundle = new Bundle();
                bundle.putInt("index", 2);
                startActivity(UserRankingActivity.class, bundle);
                break;
            case R.id.fl_teahouse_game_madman:
                bundle = new Bundle();
                bundle.putInt("index", 3);
                startActivity(UserRankingActivity.class, bundle);
                break;
        }
    }

    private void initActivityList() {
        mAdapter = new TeaHouseAdapter(getActivity(), 2);
        // A click looks up the entity by adapter position and passes its id as "id" to the
        // activity detail screen.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                ActivityItemEntity entity = mAdapter.getData(position);
                Bundle extras = new Bundle();
                extras.putInt("id", entity.getId());
                startActivity(ActivityDetailActivity.class, extras);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void requestListData(boolean forceUpdate) {
        Map<String, String> params = new HashMap<>();
        // There is no paging: only page 1, with a page size of 100, is ever requested.
        params.put("userid", getAppContext().getLoginUserId());
        params.put("pageindex", "1");
        params.put("pagesize", "100");
        StringRequest request = new StringRequest("http://api.example/activity/activitylist2", params,
                new Netroid.ResponseListener<ActivityItemEntity>() {

                    @Override
                    public void onFinish() {
                        mRefreshView.refreshComplete();
                    }

                    @Override
                    public void onSuccess(ActivityItemEntity[] response) {
                        // Clears before adding, so the list shows only this response. A null or
                        // empty response leaves it empty but still notifies the adapter.
                        if (mAdapter.getDataSize() > 0) {
                            mAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mAdapter.addData(Arrays.asList(response));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Only an offline device gets the network settings dialog; other errors
                        // leave the current list as it was.
                        Activity activity = getActivity();
                        if (activity != null && !Network.isAvailable(activity)) {
                            NetworkSettingDialog.show(activity);
                        }
                    }
                });
        // Pulls pass true and the lazy load passes false; every request sets a cache expiry of one
        // hour.
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    // Asks the server whether the tea house tab should show its red dot
    private void Tea_House_dot(){
        Map<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        // Items are typed Void, so the array is ignored and only the status from isSuccess is
        // used.
        StringRequest request = new StringRequest("http://api.example/board/getboardview", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void[] response) {
                        // A status of 1 turns the dot on and any other value turns it off. The
                        // cast assumes the host is MainActivity, and a detached fragment skips the
                        // update.
                        if (isSuccess() == 1) {
                            MainActivity activity = (MainActivity)getActivity();
                            if (activity != null){
                                activity.setTeaDot(true);
                            }
                        } else {
                            MainActivity activity = (MainActivity)getActivity();
                            if (activity != null){
                                activity.setTeaDot(false);
                            }
                        }
                    }
                });
        Netroid.add(request);
    }
}
