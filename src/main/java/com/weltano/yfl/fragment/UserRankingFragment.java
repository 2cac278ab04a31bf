/*
 * Shows a paged ranking list of users, fetched by ranking type and the logged-in user id, and lets
 * the viewer follow or unfollow people and open their profiles. newInstance stores the type in the
 * arguments, and initVariables reads it back together with the login id. The base ListFragment
 * then drives getRequest and isPagingLoad, while the adapter built in getAdapter displays the
 * results and reports taps. A follow toggle changes an entity's status locally only after a
 * successful server reply, then redraws the adapter. Opening another user's profile uses request
 * code 1, and an OK result from that screen triggers onRefresh.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.UserRankingAdapter;
import com.weltano.yfl.entity.UserRankingEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserRankingFragment extends ListFragment<UserRankingEntity> {
    /**
     * Assigned only in getAdapter. isPagingLoad and both follow callbacks dereference it, so they
     * rely on getAdapter having run first.
     */
    private UserRankingAdapter mAdapter;
    /**
     * Login id captured once in initVariables. When it is empty, every avatar, follow and row tap
     * is routed to LoginActivity instead.
     */
    private String userId;
    /**
     * Ranking type read from the arguments. It stays 0 when no arguments were set, and it is sent
     * with each request and passed to the adapter.
     */
    private int type;

    public static UserRankingFragment newInstance(int type) {
        UserRankingFragment fragment = new UserRankingFragment();
        Bundle argument = new Bundle();
        argument.putInt("type", type);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        userId = getAppContext().getLoginUserId();
        final Bundle argument = getArguments();
        if (argument != null) {
            type = argument.getInt("type");
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isPagingLoad() {
        // Paging continues while fewer than 99 entries are loaded. With 11 entries per page, nine
        // full pages give exactly 99 and further loading stops.
        return mAdapter.getDataSize() < 99; // 只显示99
    }

    @Override
    protected Request getRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("userid", userId);
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(11));
        StringRequest request = new StringRequest("http://app.example/board/boarditemlist", params, new DefaultResponseListener(UserRankingEntity.class));
        // The request carries a one-hour cache expiry, set through
        // StringRequest.setCacheExpireTime.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }


    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new UserRankingAdapter(getActivity(), type);
        mAdapter.setOnItemViewClickListener(new UserRankingAdapter.OnItemViewClickListener() {
            @Override
            public void onAvatarClick(final UserRankingEntity entity, View v, int position) {
                if (TextUtils.isEmpty(userId)) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    String uid = String.valueOf(entity.getUserid());
                    // The entity id is numeric, so it is turned into a string before comparing it
                    // with the stored login id. A match opens the viewer's own profile screen
                    // instead of the other-user screen.
                    if (userId.equals(uid)) {
                        Bundle extras = new Bundle();
                        extras.putString("userId", userId);
                        startActivity(ProfileActivity.class, extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("userId", uid);
                        // Request code 1 ties this launch to the refresh check in
                        // onActivityResult.
                        startActivityForResult(UserProfileActivity.class, 1, extras);
                    }
                }
            }

            @Override
            public void onFavoriteClick(final UserRankingEntity entity, final View v, int position) {
                if (TextUtils.isEmpty(userId)) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    // The toggle runs only if BannedUtils.GetBanned invokes this Runnable. Status
                    // 0 triggers a follow request, and any other status value triggers a cancel
                    // request.
                    BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                        @Override
                        public void run() {
                            if (entity.getStatus() == 0) {
                                favorite(entity, v);
                            } else {
                                cancelFavorite(entity, v);
                            }
                        }
                    });

                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Position 0 is skipped and data rows are shifted by one, so tapping position 3
                // reads entity index 2. The login and profile routing below repeats onAvatarClick.
                if (position != 0) {
                    final UserRankingEntity entity = mAdapter.getData(position - 1);
                    if (TextUtils.isEmpty(userId)) {
                        LoginActivity.accessTo((BaseActivity) getActivity());
                    } else {
                        String uid = String.valueOf(entity.getUserid());
                        if (userId.equals(uid)) {
                            Bundle extras = new Bundle();
                            extras.putString("userId", userId);
                            startActivity(ProfileActivity.class, extras);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString("userId", uid);
                            startActivityForResult(UserProfileActivity.class, 1, extras);
                        }
                    }
                }
            }
        });
        return mAdapter;
    }

    /**
     * Sends a follow request for the entity's user. The tapped view is disabled from onPreExecute
     * to onFinish, so it cannot be tapped again while the request runs. Only a positive
     * isSuccess() marks the entity as followed (status 1) and redraws the list. A zero result or a
     * network error shows a failure toast and leaves the status unchanged.
     */
    private void favorite(final UserRankingEntity entity, final View v) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("otherid", String.valueOf(entity.getUserid()));
        StringRequest request = new StringRequest("http://app.example/account/favoriteuser", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onPreExecute() {
                v.setEnabled(false);
            }

            @Override
            public void onFinish() {
                v.setEnabled(true);
            }

            @Override
            public void onSuccess(Void[] response) {
                if (isSuccess() > 0) {
                    showToast("关注成功");
                    entity.setStatus(1);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast("关注失败");
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast("关注失败");
            }
        });
        // Ten-second timeout, a retry count of -1 and a backoff multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Follows the same steps as favorite but uses the cancel endpoint. Success sets the status
     * back to 0, and failures show the cancel-failure toast.
     */
    private void cancelFavorite(final UserRankingEntity entity, final View v) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("otherid", String.valueOf(entity.getUserid()));
        StringRequest request = new StringRequest("http://app.example/account/cancelfavoriteuser", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onPreExecute() {
                v.setEnabled(false);
            }

            @Override
            public void onFinish() {
                v.setEnabled(true);
            }

            @Override
            public void onSuccess(Void[] response) {
                if (isSuccess() > 0) {
                    showToast("取消关注成功");
                    entity.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast("取消关注失败");
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast("取消关注失败");
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only RESULT_OK from the profile screen launched with code 1 refreshes the list.
                // Any other result leaves the loaded data as it is.
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                }
                break;
        }
    }
}
