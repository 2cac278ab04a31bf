/*
 * Lists a circle's comments eight per page and handles the actions on each comment: opening the
 * author's profile, viewing pictures, opening the linked game, liking or unliking, replying and
 * deleting. The avatar, like, reply and delete actions first send a user with no login id to
 * LoginActivity. Like, reply and delete then go through BannedUtils.GetBanned, which receives the
 * action as a Runnable. Like, unlike and delete send their own requests, disable the tapped view
 * while each request runs, and update the adapter in place when it succeeds. The list request uses
 * the user id captured in initVariables, while each action reads the login id again when it runs.
 */
package com.weltano.yfl.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameCommentAdapter;
import com.weltano.yfl.entity.GameCommentEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleDetailCommentFragment extends ListFragment<GameCommentEntity> implements BaseAdapter.OnItemClickListener, GameCommentAdapter.OnItemViewClickListener {

    private GameCommentAdapter mAdapter;
    private int circleid;
    /**
     * Read once when the fragment is set up and sent as "userid" in every list request; a null id
     * is sent as the text "null" by String.valueOf.
     */
    private String userId;

    public CircleDetailCommentFragment() {
        super();
    }

    public static CircleDetailCommentFragment newInstance(int circleid) {
        CircleDetailCommentFragment fragment = new CircleDetailCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("circleid", circleid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        userId = getAppContext().getLoginUserId();
        Bundle args = getArguments();
        if (args != null) {
            circleid = args.getInt("circleid");
        }
    }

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
        // The list request selects comment type "3" for circle id, with "ispicimg" set to "0";
        // pageindex comes from ListFragment so that each page can be requested.
        params.put("type", "3");
        params.put("userid", String.valueOf(userId));
        params.put("id", String.valueOf(circleid));
        params.put("ispicimg", "0");
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(8));
        return new StringRequest("http://api.example/comment/commentlist2", params, new DefaultResponseListener(GameCommentEntity.class));
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new GameCommentAdapter(getActivity());
        mAdapter.showGameInfo(false);
        mAdapter.setOnItemViewClickListener(this);
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    private void startUserProfileActivity(String userId) {
        // Callers pass String.valueOf of an id, so userId is never null here; the user's own id
        // opens ProfileActivity, and any other id opens UserProfileActivity.
        if (userId.equals(getAppContext().getLoginUserId())) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            startActivity(ProfileActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            startActivity(UserProfileActivity.class, bundle);
        }
    }

    private void startGameDetailsActivity(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", id);
        startActivity(GameDetailActivity.class, bundle);
    }

    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }
        // The viewer scales up from the centre of the tapped view, starting at zero size; empty
        // picture URLs were dropped above, while position still counts among all three slots.
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, transitionActivityOptions.toBundle());
    }

    private void startCommentDetailActivity(int id, boolean showSoftInput) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("circleid", circleid);
        bundle.putBoolean("showSoftInput", showSoftInput);
        // showLink is always false here, and circleid is passed along with the comment id.
        bundle.putBoolean("showLink", false);
        startActivity(CommentDetailActivity.class, bundle);
    }

    private void postZan(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        // onPreExecute and onFinish disable and then re-enable the tapped view, so it cannot be
        // tapped again while the request is running.
        StringRequest request = new StringRequest("http://api.example/comment/likecomment", params, new Netroid.ResponseListener<Void>() {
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
                // Only a code of 1 counts as success; any other code shows the failure toast.
                if (getCode() == 1) {
                    // Both comment-list endpoints are passed to forceUpdate, the plain one and the
                    // "2" one that this fragment loads from.
                    Netroid.forceUpdate("http://api.example/comment/commentlist");
                    Netroid.forceUpdate("http://api.example/comment/commentlist2");
                    showToast(R.string.click_zan_success);
                    // When the server reports a positive record count, a second toast appends it;
                    // a count of 5 gives a message ending in "+5".
                    if (getRecordCount() > 0) {
                        showToast("点赞成功，福米+" + getRecordCount());
                    }
                    // The entity is updated locally and the adapter redrawn, so the like shows
                    // without reloading the list.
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
        // Uses a 10-second timeout, and with -1 as the maximum retry count the request is not
        // resent after a failure.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void cancelZan(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://api.example/comment/cancelzan", params, new Netroid.ResponseListener<Void>() {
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
                    Netroid.forceUpdate("http://api.example/comment/commentlist");
                    Netroid.forceUpdate("http://api.example/comment/commentlist2");
                    showToast(R.string.cancel_zan_success);
                    entity.setIszan(0);
                    // This mirrors postZan: iszan goes back to 0 and the count drops by one, for
                    // example from 4 to 3.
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
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void deleteComment(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://api.example/comment/deletecomment", params, new Netroid.ResponseListener<Void>() {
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
                // Deleting needs both getCode() == 1 and isSuccess() == 1; if either is missing,
                // the failure toast shows.
                if (getCode() == 1 && isSuccess() == 1) {
                    Netroid.forceUpdate("http://api.example/comment/commentlist");
                    Netroid.forceUpdate("http://api.example/comment/commentlist2");
                    showToast("成功删除回帖");
                    // The entity is removed from the adapter by identity, so the list shrinks
                    // without a reload.
                    mAdapter.removeData(entity);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast("回帖删除失败");
                }
            }

            @Override
            public void onError(NetroidError error) {
                // The superclass error handling runs first, then the failure toast.
                super.onError(error);
                showToast("回帖删除失败");
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void createDeleteDialog(final GameCommentEntity entity, final View v) {
        MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示").setMessage("你确定要删除该回帖").setPositiveButton("确认", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View view) {
                // The tapped view from the list row, not the dialog's button, is passed on so that
                // deleteComment can disable it during the request.
                deleteComment(entity, v);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View view) {
                dialog.dismiss();
            }
        }).show();
        dialog.show();
    }

    @Override
    public void onAvatarClick(GameCommentEntity entity, View v, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            // getUserid is converted with String.valueOf so it can be compared as text against the
            // login id.
            startUserProfileActivity(String.valueOf(entity.getUserid()));
        }
    }

    @Override
    public void onPictureClick(GameCommentEntity entity, View v, int position, int index) {
        // index is the tapped picture slot and becomes the viewer's starting position among the
        // three picture fields.
        startImageViewerActivity(v, index, entity.getPicimgsrc1(), entity.getPicimgsrc2(), entity.getPicimgsrc3());
    }

    @Override
    public void onLinkClick(GameCommentEntity entity, View v, int position) {
        startGameDetailsActivity(entity.getGameid());
    }

    @Override
    public void onZanClick(final GameCommentEntity entity, final View v, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            // 15 is passed to GetBanned as the action code for liking; onReviewClick passes the
            // same value, and onDeleteClick passes 12.
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), circleid, 15, new Runnable() {
                @Override
                public void run() {
                    // An iszan value of 0 sends a like; any other value cancels the like.
                    if (entity.getIszan() == 0) {
                        postZan(entity, v);
                    } else {
                        cancelZan(entity, v);
                    }
                }

            });
        }
    }

    @Override
    public void onReviewClick(final GameCommentEntity entity, final View v, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), circleid, 15, new Runnable() {
                @Override
                public void run() {
                    // true asks the detail screen to open with the soft keyboard shown, ready for
                    // a reply.
                    startCommentDetailActivity(entity.getId(), true);
                }
            });
        }
    }

    @Override
    public void onDeleteClick(final GameCommentEntity entity, final View v, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), circleid, 12, new Runnable() {
                @Override
                public void run() {
                    createDeleteDialog(entity, v);
                }
            });
        }
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View v, int position) {
        GameCommentEntity entity = mAdapter.getData(position);
        // Tapping the row itself opens the same detail screen as replying, but without the soft
        // keyboard.
        startCommentDetailActivity(entity.getId(), false);
    }
}
