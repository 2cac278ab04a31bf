/*
 * Shows the user's own circles and up to three recommended circles in two RecyclerViews inside one
 * pull-to-refresh ScrollView. Loads go through RequestDataHandler: the my-circle request, on
 * success, posts the recommend request with the same force flag, so the recommend list is only
 * fetched after my circles arrive, and on that path the progress dialog and refresh indicator stay
 * up across both. The first visible load may use cached data, while pull-to-refresh and any
 * RESULT_OK from a started activity force fresh data. Alongside, Guild_dot sets a dot on the
 * hosting MainActivity, and creating a circle passes a login check, a BannedUtils.GetBanned
 * callback and a server check before the creation screen opens.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CircleListActivity;
import com.weltano.yfl.activity.CreateCircleActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.MainActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.CircleListAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.CircleEntity;
import com.weltano.yfl.entity.GetExecutionEntity;
import com.weltano.yfl.listener.OnScrollToTopListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.TitleBar;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CircleFragment extends LazyLoadFragment implements View.OnClickListener, BaseAdapter.OnItemClickListener, OnScrollToTopListener {


    TitleBar tbCreate;
    TitleBar tbMore;

    Button btnCreate;

    RecyclerView rvMyCircle;
    RecyclerView rvRecommendCircle;
    View vMyCircleEmpty;
    View vRecommendCircleEmpty;

    ScrollView mScrollView;
    PtrFrameLayout mRefreshView;

    private CircleListAdapter mMyCircleAdapter;
    private CircleListAdapter mRecommendCircleAdapter;

    /**
     * Receives load requests as messages; arg1 carries the force flag, 1 for a fresh fetch and 0
     * to allow the cache.
     */
    private RequestDataHandler mHandler = new RequestDataHandler(this);
    /**
     * Read once in onCreateView and used by both list requests, Guild_dot and the create-button
     * login check; a later login is not seen by these until onCreateView runs again.
     * createNewCircle reads the id fresh.
     */
    private String userId;

    /**
     * Message codes for RequestDataHandler; the recommend code is only posted from the my-circle
     * success callback.
     */
    static final int REQUEST_MY_CIRCLE_DATA = 0;
    static final int REQUEST_RECOMMEND_DATA = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_circle, container, false);
        mRefreshView = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        rvMyCircle = (RecyclerView) view.findViewById(R.id.rv_my_circle);
        rvRecommendCircle = (RecyclerView) view.findViewById(R.id.rv_recommend_circle);
        tbCreate = (TitleBar) view.findViewById(R.id.tb_create_circle);
        tbMore = (TitleBar) view.findViewById(R.id.tb_more_circle);
        vMyCircleEmpty = view.findViewById(R.id.ll_my_circle_empty);
        vRecommendCircleEmpty = view.findViewById(R.id.fl_recommend_circle_empty);
        btnCreate = (Button) view.findViewById(R.id.btn_create_circle);

        // With nested scrolling off, the outer ScrollView does all the scrolling, so both lists
        // move with the page instead of scrolling inside it.
        rvMyCircle.setNestedScrollingEnabled(false);
        rvRecommendCircle.setNestedScrollingEnabled(false);

        MaterialHeader header = new MaterialHeader(getActivity());
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);
        // Pull-to-refresh forces a fresh my-circle load (arg1 of 1), which chains into a forced
        // recommend load, and rechecks the dot.
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_MY_CIRCLE_DATA, 1, 0));
                Guild_dot(userId);
            }
        });
        rvMyCircle.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMyCircle.addItemDecoration(new DefaultItemDecoration(getActivity()));

        rvRecommendCircle.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRecommendCircle.addItemDecoration(new DefaultItemDecoration(getActivity()));

        userId = getAppContext().getLoginUserId();

        tbCreate.setOnClickListener(this);
        tbMore.setOnClickListener(this);
        btnCreate.setOnClickListener(this);


        Context context = getActivity();
        mMyCircleAdapter = new CircleListAdapter(context);
        mRecommendCircleAdapter = new CircleListAdapter(context);


        // Both adapters share this fragment's onItemClick, which opens the detail of whichever row
        // was tapped.
        mMyCircleAdapter.setOnItemClickListener(this);
        mRecommendCircleAdapter.setOnItemClickListener(this);

        rvMyCircle.setAdapter(mMyCircleAdapter);
        rvRecommendCircle.setAdapter(mRecommendCircleAdapter);

        return view;
    }

    @Override
    public void scrollToTop() {
        // fullScroll(FOCUS_UP) jumps the ScrollView to its top, which covers both lists because
        // they do not scroll on their own.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        mHandler.sendEmptyMessage(REQUEST_MY_CIRCLE_DATA);
        Guild_dot(userId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_create_circle:
            case R.id.btn_create_circle:
                if (TextUtils.isEmpty(userId)) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    BannedUtils.GetBanned((BaseActivity) getActivity(), userId, 0, 12, new Runnable() {
                        @Override
                        public void run() {
                            createNewCircle();
                        }
                    });


                }
                break;
            case R.id.tb_more_circle:
                startActivityForResult(CircleListActivity.class, 3, null);
                break;
        }
    }

    /**
     * Loads all of the user's circles (type 0, no paging) and replaces the adapter contents. It
     * opens the progress dialog but leaves closing it and the refresh indicator to
     * requestRecommendData on success, or closes them itself in onError.
     */
    private void requestMyCircleData(final boolean force) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("type", String.valueOf(0));

        StringRequest request = new StringRequest("http://api.example/guild/guildlist", params, new Netroid.ResponseListener<CircleEntity>() {

            @Override
            public void onPreExecute() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showDialog();
                }
            }

            // The empty view shows whenever the adapter holds no rows, including after a null or
            // empty response.
            @Override
            public void onFinish() {

                if (mMyCircleAdapter.getDataSize() > 0) {
                    vMyCircleEmpty.setVisibility(View.GONE);
                } else {
                    vMyCircleEmpty.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onSuccess(CircleEntity[] response) {

                // Clearing before adding makes a reload replace the rows rather than append to
                // them; an empty or null response leaves the list empty.
                if (mMyCircleAdapter.getDataSize() > 0) {
                    mMyCircleAdapter.clearDatas();
                }
                if (!ArrayUtils.isEmpty(response)) {
                    mMyCircleAdapter.addData(Arrays.asList(response));
                }
                mMyCircleAdapter.notifyDataSetChanged();

                // Chains the recommend load only after success and passes on the same force flag,
                // so a forced refresh stays forced for both lists.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_RECOMMEND_DATA, force ? 1 : 0, 0));

            }

            @Override
            public void onError(NetroidError error) {
                // Without a network, the network settings dialog is offered. The progress dialog
                // and refresh indicator are closed here because after an error the recommend
                // request, which would close them, is never posted.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    if (!Network.isAvailable(activity)) {
                        NetworkSettingDialog.show(activity);
                    }
                    activity.dismissDialog();
                }

                mRefreshView.refreshComplete();
            }
            
        });
        
        // force asks Netroid for a fresh response; otherwise a cached one up to one hour old may
        // be used.
        request.setForceUpdate(force);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
        
    }

    /**
     * Fetches the recommended circles: type 1, first page, three items, with the same force and
     * one-hour cache handling as the my-circle request.
     */
    private void requestRecommendData(final boolean force) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        //今日推荐，显示3条
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(3));
        params.put("type", String.valueOf(1));

        StringRequest request = new StringRequest("http://api.example/guild/guildlist", params, new Netroid.ResponseListener<CircleEntity>() {

            @Override
            public void onPreExecute() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showDialog();
                }
            }

            @Override
            public void onFinish() {

                mRefreshView.refreshComplete();
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissDialog();
                }


                if (mRecommendCircleAdapter.getDataSize() > 0) {
                    vRecommendCircleEmpty.setVisibility(View.GONE);
                } else {
                    vRecommendCircleEmpty.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSuccess(CircleEntity[] response) {

                if (mRecommendCircleAdapter.getDataSize() > 0) {
                    mRecommendCircleAdapter.clearDatas();
                }
                if (!ArrayUtils.isEmpty(response)) {
                    mRecommendCircleAdapter.addData(Arrays.asList(response));
                }
                mRecommendCircleAdapter.notifyDataSetChanged();


            }

            // Offers network settings only when the activity is still attached and the device has
            // no network.
            @Override
            public void onError(NetroidError error) {
                Activity activity = getActivity();
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        
        request.setForceUpdate(force);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    /**
     * Asks the server whether this user may create a circle. Status 0 opens CreateCircleActivity
     * under request code 1, statuses 1 and 2 show their own messages, and any other status or a
     * network error shows the generic one. The toasts use the application context taken up front,
     * which stays valid even if the activity goes away before the response arrives.
     */
    private void createNewCircle(){

        final Context context = getActivity().getApplicationContext();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request = new StringRequest("http://api.example/guild/isaddguild", params, new Netroid.ResponseListener<Void>() {

            @Override
            public void onSuccess(Void[] response) {
                switch (isSuccess()) {
                    case 0:
                        startActivityForResult(CreateCircleActivity.class, 1, null);
                        break;
                    case 1:
                        Toast.makeText(context, R.string.create_circle_error_result_1, Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(context, R.string.create_circle_error_result_2, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(context, R.string.create_circle_error_result_3, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(NetroidError error) {
                Toast.makeText(context, R.string.create_circle_error_result_3, Toast.LENGTH_LONG).show();
            }
            
        });
        
        Netroid.add(request);
    }


    /**
     * Sets MainActivity's guild dot from the activity-view endpoint: getCode() must be 1, then an
     * isSuccess() of 1 turns the dot on and any other value turns it off. Other codes leave the
     * dot as it was. The hosting activity must be a MainActivity for the cast to succeed.
     */
    private void Guild_dot(String userid){


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);

        StringRequest request = new StringRequest("http://api.example/activity/getactivityview", params, new Netroid.ResponseListener<GetExecutionEntity>() {

            @Override
            public void onSuccess(GetExecutionEntity[] response) {
                if (getCode() == 1) {

                    if (isSuccess() == 1) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.setGuildDot(true);
                        }
                    } else {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.setGuildDot(false);
                        }
                    }
                }

            }
        });
        Netroid.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whether it answers request code 1, 2 or 3, forces a reload of both lists;
        // the dot is not rechecked here.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_MY_CIRCLE_DATA, 1, 0));
                break;
        }
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // The cast holds because both adapters here are CircleListAdapter instances; the detail
        // screen opens under request code 2.
        CircleEntity entity = ((CircleListAdapter) adapter).getData(position);
        Bundle args = new Bundle();
        args.putInt("id", entity.getId());
        startActivityForResult(CircleDetailActivity.class, 2, args);
    }

    /**
     * Turns queued messages into load calls on the referenced fragment, with an arg1 greater than
     * zero meaning force. The my-circle callback starts the next load by posting a message instead
     * of calling it directly.
     */
    static class RequestDataHandler extends BaseHandlerReference<CircleFragment> {

        public RequestDataHandler(CircleFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(CircleFragment reference, Message msg) {
            switch (msg.what) {
                case REQUEST_MY_CIRCLE_DATA:
                    boolean force = msg.arg1 > 0;
                    reference.requestMyCircleData(force);
                    break;
                case REQUEST_RECOMMEND_DATA:
                    force = msg.arg1 > 0;
                    reference.requestRecommendData(force);
                    break;
            }
        }
    }
}
