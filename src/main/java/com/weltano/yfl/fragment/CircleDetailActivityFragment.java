/*
 * Lists the activity notices of one circle, loaded lazily and without pull-to-refresh, and opens a
 * notice's detail screen on tap. initVariables reads the logged-in user id and the circle id once.
 * getRequest sends them under userid and guildid, together with the base fragment's page index and
 * size, and caches the response for one hour.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.ActivityDetailActivity;
import com.weltano.yfl.adapter.ActivityListAdapter;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.entity.ActivityItemEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CircleDetailActivityFragment extends ListFragment<ActivityItemEntity> {

    private ActivityListAdapter mAdapter;
    private String userId;
    private int circleid;

    public static CircleDetailActivityFragment newInstance(int circleid) {
        CircleDetailActivityFragment fragment = new CircleDetailActivityFragment();
        Bundle data = new Bundle();
        data.putInt("circleid", circleid);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        // Read only once here, so a later login or logout does not change the userid sent by this
        // instance's later page requests.
        userId = getAppContext().getLoginUserId();
        Bundle data = getArguments();
        if (data != null) {
            circleid = data.getInt("circleid");
        }
    }

    /**
     * Returns true, so this fragment asks the base to load lazily, while the refresh option is
     * turned off.
     */
    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(userId));
        params.put("guildid", String.valueOf(circleid));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        StringRequest request = new StringRequest("http://api.example/activity/actnoticelist", params,
                new DefaultResponseListener(ActivityItemEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new ActivityListAdapter(getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Looks up the entity by position through mAdapter rather than through the adapter
                // argument.
                ActivityItemEntity data = mAdapter.getData(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.getId());
                // A notice of type 5 opens with isStick true and any other type with false; the
                // circle id is passed along as well.
                bundle.putBoolean("isStick", data.getType() == 5);
                bundle.putInt("circleid", circleid);
                startActivity(ActivityDetailActivity.class, bundle);
            }
        });
        return mAdapter;
    }
}
