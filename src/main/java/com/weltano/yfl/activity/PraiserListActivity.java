/*
 * Shows a paged list of users who liked the item whose id comes from the intent, loading 30
 * entries per page from the like-list endpoint through ListActivity. Tapping an entry sends a
 * logged-out user to login; otherwise it opens the own-profile screen or another user's profile.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.PraiserListAdapter;
import com.weltano.yfl.entity.PraiserEntity;
import com.weltano.yfl.net.StringRequest;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PraiserListActivity extends ListActivity<PraiserEntity> {

    /**
     * Item id from the "id" extra; it stays 0 when the extra is absent.
     */
    private int id = 0;
    private PraiserListAdapter mAdapter;

    @Override
    protected void initVariables() {
        // The base class's setup runs before the id is read.
        super.initVariables();
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.id = data.getInt("id", 0);
        }
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // The page number comes from ListActivity, so each call builds the request for the page
        // being loaded.
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(30));
        Request<String> request = new StringRequest("http://api.service.example/comment/zanlist", params,
                new DefaultResponseListener(PraiserEntity.class));
        // Responses may be served from cache for up to one hour.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new PraiserListAdapter(this);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Viewing a profile needs a login, so an empty login id opens the login screen
                // instead.
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(PraiserListActivity.this);
                } else {
                    int userId = mAdapter.getData(position).getUserid();
                    startUserProfileActivity(String.valueOf(userId));
                }
            }
        });
        return mAdapter;
    }

    private void startUserProfileActivity(String userId){
        // The int user id is compared as a string with the login id; a match opens
        // ProfileActivity, and any other id opens UserProfileActivity, both with the "userId"
        // extra.
        if (userId.equals(getAppContext().getLoginUserId())) {
            Bundle extras = new Bundle();
            extras.putString("userId", userId);
            startActivity(ProfileActivity.class, extras);
        } else {
            Bundle extras = new Bundle();
            extras.putString("userId", userId);
            startActivity(UserProfileActivity.class, extras);
        }
    }
}
