/*
 * Lists a user's orders filtered by a state value, one page at a time, with no click handling.
 * userId and state come from the arguments and are sent with the page index and size. The response
 * is cached for one hour.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyOrderAdapter;
import com.weltano.yfl.entity.OrderEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MyOrderFragment extends ListFragment<OrderEntity> {

    private String userId;
    private int state;

    public MyOrderFragment() {
        userId = "";
    }

    @Override
    protected void initVariables() {
        super.initVariables();

        Bundle extras = getArguments();
        if (extras != null) {
            userId = extras.getString("userId", "");
            // state falls back to 0 both when the key is missing and when there are no arguments
            // at all.
            state = extras.getInt("state", 0);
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
        params.put("state", String.valueOf(state));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));

        Request<String> request = new StringRequest("http://new.portal.example/mall/orderlist", params,
                new DefaultResponseListener(OrderEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // A fresh adapter is built on every call and no listeners are attached, so tapping a row
        // does nothing.
        return new MyOrderAdapter(getActivity());
    }

}
