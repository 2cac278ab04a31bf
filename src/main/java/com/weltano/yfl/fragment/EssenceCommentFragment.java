/*
 * Shows a paged list of essence comments and turns taps on its items into navigation or server
 * calls. getAdapter builds the adapter and registers this fragment as both its row and sub-view
 * click listener. getRequest fetches each page. The like toggle and the reply button first require
 * a login and then a BannedUtils check, and only then run their action. A like or unlike request
 * updates the shared entity and redraws the adapter only when the server answers with code 1.
 */
package com.weltano.yfl.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyCommentAdapter;
import com.weltano.yfl.entity.MyCommentEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.SpaceItemDecoration;
import com.weltano.yfl.utils.BannedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class EssenceCommentFragment extends ListFragment<MyCommentEntity> implements
        BaseAdapter.OnItemClickListener, MyCommentAdapter.OnItemViewClickListener {

    /**
     * Assigned only in getAdapter. Every click handler and like callback reads rows through it, so
     * getAdapter must have run before any of them fire.
     */
    private MyCommentAdapter mAdapter;

    public static EssenceCommentFragment newInstance() {
        return new EssenceCommentFragment();
    }

    @Override
    public MyCommentAdapter getAdapter() {
        mAdapter = new MyCommentAdapter(getActivity());
        // The delete button stays hidden, so onDeleteClick is not reached from a visible button.
        mAdapter.showDeleteButton(false);
        mAdapter.setOnItemViewClickListener(this);
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    @Override
    protected boolean isLazyLoad() {
        // Returning false opts out of lazy loading, so the list is not held back until the page
        // becomes visible.
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageindex", String.valueOf(getPageIndex()));
        // The page size is fixed at 8 here rather than taken from getPageSize, so paging math
        // elsewhere must agree with 8 rows per page.
        params.put("pagesize", String.valueOf(8));
        // String.valueOf on a null String reference gives the text "null" rather than throwing, so
        // a logged-out request still sends a userid value.
        params.put("userid", String.valueOf(getAppContext().getLoginUserId()));
        Request<String> request = new StringRequest("http://new.api.example/comment/jingcommentlist", params, new DefaultResponseListener(MyCommentEntity.class));
        // Responses stay cached for two hours. The like and unlike callbacks call forceUpdate on
        // this same URL so a changed like state is fetched again.
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new SpaceItemDecoration(getActivity());
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // The position comes straight from the adapter, and false opens the comment detail page
        // without raising the keyboard.
        MyCommentEntity entity = mAdapter.getData(position);
        startCommentDetailActivity(entity.getId(), false);
    }

    @Override
    public void onAvatarClick(final MyCommentEntity entity, View view, int position) {
        // Viewing a profile needs a login. Logged-out users are sent to the login screen instead.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            startUserProfileActivity(String.valueOf(entity.getUserid()));
        }
    }

    @Override
    public void onPictureClick(final MyCommentEntity entity, View view, int position,
                               int index) {
        // All three picture fields are passed. Empty ones are dropped in startImageViewerActivity,
        // so the viewer receives between 0 and 3 images.
        startImageViewerActivity(view, index, entity.getPicimgsrc1(), entity.getPicimgsrc2(),
                entity.getPicimgsrc3());
    }

    @Override
    public void onLinkClick(MyCommentEntity entity, View view, int position) {
        startGameDetailActivity(entity.getLinkid());

    }

    @Override
    public void onZanClick(final MyCommentEntity entity, final View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            // The action runs only through this Runnable, which BannedUtils.GetBanned is handed
            // after the login check has passed.
            BannedUtils.GetBanned((BaseActivity) getActivity(),
                    getAppContext().getLoginUserId(), 0, 14,
                    new Runnable() {
                        @Override
                        public void run() {
                            // getIszan chooses the direction of the toggle. 0 sends a like
                            // request; any other value sends an unlike request.
                            if (entity.getIszan() == 0) {
                                postZan(entity, view);
                            } else {
                                cancelZan(entity, view);
                            }
                        }
                    });
        }
    }

    @Override
    public void onReviewClick(final MyCommentEntity entity, View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            BannedUtils.GetBanned((BaseActivity) getActivity(),
                    getAppContext().getLoginUserId(), 0, 14,
                    new Runnable() {
                        @Override
                        public void run() {
                            // true asks the detail page to show the soft keyboard, so the user can
                            // start typing a reply right away.
                            startCommentDetailActivity(entity.getId(), true);
                        }
                    });
        }
    }

    @Override
    public void onDeleteClick(MyCommentEntity entity, View view, int position) {

    }

    /**
     * Sends a like for one comment. On success it updates the entity in place instead of reloading
     * the list. For example, zancount 5 with iszan 0 becomes zancount 6 with iszan 1.
     */
    private void postZan(final MyCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request =
                new StringRequest("http://new.api.example/comment/likecomment", params,
                        new Netroid.ResponseListener<Void>() {
                            @Override
                            public void onPreExecute() {
                                // The tapped view is disabled while the request is in flight and
                                // enabled again in onFinish, which blocks repeat taps that would
                                // send duplicate likes.
                                view.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                view.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(Void[] response) {
                                // Only code 1 counts as success. Any other code, or a network
                                // error, shows the failure toast and leaves the entity unchanged.
                                if (getCode() == 1) {
                                    // Calls forceUpdate on all three comment-list URLs, this
                                    // fragment's own list included, so other comment lists reflect
                                    // the new like count too.
                                    Netroid.forceUpdate("http://new.api.example/comment/commentlist");
                                    Netroid.forceUpdate("http://new.api.example/comment/commentlist2");
                                    Netroid.forceUpdate("http://new.api.example/comment/jingcommentlist");
                                    showToast(R.string.click_zan_success);
                                    // A second toast reports the reward amount only when the
                                    // response carries a positive record count.
                                    if (getRecordCount() > 0) {
                                        showToast("点赞成功，福米+" + getRecordCount());
                                    }
                                    // The entity object is the adapter's own row data, so changing
                                    // it and calling notifyDataSetChanged redraws the count
                                    // without a network reload.
                                    entity.setIszan(1);
                                    entity.setZancount(entity.getZancount() + 1);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    showToast(R.string.click_zan_failure);
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                showToast(R.string.click_zan_failure);
                            }
                        });
        // A 10000 ms initial timeout. The same policy is used for cancelZan and for the gift-bag
        // request elsewhere.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Mirrors postZan for removing a like. On success it sets iszan back to 0 and lowers zancount
     * by one, for example from 6 to 5.
     */
    private void cancelZan(final MyCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request =
                new StringRequest("http://new.api.example/comment/cancelzan", params,
                        new Netroid.ResponseListener<Void>() {
                            @Override
                            public void onPreExecute() {
                                view.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                view.setEnabled(true);
                            }

                            @Override
                            public void onSuccess(Void[] response) {
                                if (getCode() == 1) {
                                    Netroid.forceUpdate("http://new.api.example/comment/commentlist");
                                    Netroid.forceUpdate("http://new.api.example/comment/commentlist2");
                                    Netroid.forceUpdate("http://new.api.example/comment/jingcommentlist");
                                    showToast(R.string.cancel_zan_success);
                                    entity.setIszan(0);
                                    // The count is lowered without a lower bound, unlike the
                                    // gift-bag remaining count that is clamped at zero.
                                    entity.setZancount(entity.getZancount() - 1);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    showToast(R.string.cancel_zan_failure);
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                showToast(R.string.cancel_zan_failure);
                            }
                        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void startGameDetailActivity(int id) {
        Bundle extras = new Bundle();
        extras.putInt("gameId", id);
        ((BaseActivity) getActivity()).startActivity(GameDetailActivity.class, extras);
    }

    private void startUserProfileActivity(String userId) {
        // The id comes from String.valueOf of an int userid, so it matches only when the login id
        // holds exactly the same digits. A match opens the user's own profile; any other id opens
        // the public profile page.
        if (userId.equals(getAppContext().getLoginUserId())) {
            Bundle extras = new Bundle();
            extras.putString("userId", userId);
            ((BaseActivity) getActivity()).startActivity(ProfileActivity.class, extras);
        } else {
            Bundle extras = new Bundle();
            extras.putString("userId", userId);
            ((BaseActivity) getActivity()).startActivity(UserProfileActivity.class, extras);
        }

    }

    private void startCommentDetailActivity(int id, boolean showSoftInput) {
        Bundle extras = new Bundle();
        extras.putInt("id", id);
        // The detail activity reads the "id" and "showSoftInput" keys, so they must match what it
        // expects.
        extras.putBoolean("showSoftInput", showSoftInput);
        ((BaseActivity) getActivity()).startActivity(CommentDetailActivity.class, extras);
    }

    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<Uri>();
        // Null or empty URLs are skipped, so the list can be shorter than the three fields passed
        // in.
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }
        // The viewer scales up from a zero-size rectangle at the centre of the tapped view. For a
        // 200×100 view that point is (100, 50).
        ActivityOptionsCompat optionsCompat =
                ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2,
                        0, 0);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        // The Uri list goes into the intent as parcelables under "data", next to the start index
        // under "position".
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, optionsCompat.toBundle());
    }

}
