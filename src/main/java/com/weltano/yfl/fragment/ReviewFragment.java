/*
 * Shows the paged list of replies under one comment, identified by the id argument, inside a
 * CommentDetailActivity. The parent list class drives loading through getRequest and getAdapter,
 * with lazy loading, pull refresh and the empty view turned off. Tapping a reply requires a
 * logged-in user and goes through BannedUtils.GetBanned before the host opens its reply box aimed
 * at that reply; tapping an avatar opens either the own profile or another user's.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.ReviewAdapter;
import com.weltano.yfl.entity.ReviewEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 回复
 */
public class ReviewFragment extends ListFragment<ReviewEntity> implements ReviewAdapter.OnItemViewClickListener,
        BaseAdapter.OnItemClickListener {

    private int id;
    private int circleid;
    private ReviewAdapter mAdapter;
    /**
     * Read once in initVariables; the login checks below use this snapshot, while the ban call and
     * the profile choice read the current login id again.
     */
    private String userId;

    /**
     * The arguments written here are read back in initVariables.
     */
    public static ReviewFragment newInstance(int id, int circleid) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle argument = new Bundle();
        argument.putInt("id", id);
        argument.putInt("circleid", circleid);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        userId = getAppContext().getLoginUserId();
        Bundle argument = getArguments();
        if (argument != null) {
            id = argument.getInt("id");
            // Defaults to 0 when absent, which selects the first ban type in onItemClick.
            circleid = argument.getInt("circleid", 0);
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean showEmptyView() {
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        // Page index and size come from the parent list class; responses are cached for 2 hours.
        Request<String> request = new StringRequest("http://content.example/comment/commentreplylist", params, new DefaultResponseListener(ReviewEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new ReviewAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnAvatarItemClickListener(this);
        return mAdapter;
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, final int position) {
        // The host must be a CommentDetailActivity, since showReviewWindow is called on it.
        final CommentDetailActivity activity = (CommentDetailActivity) getActivity();
        if (activity != null) {
            if (TextUtils.isEmpty(userId)) {
                LoginActivity.accessTo(activity);
            } else {
                int type = 0;
                // circleid 0 sends type 14 to the ban check, any other circle sends type 15.
                if (circleid == 0) {
                    type = 14;
                } else {
                    type = 15;
                }
                // The reply window is opened from the Runnable handed to GetBanned along with the
                // user, circle and type.
                BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), circleid, type, new Runnable() {
                    @Override
                    public void run() {
                        // The row is looked up when the Runnable runs, so position must still be
                        // valid in the adapter at that time.
                        ReviewEntity entity = mAdapter.getData(position);
                        activity.showReviewWindow(entity.getId(), entity.getFromName());
                    }
                });
            }
        }
    }

    @Override
    public void onAvatarClick(ReviewEntity entity, View view, int position) {
        if (TextUtils.isEmpty(userId)) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            startUserProfileActivity(String.valueOf(entity.getFuserid()));
        }
    }

    private void startUserProfileActivity(String userId) {
        // The own id opens ProfileActivity and any other id opens UserProfileActivity; both get
        // the id as the userId extra.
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
