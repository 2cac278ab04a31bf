/*
 * Shows a paged list of all circles in the hot or latest order chosen by the type argument, with
 * eight circles per page. ListFragment loads pages through getRequest and displays them with the
 * adapter from getAdapter. Tapping a row opens the circle's details when a user id was passed in,
 * or the login screen otherwise. A RESULT_OK from the details screen is handed on to the host
 * activity.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.CircleListAdapter;
import com.weltano.yfl.adapter.LatestCircleListAdapter;
import com.weltano.yfl.entity.CircleEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CircleListFragment extends ListFragment<CircleEntity> {

    private String userId;
    private int type;// 0 热门 1 最新
    private BaseAdapter mAdapter;

    @Override
    protected void initVariables() {
        super.initVariables();
        // Without arguments, userId stays null and type stays 0.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
            type = args.getInt("type", 0);//0  热门 1 最新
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
        params.put("type", String.valueOf(type));
        params.put("pageindex", String.valueOf(getPageIndex()));
        // The page size is fixed at 8 here instead of coming from ListFragment; responses may be
        // served from cache for up to one hour.
        params.put("pagesize", String.valueOf(8));

        Request request = new StringRequest("http://api.example/guild/allguildlist", params, new DefaultResponseListener(CircleEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {

        // A type of 1 uses LatestCircleListAdapter; any other value falls back to
        // CircleListAdapter.
        if (type == 1) {
            mAdapter = new LatestCircleListAdapter(getActivity());

        } else {
            mAdapter = new CircleListAdapter(getActivity());
        }

        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {

                // userId comes only from the arguments, so the current login state is not
                // rechecked here.
                if (TextUtils.isEmpty(userId)) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    CircleEntity entity = ((CircleEntity) mAdapter.getData(position));
                    startGuildDetailsActivity(entity.getId());
                }
            }
        });
        return mAdapter;
    }

    private void startGuildDetailsActivity(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        startActivityForResult(CircleDetailActivity.class, 1, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes RESULT_OK on to the host activity, so whatever started that activity for a result
        // receives RESULT_OK when it finishes; other result codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
                break;
        }
    }
}
