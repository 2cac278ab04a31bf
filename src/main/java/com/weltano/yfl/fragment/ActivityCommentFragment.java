/*
 * Shows one page of comments for a target picked by an id and a type, and turns taps on each row
 * into navigation or into like, unlike and delete requests. The list request and the adapter go to
 * the ListFragment base through getRequest and getAdapter. mAdapter is kept so that later
 * responses can change rows in place. Actions that need an account send logged-out users to the
 * login screen, and otherwise pass the work as a Runnable to BannedUtils.GetBanned. Each like,
 * unlike or delete request disables the tapped view until it finishes, and on a code of 1 it edits
 * the entity, refreshes the adapter and passes both comment-list endpoints to Netroid.forceUpdate.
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
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own adapter listener, both for whole-row taps and for taps on a row's avatar,
 * pictures, link, like, reply and delete views.
 */
public class ActivityCommentFragment extends ListFragment<GameCommentEntity> implements GameCommentAdapter.OnItemViewClickListener, BaseAdapter.OnItemClickListener {

    /**
     * Assigned in getAdapter and read by onItemClick and the response callbacks, so it is null
     * until the base fragment has asked for the adapter.
     */
    private GameCommentAdapter mAdapter;

    /**
     * Target id sent with the list request; a value of 0 also switches the like and reply
     * permission check to type 14.
     */
    private int id;
    /**
     * Sent unchanged as the list request's type parameter; it has no effect on the
     * permission-check type, which depends only on id.
     */
    private int type;

    /**
     * Stores id and type in the arguments bundle so that initVariables can read them back,
     * including after the system recreates the fragment.
     */
    public static ActivityCommentFragment newInstance(int id, int type) {
        ActivityCommentFragment fragment = new ActivityCommentFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putInt("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle arguments = getArguments();
        // Without arguments both fields keep their default of 0, and a missing key also reads as
        // 0.
        if (arguments != null) {
            id = arguments.getInt("id", 0);
            type = arguments.getInt("type");
        }
    }

    /**
     * This hook and the next two each return false, which switches off the base fragment's
     * lazy-load, refresh and empty-view options.
     */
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
        // Builds the query for the current page from the logged-in user, the target id and type,
        // ispicimg fixed at 0, and a page size fixed at 8 instead of getPageSize().
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("ispicimg", "0");
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(8));
        StringRequest request = new StringRequest("http://api.example/comment/commentlist2", params,
                new DefaultResponseListener(GameCommentEntity.class));
        // Responses are cached for two hours; the action callbacks below pass the list endpoints
        // to Netroid.forceUpdate after a confirmed change.
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Hides game info on each row, routes both row taps and inner-view taps to this fragment,
        // and keeps the adapter in mAdapter for later edits.
        mAdapter = new GameCommentAdapter(getActivity());
        mAdapter.showGameInfo(false);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemViewClickListener(this);
        return mAdapter;
    }

    /**
     * Opens ProfileActivity when the id matches the logged-in user and UserProfileActivity
     * otherwise, both with the id under userId; with login id 42, tapping user 42's avatar opens
     * ProfileActivity.
     */
    private void startUserProfileActivity(String userId) {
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

    /**
     * Builds the image list from the given URLs, skipping null or empty ones, then opens
     * ImageViewerActivity at the given position with a scale-up animation that starts at zero size
     * from the centre of the tapped view.
     */
    private void startImageViewerActivity(View view, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    /**
     * Opens CommentDetailActivity for a comment id; the reply action passes showSoftInput true.
     */
    private void startCommentDetailActivity(int id, boolean showSoftInput) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("showSoftInput", showSoftInput);
        startActivity(CommentDetailActivity.class, bundle);
    }

    /**
     * Sends a like for the entity's comment, with the logged-in user id and the comment id as its
     * only parameters.
     */
    private void postZan(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://api.example/comment/likecomment", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onPreExecute() {
                        // The tapped view stays disabled from start to finish of the request, so
                        // repeated taps cannot send another like in the meantime.
                        view.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // Only a code of 1 counts as success; the entity is then marked liked and
                        // its count raised by one, so the row updates without reloading the list.
                        // A positive getRecordCount() adds a second toast with that count
                        // appended, e.g. a count of 5 shows +5.
                        if (getCode() == 1) {
                            Netroid.forceUpdate("http://api.example/comment/commentlist");
                            Netroid.forceUpdate("http://api.example/comment/commentlist2");
                            showToast(R.string.click_zan_success);
                            if (getRecordCount() > 0) {
                                showToast("点赞成功，福米+" + getRecordCount());
                            }
                            entity.setIszan(1);
                            entity.setZancount(entity.getZancount() + 1);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(R.string.click_zan_failure);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // A network failure shows the same toast as a response code other than 1.
                        showToast(R.string.click_zan_failure);
                    }
                });
        // Uses a 10,000 ms initial timeout and a backoff multiplier of 1, then queues the request
        // with Netroid.add.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Works like postZan against the cancel endpoint, with the same parameters and view disabling;
     * success clears the liked flag and lowers the count by one.
     */
    private void cancelZan(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://api.example/comment/cancelzan", params,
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
                            Netroid.forceUpdate("http://api.example/comment/commentlist");
                            Netroid.forceUpdate("http://api.example/comment/commentlist2");
                            showToast(R.string.cancel_zan_success);
                            entity.setIszan(0);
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
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Deletes the comment. Unlike the like calls, the id goes under the key id, and success needs
     * both getCode() == 1 and isSuccess() == 1.
     */
    private void deleteComment(final GameCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://api.example/comment/deletecomment", params,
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
                        if (getCode() == 1 && isSuccess() == 1) {
                            Netroid.forceUpdate("http://api.example/comment/commentlist");
                            Netroid.forceUpdate("http://api.example/comment/commentlist2");
                            showToast("成功删除回帖");
                            // On success the entity is removed from the adapter's data and the
                            // list is redrawn, so the row disappears at once.
                            mAdapter.removeData(entity);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast("回帖删除失败");
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Runs the base onError first, then shows the same failure toast used for
                        // a rejected response.
                        super.onError(error);
                        showToast("回帖删除失败");
                    }
                });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Asks for confirmation in a dialog that does not close on an outside touch. Only the positive
     * button runs deleteComment, with the original row view v, so that view stays disabled during
     * the request; both buttons dismiss the dialog.
     */
    private void createDeleteDialog(final GameCommentEntity entity, final View v) {
        MaterialDialog materialDialog = new MaterialDialog(getActivity());
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setTitle("提示")
                .setMessage("你确定要删除该回帖")
                .setPositiveButton("确认", new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View view) {
                        deleteComment(entity, v);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View v) {
                dialog.dismiss();
            }
        }).show();
        materialDialog.show();
    }

    @Override
    public void onAvatarClick(GameCommentEntity entity, View view, int position) {
        // A logged-out user, detected by an empty login id, goes to LoginActivity instead of a
        // profile.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            startUserProfileActivity(String.valueOf(entity.getUserid()));
        }
    }

    @Override
    public void onPictureClick(GameCommentEntity entity, View view, int position, int index) {
        // All three picture slots are passed; startImageViewerActivity drops the empty ones, and
        // index selects the starting image.
        startImageViewerActivity(view, index, entity.getPicimgsrc1(), entity.getPicimgsrc2(), entity.getPicimgsrc3());
    }

    @Override
    public void onLinkClick(GameCommentEntity entity, View view, int position) {
        // Opens the game detail screen for the game that the comment links to.
        startGameDetailsActivity(entity.getGameid());
    }

    @Override
    public void onZanClick(final GameCommentEntity entity, final View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            // The permission-check type is 14 when no target id was given and 15 otherwise; id 0
            // gives 14, id 37 gives 15.
            int type = 15;
            if (id == 0) {
                type = 14;
            }
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext()
                    .getLoginUserId(), id, type, new Runnable() {
                @Override
                public void run() {
                    // Picks the action from the entity's current state: an iszan of 0 sends a
                    // like, and any other value cancels it.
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
    public void onReviewClick(final GameCommentEntity entity, View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            int type = 15;
            if (id == 0) {
                type = 14;
            }
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext()
                    .getLoginUserId(), id, type, new Runnable() {
                @Override
                public void run() {
                    // Opens the comment detail with the soft keyboard requested, for writing a
                    // reply.
                    startCommentDetailActivity(entity.getId(), true);
                }
            });
        }
    }

    @Override
    public void onDeleteClick(final GameCommentEntity entity, final View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {

            // Delete always uses type 12, whatever the id, and the confirmation dialog is built
            // only inside the Runnable handed to GetBanned.
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext()
                    .getLoginUserId(), id, 12, new Runnable() {
                @Override
                public void run() {

                    createDeleteDialog(entity, view);
                }
            });
        }
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // A row tap opens the same detail screen as a reply, but with showSoftInput false and an
        // extra title value of 1, which startCommentDetailActivity does not send.
        GameCommentEntity data = mAdapter.getData(position);
        Bundle bundle = new Bundle();
        bundle.putInt("id", data.getId());
        bundle.putBoolean("showSoftInput", false);
        bundle.putInt("title", 1);
        startActivity(CommentDetailActivity.class, bundle);
    }
}
