/*
 * Shows a circle's activity log page by page: initVariables reads the "circleid" extra, and
 * getRequest sends it as guildid along with the page index and size from ListActivity. Replies are
 * parsed as MemberLogEntity and displayed through a MemberLogAdapter.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MemberLogAdapter;
import com.weltano.yfl.entity.MemberLogEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;

public class MemberLogActivity extends ListActivity<MemberLogEntity> {

    MemberLogAdapter adapter;
    @Override protected void initVariables()
    {
        super.initVariables();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, circleid stays null and is sent that way in getRequest.
            circleid = bundle.getString("circleid");
        }
    }
    private String circleid;

    @Override protected Request getRequest()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guildid", circleid);
        // The page index and size come from ListActivity, so paging is driven there.
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        return new StringRequest("http://api.app.example/guild/guildactlog", params, new DefaultResponseListener(MemberLogEntity.class));
    }

    @Override protected BaseAdapter getAdapter()
    {
        // A fresh adapter is built on each call.
        return new MemberLogAdapter(this);
    }

}
