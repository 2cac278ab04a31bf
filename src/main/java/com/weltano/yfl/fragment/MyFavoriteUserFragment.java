/*
 * Lists the users that a given user has favorited, one page at a time, and lets each row be opened
 * as a profile or unfavorited. initVariables reads the user id from the arguments. getRequest
 * builds the paged list request and caches it for one hour. getAdapter wires the row and button
 * clicks. The unfavorite button goes through BannedUtils.GetBanned with a Runnable that calls
 * cancelFavorite, which removes the row locally on success and calls Netroid.forceUpdate on the
 * list URL.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyFavoriteUserAdapter;
import com.weltano.yfl.entity.UserFavoriteEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MyFavoriteUserFragment extends ListFragment<UserFavoriteEntity> {

    private MyFavoriteUserAdapter mAdapter;
    private String userId;

    public MyFavoriteUserFragment() {
        // Starting from an empty string means the request sends an empty userid, not null, when no
        // arguments were supplied.
        userId = "";
    }

    @Override
    protected void initVariables() {
        super.initVariables();

        Bundle extras = getArguments();
        if (extras != null) {
            // The "" default keeps userId non-null even when the bundle exists but lacks the key.
            userId = extras.getString("userId", "");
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
        // Index and size are read each time a request is built, so every call produces a request
        // for the current page only.
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));

        Request<String> request = new StringRequest("http://new.portal.example/account/favoriteuserlist", params,
                new DefaultResponseListener(UserFavoriteEntity.class));
        // The list is served from cache for up to an hour, which is why cancelFavorite calls
        // forceUpdate on this same URL after a removal.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new MyFavoriteUserAdapter(getActivity());
        mAdapter.setOnButtonClickListener(new MyFavoriteUserAdapter.OnButtonClickListener() {

            @Override
            public void onClick(View v, final UserFavoriteEntity entity, final int position) {
                // The removal is handed to BannedUtils.GetBanned as a Runnable along with the
                // logged-in user id. cancelFavorite therefore runs only if that helper runs the
                // Runnable; entity and position are final so the Runnable can capture them.
                BannedUtils.GetBanned((BaseActivity) getActivity(),
                        getAppContext().getLoginUserId(),
                        0,
                        12, new Runnable() {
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
                UserFavoriteEntity entity = mAdapter.getData(position);

                Bundle bundle = new Bundle();
                // The numeric id is stored as a String under the same "userId" key that this
                // fragment itself reads with getString.
                bundle.putString("userId", String.valueOf(entity.getId()));

                startActivity(UserProfileActivity.class, bundle);
            }
        });
        return mAdapter;
    }

    /**
     * Posts userid and otherid. While the request is in flight, the hosting activity's dialog is
     * shown and later hidden. getActivity is null-checked because the fragment may be detached by
     * the time a callback fires.
     */
    private void cancelFavorite(int otherId, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);
        params.put("otherid", String.valueOf(otherId));

        StringRequest request = new StringRequest("http://new.portal.example/account/cancelfavoriteuser", params,
                new Netroid.ResponseListener<Void>() {

                    @Override
                    public void onNetworking() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // When isSuccess() is not 1, nothing changes on screen.
                        if (isSuccess() == 1) {
                            // The row at the click-time position is dropped from the adapter
                            // directly rather than reloading the page.
                            mAdapter.removeData(position);
                            mAdapter.notifyDataSetChanged();

                            Netroid.forceUpdate("http://new.portal.example/account/favoriteuserlist");
                        }
                    }
                });

        // 10 * 1000 gives a 10-second timeout in milliseconds, with a backoff multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000,
                -1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        Netroid.add(request);
    }

}
