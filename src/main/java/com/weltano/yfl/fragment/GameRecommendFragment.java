/*
 * Shows a paged list of recommended games and handles taps on each row's link, like and review
 * controls. The base ListFragment gets its list request from getRequest, and requestData sends it;
 * the adapter reports taps back through the OnItemViewClickListener methods. Like and review taps
 * first need a logged-in user id and then go through BannedUtils.GetBanned, whose Runnable picks
 * postZan or cancelZan from the entity's iszan flag. A successful like or unlike edits the shared
 * entity in place, redraws the adapter and forces the comment-list caches to reload, without
 * refetching this list.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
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
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameRecommendAdapter;
import com.weltano.yfl.entity.GameRecommendEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.SpaceItemDecoration;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameRecommendFragment extends ListFragment<GameRecommendEntity> implements GameRecommendAdapter.OnItemViewClickListener {
    /**
     * Kept so the like and unlike callbacks can call notifyDataSetChanged after editing an entity;
     * it is assigned in getAdapter.
     */
    private GameRecommendAdapter mAdapter;

    public static GameRecommendFragment newInstance() {
        return new GameRecommendFragment();
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new GameRecommendAdapter(getActivity());
        // Registering this fragment is what routes onLinkClick, onZanClick and onReviewClick here.
        mAdapter.setOnItemViewClickListener(this);
        return mAdapter;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected Request getRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageindex", String.valueOf(getPageIndex()));
        // Page size is fixed at 8 here, while the gift fragments take getPageSize(); pageindex
        // comes from the base class, so loading further pages changes only that value.
        params.put("pagesize", String.valueOf(8));
        // String.valueOf turns a null login id into the text "null" rather than leaving the
        // parameter null.
        params.put("userid", String.valueOf(getAppContext().getLoginUserId()));
        StringRequest request = new StringRequest("http://service.example/comment/gamerecommendlist", params, new DefaultResponseListener(GameRecommendEntity.class));
        // A cached response for these parameters counts as fresh for one hour.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }
    
    @Override
    public void requestData(boolean refresh) {
        // The refresh flag is passed unchanged to Netroid.add; a null request sends nothing.
        Request request = this.getRequest();
        if (request != null) {
            Netroid.add(request, refresh);
        }
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new SpaceItemDecoration(getActivity());
    }

    @Override
    public void onLinkClick(GameRecommendEntity entity, View view, int position) {
        // Only rows of type 2 report the click to the server before opening; every row opens the
        // game detail screen, which gets the row type as its pageType.
        if (entity.getType() == 2) {
            // 记录点击推荐
            recommend(entity.getId());
        }
        // 打开游戏详情
        startGameDetailActivity(entity.getGameid(), entity.getType());
    }

    private void recommend(final int id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // The listener ignores the response and has no error handler, so a failed click report is
        // never shown to the user.
        StringRequest request = new StringRequest("http://service.example/comment/clickeditrecommend", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void[] response) {
                    }
                });
        // Ten-second timeout, a maximum retry count of -1 and a backoff multiplier of 1; the like,
        // unlike and gift-code requests use the same policy.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    @Override
    public void onZanClick(final GameRecommendEntity entity, final View view, int position) {
        // An empty or null login id sends the user to the login screen and leaves the like state
        // untouched.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            // The like or unlike happens only if GetBanned runs this Runnable; entity and view are
            // final because the Runnable and the later network callbacks capture them.
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), 0, 14, new Runnable() {
                @Override
                public void run() {
                    // iszan 0 means not yet liked, so the tap sends a like; any other value sends
                    // an unlike.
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
    public void onReviewClick(final GameRecommendEntity entity, View view, int position) {
        // Same login check and GetBanned gate as onZanClick, before the comment screen opens.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo((BaseActivity) getActivity());
        } else {
            BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), 0, 14, new Runnable() {
                @Override
                public void run() {
                    // Passing true asks the comment screen to open with the input showing, so a
                    // review tap goes straight to writing.
                    startCommentDetailActivity(entity.getId(), true);
                }
            });
        }
    }

    private void postZan(final GameRecommendEntity entity, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://service.example/comment/likecomment", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onPreExecute() {
                        // Disabling the tapped view while the request is in flight stops repeat
                        // taps from sending duplicate likes; onFinish turns it back on.
                        view.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // A getCode() of 1 is the only success; any other code, like a network
                        // error, shows the failure toast and leaves the entity unchanged.
                        if (getCode() == 1) {
                            // 数据已经改变,需要刷新缓存
                            Netroid.forceUpdate("http://service.example/comment/commentlist");
                            Netroid.forceUpdate("http://service.example/comment/commentlist2");
                            showToast(R.string.click_zan_success);
                            // getRecordCount is the reward from the response; for example 5 adds a
                            // second toast ending in "+5", while 0 shows only the plain success
                            // toast.
                            if (getRecordCount() > 0) {
                                showToast("点赞成功，福米+" + getRecordCount());
                            }
                            // Example: a row at zancount 12 becomes liked with 13, and
                            // notifyDataSetChanged redraws it without reloading the page.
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
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void cancelZan(final GameRecommendEntity entity, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));
        StringRequest request = new StringRequest("http://service.example/comment/cancelzan", params,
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
                        // Mirrors postZan but sets iszan back to 0; for example zancount 13 drops
                        // back to 12.
                        if (getCode() == 1) {
                            // 数据已经改变,需要刷新缓存
                            Netroid.forceUpdate("http://service.example/comment/commentlist");
                            Netroid.forceUpdate("http://service.example/comment/commentlist2");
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
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * GameDetailActivity gets the id under "gameId" and the row type under "pageType"; the cast
     * needs the host activity to be a BaseActivity.
     */
    private void startGameDetailActivity(int id, int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", id);
        bundle.putInt("pageType", pageType);
        ((BaseActivity) getActivity()).startActivity(GameDetailActivity.class, bundle);
    }

    /**
     * The id here is the recommendation entity's own id, not its game id, and the host activity
     * must again be a BaseActivity.
     */
    private void startCommentDetailActivity(int id, boolean showSoftInput) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);                        // 评论id
        bundle.putBoolean("showSoftInput", showSoftInput);    // 显示输入框
        ((BaseActivity) getActivity()).startActivity(CommentDetailActivity.class, bundle);
    }
}
