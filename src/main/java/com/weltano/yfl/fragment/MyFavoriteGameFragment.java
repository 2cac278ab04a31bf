/*
 * Lists, page by page, the favourite games of the user whose ID comes in the arguments, and lets
 * each be opened or removed. initVariables reads userId, getRequest pages through that user's
 * favourites, and getAdapter wires a row click to GameDetailActivity and the row button, after
 * BannedUtils.GetBanned, to cancelFavorite. cancelFavorite removes the row at the tapped position
 * from mAdapter once the server confirms.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyFavoriteGameAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MyFavoriteGameFragment extends ListFragment<DownloadEntity> {

    private MyFavoriteGameAdapter mAdapter;

    /**
     * Empty until initVariables reads it; it stays empty if no userId argument was passed, and it
     * is sent as-is in both requests.
     */
    private String userId = "";

    @Override
    protected void initVariables() {
        super.initVariables();

        Bundle data = getArguments();

        if (data != null) {
            userId = data.getString("userId", "");
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);

        params.put("pageindex", String.valueOf(getPageIndex()));

        params.put("pagesize", String.valueOf(getPageSize()));

        Request<String> request = new StringRequest("http://new.app-server.example/account/myfavorite", params,
            new DefaultResponseListener(DownloadEntity.class));

        // Cached for one hour; cancelFavorite forces an update of this list so a removed game does
        // not come back from the cache.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);

        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new MyFavoriteGameAdapter(getActivity());

        mAdapter.setOnButtonClickListener(new MyFavoriteGameAdapter.OnButtonClickListener() {
            @Override
            public void onClick(View v, final DownloadEntity  entity, final int position) {

                // entity and position are final so the Runnable can still use them when GetBanned
                // decides to run it.
                BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), 0, 12, new Runnable() {

                    @Override
                    public void run() {
                        cancelFavorite(entity.getId(), position);
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // The row's entity ID is passed under gameId, the key GameDetailActivity is also
                // given from the hot comment links.
                DownloadEntity entity = mAdapter.getData(position);

                Bundle extras = new Bundle();

                extras.putInt("gameId", entity.getId());

                startActivity(GameDetailActivity.class, extras);
            }
        });

        return mAdapter;
    }

    /**
     * Removes one game from the favourites of userId, the user from the arguments rather than the
     * login ID. On isSuccess() equal to 1 the row at position is removed and the list redrawn; any
     * other result or an error leaves the list unchanged, and only the dialog shown during the
     * request is dismissed.
     */
    private void cancelFavorite(int gameId, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);

        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://new.app-server.example/game/cancelfavoritegame", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onNetworking() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) activity.showDialog();
                    }

                    @Override
                    public void onFinish() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) activity.dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void[] response) {

                        if (isSuccess()==1){

                            mAdapter.removeData(position);

                            mAdapter.notifyDataSetChanged();

                            Netroid.forceUpdate("http://new.app-server.example/account/myfavorite");

                        }

                    }
                });

        // 10*1000 gives a 10000 ms initial timeout, with retry count -1 and backoff multiplier 1.0
        // in DefaultRetryPolicy's order.
        RetryPolicy retryPolicy=new DefaultRetryPolicy(10*1000,-1,1.0f);

        request.setRetryPolicy(retryPolicy);

        Netroid.add(request);
    }
}
