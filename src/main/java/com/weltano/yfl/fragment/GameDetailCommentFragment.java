/*
 * Shows a game's comments as one lazily loaded list built from three sources fetched in turn: a
 * single editor comment, up to three hot comments, then the paged comment list that the base list
 * class loads. A message handler chains the steps, and each request's callback posts the next
 * message on success and on error alike, so a failed step still lets the list load. Editor and hot
 * items are held in mData until the first page arrives, then placed ahead of it. Item and sub-view
 * clicks open comment detail, a profile or an image viewer, and liking or replying first needs a
 * logged-in user and a ban check.
 */
package com.weltano.yfl.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.activity.ProfileActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameDetailCommentAdapter;
import com.weltano.yfl.entity.GameCommentEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameDetailCommentFragment extends ListFragment<GameCommentEntity> implements BaseAdapter.OnItemClickListener, GameDetailCommentAdapter.OnItemViewClickListener {
    /**
     * Message codes for RequestDataHandler, one per step of the load chain; on each message, arg1
     * > 0 marks a chain started by a refresh rather than a first load.
     */
    static final int REQUEST_EDITOR_DATA = 0;
    static final int REQUEST_HOT_DATA = 1;
    static final int REQUEST_PUBLIC_DATA = 2;

    private GameDetailCommentAdapter mAdapter;

    /**
     * Starts as "" so the request parameters never get a null user id when no argument was given.
     */
    private String userId = "";

    private int gameId;

    /**
     * Sent unchanged as the ispicimg parameter of the page request.
     */
    private int type;

    private RequestDataHandler mHandler = new RequestDataHandler(this);

    /**
     * Staging list filled by the editor and hot requests and emptied by updateListData once its
     * items are in the adapter.
     */
    private List<GameCommentEntity> mData = new ArrayList<>();

    /**
     * Values travel in the fragment's arguments Bundle rather than fields, so the framework
     * restores them when it recreates the fragment and onCreate reads them again.
     */
    public static GameDetailCommentFragment getInstance(String userId, int gameId, int type) {
        GameDetailCommentFragment fragment = new GameDetailCommentFragment();
        final Bundle argument = new Bundle();
        argument.putString("userId", userId);
        argument.putInt("gameId", gameId);
        argument.putInt("type", type);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, or a missing key, the field defaults stay ("", 0, 0).
        final Bundle extras = getArguments();
        if (null != extras) {
            userId = extras.getString("userId", "");
            gameId = extras.getInt("gameId", 0);
            type = extras.getInt("type", 0);
        }
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean showEmptyView() {
        return false;
    }

    /**
     * Replaces the base page load with the start of the chain (editor, then hot, then page), with
     * arg1 left at 0 so cached responses may be used.
     */
    @Override
    protected void loadData() {
        mHandler.sendEmptyMessage(REQUEST_EDITOR_DATA);
    }

    /**
     * Does nothing before the view exists; otherwise it restarts the chain with arg1 = 1, which
     * the later steps pass on as forceUpdate.
     */
    @Override
    public void onRefresh() {
        if (null != getContentView()) {
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_EDITOR_DATA, 1, 0));
        }
    }

    /**
     * These two wrappers let the static handler run the base class's load or refresh as the last
     * step, since it cannot call super on the fragment.
     */
    public void superLoadData() {
        super.loadData();
    }

    public void superOnRefresh() {
        super.onRefresh();
    }

    /**
     * Staged items go in before the page, so the first page shows the editor item, then hot items,
     * then page rows, e.g. 1 + 3 + 8 = 12 rows. Clearing mData afterwards keeps later pages from
     * adding those items again.
     */
    @Override
    public void updateListData(List<GameCommentEntity> data) {
        mAdapter.addData(mData);
        mAdapter.addData(data);
        mAdapter.notifyDataSetChanged();
        mData.clear();
    }

    /**
     * Public page request: the page index comes from the base class and each page asks for 8 rows;
     * the response is cached for one hour.
     */
    @Override
    protected Request getRequest() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("gameid", String.valueOf(gameId));
        params.put("ispicimg", String.valueOf(type));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(8));

        Request<String> request = new StringRequest("http://api.example/comment/commentlist", params, new DefaultResponseListener(GameCommentEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    /**
     * Also stores the adapter in mAdapter, which updateListData, onItemClick and the like
     * callbacks all use, so this must run before any of them.
     */
    @Override
    public GameDetailCommentAdapter getAdapter() {
        mAdapter = new GameDetailCommentAdapter(getActivity());
        mAdapter.setOnItemViewClickListener(this);
        mAdapter.setOnItemClickListener(this);
        return mAdapter;
    }

    public void scrollToPosition(int position) {
        getListView().scrollToPosition(position);
    }

    /**
     * First step: only response[0] is used, and it is tagged with item type 3. Both callbacks post
     * REQUEST_HOT_DATA with the same force flag, so an empty or failed response only leaves out
     * the editor item.
     */
    private void requestEditorData(final boolean forceUpdate) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("gameid", String.valueOf(gameId));

        final Request<String> request = new StringRequest("http://api.example/game/gameeditor", params, new Netroid.ResponseListener<GameCommentEntity>() {
            @Override
            public void onSuccess(GameCommentEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    GameCommentEntity entity = response[0];
                    // editor's comment item type
                    entity.setType(3);
                    mData.add(entity);
                }

                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_HOT_DATA, forceUpdate ? 1 : 0, 0));
            }

            @Override
            public void onError(NetroidError error) {
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_HOT_DATA, forceUpdate ? 1 : 0, 0));
            }
        });
        // A refresh sets forceUpdate so it does not reuse the response cached for up to an hour.
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    /**
     * Second step: asks for page 1 with size 3 and isjinghua = 1, and tags every returned entity
     * as type 2. Either callback then posts REQUEST_PUBLIC_DATA to start the base page load.
     */
    private void requestHotData(final boolean forceUpdate) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("gameid", String.valueOf(gameId));
        params.put("isjinghua", String.valueOf(1));
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(3));

        final Request<String> request = new StringRequest("http://api.example/comment/commentlist", params, new Netroid.ResponseListener<GameCommentEntity>() {
            @Override
            public void onSuccess(GameCommentEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    for (GameCommentEntity entity : response) {
                        // hot comment item type
                        entity.setType(2);
                        mData.add(entity);
                    }
                }

                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PUBLIC_DATA, forceUpdate ? 1 : 0, 0));
            }

            @Override
            public void onError(NetroidError error) {
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PUBLIC_DATA, forceUpdate ? 1 : 0, 0));
            }
        });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // Type 3 is the editor item, which does not open comment detail when tapped.
        if (mAdapter.getData(position).getType() != 3) {
            GameCommentEntity data = mAdapter.getData(position);
            startCommentDetailActivity(data.getId(), false);
        }
    }

    @Override
    public void onAvatarClick(final GameCommentEntity entity, View view, int position) {
        // With no logged-in user id, the login screen opens instead.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            startUserProfileActivity(String.valueOf(entity.getUserid()));
        }
    }

    @Override
    public void onPictureClick(GameCommentEntity entity, View view, int position, int index) {
        // Passes all three picture slots; startImageViewerActivity drops the empty ones.
        startImageViewerActivity(view, index, entity.getPicimgsrc1(), entity.getPicimgsrc2(), entity.getPicimgsrc3());
    }

    @Override
    public void onLinkClick(final GameCommentEntity entity, View view, int position) {

    }

    @Override
    public void onZanClick(final GameCommentEntity entity, final View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {

            // The Runnable runs only if BannedUtils lets the logged-in user go ahead; the 0 and 14
            // arguments are passed through as they are.
            BannedUtils.GetBanned((BaseActivity) getActivity()
                    , getAppContext().getLoginUserId()
                    , 0
                    , 14
                    , new Runnable() {
                        @Override
                        public void run() {
                            // iszan == 0 means this user has not liked the comment, so the tap
                            // likes it; any other value makes the tap remove the like.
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
            // Replying opens comment detail with showSoftInput = true, after the same login and
            // ban checks as liking.
            BannedUtils.GetBanned((BaseActivity) getActivity()
                    , getAppContext().getLoginUserId()
                    , 0
                    , 14
                    , new Runnable() {
                        @Override
                        public void run() {
                            startCommentDetailActivity(entity.getId(), true);
                        }
                    });
        }
    }

    @Override
    public void onDeleteClick(final GameCommentEntity entity, View view, int position) {

    }

    /**
     * The tapped view stays disabled from onPreExecute until onFinish, so the same button cannot
     * send a second request while one is running.
     */
    private void postZan(final GameCommentEntity entity, final View view) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));

        StringRequest request = new StringRequest("http://api.example/comment/likecomment", params,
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
                        // Only code 1 counts as success; any other code, or a network error, shows
                        // the failure toast and leaves the entity unchanged.
                        if (getCode() == 1) {
                            Netroid.forceUpdate("http://api.example/comment/commentlist");
                            showToast(R.string.click_zan_success);
                            // A positive record count gets a second toast showing the reward
                            // amount.
                            if (getRecordCount() > 0) {
                                showToast("点赞成功，福米+" + getRecordCount());
                            }
                            // Updates the entity in place and redraws, e.g. zancount 5 becomes 6
                            // with iszan = 1, with no reload of the list.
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
        // Each request times out after 10,000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Mirror of postZan: on code 1 it sets iszan to 0 and lowers zancount by one, e.g. 6 becomes
     * 5.
     */
    private void cancelZan(final GameCommentEntity entity, final View view) {
        final HashMap<String, String> params = new HashMap<>();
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
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void startUserProfileActivity(String userId) {
        // The logged-in user's own id opens ProfileActivity; any other id opens
        // UserProfileActivity, both with the id in "userId".
        if (userId.equals(getAppContext().getLoginUserId())) {
            final Bundle extras = new Bundle();
            extras.putString("userId", userId);
            ((BaseActivity) getActivity()).startActivity(ProfileActivity.class, extras);
        } else {
            final Bundle extras = new Bundle();
            extras.putString("userId", userId);
            ((BaseActivity) getActivity()).startActivity(UserProfileActivity.class, extras);
        }
    }

    /**
     * showSoftInput is false from a plain item tap and true from the reply action.
     */
    private void startCommentDetailActivity(int id, boolean showSoftInput) {
        final Bundle extras = new Bundle();
        extras.putInt("id", id);
        extras.putBoolean("showSoftInput", showSoftInput);
        ((BaseActivity) getActivity()).startActivity(CommentDetailActivity.class, extras);
    }

    /**
     * Empty or null URLs are skipped, so the list holds only the pictures that exist; position is
     * passed through as given.
     */
    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }

        // The viewer scales up from the centre of the tapped view, starting at size 0 by 0.
        final ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v,
                v.getWidth() / 2, v.getHeight() / 2, 0, 0);
        final Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    /**
     * Runs the load chain one step per message; each step's request callback posts the message for
     * the next step.
     */
    static class RequestDataHandler extends BaseHandlerReference<GameDetailCommentFragment> {

        public RequestDataHandler(GameDetailCommentFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(GameDetailCommentFragment reference, Message msg) {
            switch (msg.what) {
                case REQUEST_EDITOR_DATA: {
                    reference.requestEditorData(msg.arg1 > 0);
                    break;
                }
                case REQUEST_HOT_DATA: {
                    reference.requestHotData(msg.arg1 > 0);
                    break;
                }
                case REQUEST_PUBLIC_DATA: {
                    // arg1 > 0 means the chain began in onRefresh, so the base refresh runs;
                    // otherwise the base first load runs.
                    if (msg.arg1 > 0) {
                        reference.superOnRefresh();
                    } else {
                        reference.superLoadData();
                    }
                    break;
                }
            }
        }
    }
}
