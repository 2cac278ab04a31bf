/*
 * Shows one comment in detail: the comment as a single row in a header list, a first page of up to
 * five avatars of users who liked it, and a ReviewFragment holding its replies. The comment id and
 * circle id come from intent extras and feed every request. The comment and praiser loads go
 * through Netroid with cached responses. Likes, unlikes and replies are posted, then trigger fresh
 * loads. Pull-to-refresh reloads the comment, the praisers and the fragment together. Replies are
 * typed in a bottom popup whose unsent text is kept as a draft, keyed by the activity's class
 * name, until a reply succeeds.
 */
package com.weltano.yfl.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MyCommentAdapter;
import com.weltano.yfl.adapter.SmallAvatarAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.MyCommentEntity;
import com.weltano.yfl.entity.PraiserEntity;
import com.weltano.yfl.fragment.ReviewFragment;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.ObjectSavedInstance;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the header adapter's click listener, so avatar, picture, link, like and reply taps on
 * the comment row all land in the callbacks below.
 */
public class CommentDetailActivity extends BaseActivity implements MyCommentAdapter.OnItemViewClickListener {

    /**
     * Id of the shown comment; it is sent to every request, passed to the fragment and used as the
     * comment id of each reply. It stays 0 when no extras arrive.
     */
    private int id;
    /**
     * Circle the comment belongs to; 0 means none, which selects ban check type 14 instead of 15.
     */
    private int circleid;
    /**
     * Passed to the header adapter's inflateLinkLayout; defaults to true when the extra is absent.
     */
    private boolean showLink = true;
    private boolean showSoftInput;

    /**
     * Last comment loaded from the server; only onSuccess of requestData assigns it.
     */
    private MyCommentEntity mData;
    private MyCommentAdapter mHeaderAdapter;
    private SmallAvatarAdapter mAvatarAdapter;
    private ReviewFragment mReviewFragment;

    PtrFrameLayout mRefreshView;
    AppBarLayout mAppBarLayout;

    ImageView ivMore;
    RecyclerView rvHeader;
    RecyclerView rvPraiser;
    LinearLayout ll_zan_layout;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        // Must run before ReviewFragment.newInstance below, which reads id and circleid; run
        // later, the fragment would get zeros.
        initVariables();

        mRefreshView = (PtrFrameLayout) findViewById(R.id.pfl_game_comment_detail);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.abl_game_comment_detail);
        ivMore = (ImageView) findViewById(R.id.iv_comment_detail_more);
        rvHeader = (RecyclerView) findViewById(R.id.rv_comment_detail_header);
        rvPraiser = (RecyclerView) findViewById(R.id.rv_comment_detail_praiser);
        ll_zan_layout = (LinearLayout) findViewById(R.id.ll_zan_layout);
        // 赞
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full praiser list for this comment, keyed by the same comment id.
                Bundle extras = new Bundle();
                extras.putInt("id", id);
                startActivity(PraiserListActivity.class, extras);
            }
        });

        MaterialHeader header = new MaterialHeader(this);
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);
        // Whether a pull may start and what it reloads are decided by ptrHandler further down.
        mRefreshView.setPtrHandler(ptrHandler);

        mReviewFragment = ReviewFragment.newInstance(id, circleid);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_game_comment_container, mReviewFragment, "");
        ft.commit();

        // initialize praisers list
        rvPraiser.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAvatarAdapter = new SmallAvatarAdapter(this);
        mAvatarAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Signed-out users are sent to login instead of a profile.
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(CommentDetailActivity.this);
                } else {
                    PraiserEntity entity = mAvatarAdapter.getData(position);
                    startUserProfileActivity(String.valueOf(entity.getUserid()));
                }
            }
        });
        rvPraiser.setAdapter(mAvatarAdapter);

        // initialize list
        rvHeader.setLayoutManager(new LinearLayoutManager(this));
        mHeaderAdapter = new MyCommentAdapter(this);
        // The comment row here never offers deletion, which matches the empty onDeleteClick.
        mHeaderAdapter.showDeleteButton(false);
        mHeaderAdapter.inflateLinkLayout(showLink);
        mHeaderAdapter.setOnItemViewClickListener(this);
        rvHeader.setAdapter(mHeaderAdapter);

        // show soft input
        showSoftInputDelay();

        // Both loads run with forceUpdate true, and the adapters must already be attached because
        // the callbacks write into them.
        requestData(true);
        requestPraisers(true);
    }

    /**
     * Reads the launch extras with defaults: id 0, circleid 0, showLink true, showSoftInput false.
     * With no extras bundle at all, the field initialisers stand.
     */
    private void initVariables() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getInt("id", 0);
            circleid = extras.getInt("circleid", 0);
            showLink = extras.getBoolean("showLink", true);
            showSoftInput= extras.getBoolean("showSoftInput", false);
        }
    }

    /**
     * Loads the comment by id for the signed-in user and shows it as the only row of the header
     * list. A response is cached for two hours unless forceUpdate is set; every caller passes
     * true.
     */
    private void requestData(boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));

        StringRequest request = new StringRequest("http://api.example/comment/commentdetail", params, new Netroid.ResponseListener<MyCommentEntity>() {
            @Override
            public void onNetworking() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();

                // When nothing has been loaded, a blank entity is added so the header list still
                // has one row. onSuccess clears the adapter before adding, so a blank row left
                // here is replaced by the next successful load.
                if (mHeaderAdapter.getDataSize() == 0) {
                    mHeaderAdapter.addData(new MyCommentEntity());
                    mHeaderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(MyCommentEntity[] response) {
                // Only the first element of the response is used; an empty or null array leaves
                // the current row as it is.
                if (!ArrayUtils.isEmpty(response)) {
                    mData = response[0];

                    mHeaderAdapter.clearDatas();
                    mHeaderAdapter.addData(mData);
                    mHeaderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Errors are silent unless the device is offline, in which case the network
                // settings dialog is offered.
                if (!Network.isAvailable(CommentDetailActivity.this)) {
                    NetworkSettingDialog.show(CommentDetailActivity.this);
                }
            }
        });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        Netroid.add(request);
    }

    /**
     * Likes the comment for the signed-in user, then updates the entity in place and reloads the
     * praisers, so the row changes without reloading the comment itself.
     */
    private void postZan(final MyCommentEntity entity, final View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(entity.getId()));

        StringRequest request = new StringRequest("http://api.example/comment/likecomment", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onPreExecute() {
                // The tapped view stays disabled until the request finishes, which blocks a second
                // like being sent while the first is in flight.
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(Void[] response) {
                // Success needs a code of 1; any other code is reported as a failure and leaves
                // the entity untouched.
                if (getCode() == 1) {
                    // The two comment-list URLs are force-updated because the like state shown
                    // there has just changed.
                    Netroid.forceUpdate("http://api.example/comment/commentlist");
                    Netroid.forceUpdate("http://api.example/comment/commentlist2");

                    showToast(R.string.click_zan_success);
                    // A positive record count adds a second toast with the points earned, after
                    // the plain success toast.
                    if (getRecordCount() > 0) {
                        showToast("点赞成功，福米+" + getRecordCount());
                    }

                    // Example: a comment at zancount 4 with iszan 0 becomes 5 with iszan 1, so the
                    // next tap goes to cancelZan.
                    entity.setIszan(1);
                    entity.setZancount(entity.getZancount() + 1);

                    mHeaderAdapter.notifyDataSetChanged();

                    requestPraisers(true);
                } else {
                    showToast(R.string.click_zan_failure);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast(R.string.click_zan_failure);
            }
        });

        // The first argument is a 10-second timeout in milliseconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Mirror of postZan: removes the like, sets iszan to 0, lowers zancount by one, and reloads
     * the praisers, again with the view disabled while the request runs.
     */
    private void cancelZan(final MyCommentEntity entity, final View view) {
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
                    entity.setZancount(entity.getZancount() - 1);

                    mHeaderAdapter.notifyDataSetChanged();

                    requestPraisers(true);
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

    /**
     * Your own id opens ProfileActivity and any other id opens UserProfileActivity; both get the
     * id under "userId". A null login id never equals a user id, so it takes the second branch.
     */
    private void startUserProfileActivity(String userId) {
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

    /**
     * Builds the image list from the given URLs, skipping null or empty ones, and opens the viewer
     * at position with a scale-up animation from the tapped view. Example: URLs "a", "", "c" give
     * a two-item list [a, c].
     */
    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }

        // The animation starts at the view's centre (width / 2, height / 2) from a 0 by 0 size.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /**
     * Opens a reply editor for the comment itself half a second after start, only when the
     * showSoftInput extra was true.
     */
    public void showSoftInputDelay() {
        if (showSoftInput) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delay ends, not when it was posted, so a user who signs out
                    // or leaves the screen in those 500 ms gets no editor.
                    if (!isFinishing() && !TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                        showReviewWindow(0, "");
                    }
                }
            }, 500);
        }
    }

    PtrHandler ptrHandler = new PtrHandler() {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull is allowed only while the app bar is fully expanded (top at 0 or below the
            // top edge) and the content is scrolled to its top; otherwise the gesture scrolls the
            // app bar or list.
            return mAppBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // All three loads restart, but only requestPraisers calls refreshComplete, so the
            // spinner stops when the praiser request finishes, whatever the other two are doing.
            requestData(true);
            requestPraisers(true);
            mReviewFragment.onRefresh();
        }
    };

    /**
     * Fetches page 1 with a page size of 5, cached for one hour unless forced. The old avatars are
     * always cleared first, and the whole like row is hidden when the result is empty.
     */
    private void requestPraisers(boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(5));

        StringRequest request = new StringRequest("http://api.example/comment/zanlist", params, new Netroid.ResponseListener<PraiserEntity>() {
            @Override
            public void onSuccess(PraiserEntity[] entities) {
                if (mAvatarAdapter.getDataSize() > 0) {
                    mAvatarAdapter.clearDatas();
                }

                if (!ArrayUtils.isEmpty(entities)) {
                    ll_zan_layout.setVisibility(View.VISIBLE);
                    mAvatarAdapter.addData(Arrays.asList(entities));
                }else {
                    ll_zan_layout.setVisibility(View.GONE);
                }
                mAvatarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Runs for success and failure alike, so a failed praiser load still ends the
                // pull-to-refresh.
                mRefreshView.refreshComplete();
            }

            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(CommentDetailActivity.this)) {
                    NetworkSettingDialog.show(CommentDetailActivity.this);
                }
            }
        });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    /**
     * The parameter id shadows the field: this.id becomes the reply's comment id, while the
     * parameter becomes the upid of the reply. Example: showReviewWindow(0, "") leads to
     * postNewReply(this.id, 0, text), which sends upid 0.
     */
    public void showReviewWindow(int id, String name) {
        ReviewWindow window = new ReviewWindow(this.id, id);
        window.show(name);
    }

    @Override
    public void onAvatarClick(MyCommentEntity entity, View view, int position) {
        // Signed-out users are sent to login instead of the profile.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        } else {
            startUserProfileActivity(String.valueOf(entity.getUserid()));
        }
    }

    @Override
    public void onPictureClick(MyCommentEntity entity, View view, int position, int index) {
        // index is passed through as the viewer position, and the three picture slots of the
        // entity become the URL list.
        startImageViewerActivity(view, index, entity.getPicimgsrc1(), entity.getPicimgsrc2(), entity.getPicimgsrc3());
    }

    @Override
    public void onLinkClick(MyCommentEntity entity, View view, int position) {
        // The entity type picks the detail screen for its linkid. Game comments use the "gameId"
        // key, the activity, teahouse and official types share ActivityDetailActivity under "id",
        // and any other type does nothing.
        switch (entity.getType()) {
            case Constants.TYPE_GAME_COMMENT:
                Bundle gameExtras = new Bundle();
                gameExtras.putInt("gameId", entity.getLinkid());
                startActivity(GameDetailActivity.class, gameExtras);
                break;

            case Constants.TYPE_ACTIVITY_COMMENT:
            case Constants.TYPE_TEAHOUSE_COMMENT:
            case Constants.TYPE_OFFICIAL_COMMENT:
                Bundle activityExtras = new Bundle();
                activityExtras.putInt("id", entity.getLinkid());
                startActivity(ActivityDetailActivity.class, activityExtras);
                break;

            case Constants.TYPE_CIRCLE_COMMENT:
                Bundle circleExtras = new Bundle();
                circleExtras.putInt("id", entity.getLinkid());
                startActivity(CircleDetailActivity.class, circleExtras);
                break;
        }
    }

    @Override
    public void onZanClick(final MyCommentEntity entity, final View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        } else {
            // ban check type: 14 outside a circle, 15 inside one
            int type = this.circleid == 0 ? 14 : 15;

            // The like or unlike is not run directly; it is handed to BannedUtils.GetBanned as a
            // Runnable. Inside, iszan 0 chooses a like and any other value chooses an unlike.
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), circleid, type, new Runnable() {
                @Override
                public void run() {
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
    public void onDeleteClick(MyCommentEntity entity, View view, int position) {

    }

    @Override
    public void onReviewClick(final MyCommentEntity entity, View view, int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        } else {
            // ban check type: 14 outside a circle, 15 inside one
            int type = this.circleid == 0 ? 14 : 15;

            BannedUtils.GetBanned(CommentDetailActivity.this, getAppContext().getLoginUserId(), circleid, type, new Runnable() {
                @Override
                public void run() {
                    showReviewWindow(0, "");
                }
            });
        }
    }

    /**
     * Posts a reply to comment comid under parent upid. A reply counts as sent only when the code
     * is 1 and isSuccess() is positive; then the comment and the reply list are reloaded and the
     * saved draft is cleared.
     */
    private void postNewReply(int comid, int upid, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("upid", String.valueOf(upid));
        params.put("userid", getAppContext().getLoginUserId());
        params.put("commentsid", String.valueOf(comid));
        params.put("content", content);

        StringRequest request = new StringRequest("http://api.example/comment/addcommentreply", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Void[] response) {
                if (getCode() == 1) {
                    if (isSuccess() > 0) {
                        if (getRecordCount() > 0) {
                            // A positive record count replaces the plain success toast with one
                            // naming the points earned.
                            showToast("回复成功,福米+" + getRecordCount());
                        } else {
                            showToast(R.string.review_success);
                        }

                        requestData(true);
                        mReviewFragment.onRefresh();

                        // The editor's dismiss listener has already saved the text as a draft
                        // before this response arrives, so the draft is overwritten with an empty
                        // string here. A failed reply keeps it for the next editor.
                        ObjectSavedInstance.save(CommentDetailActivity.this.getClass().getName(), "");
                    } else {
                        showToast(R.string.review_failure);
                    }
                } else {
                    showToast(R.string.review_failure);
                }
            }

            @Override
            public void onError(NetroidError error) {
                showToast(R.string.review_failure);
            }
        });

        // 验证请求有效性
        if (PostRequestTimer.isValid(request)) {
            // Same 10-second timeout as the like requests.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        } else {
            showToast(R.string.post_request_invalid);
        }
    }

    /**
     * Bottom popup for typing a reply. It holds the comment id and upid that its send button
     * passes to postNewReply, and it restores and saves the draft text.
     */
    class ReviewWindow implements View.OnClickListener {

        private int comid;
        private int revid;

        TextView tvHeader;
        EditText etContent;
        Button btnPublish;

        PopupWindow window;

        public ReviewWindow(int comid, int revid) {
            this.comid = comid;
            this.revid = revid;

            // The layout is inflated with a null parent because the PopupWindow, not a view tree,
            // hosts it.
            View view = LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.popwin_comment_review, null);
            tvHeader = (TextView) view.findViewById(R.id.tv_comment_reply_header);
            etContent = (EditText) view.findViewById(R.id.et_comment_reply_content);
            btnPublish = (Button) view.findViewById(R.id.btn_comment_send_reply);
            btnPublish.setOnClickListener(this);
            EmojiFilter.set(etContent);

            window = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            configureWindow();

            // Prefills the editor with any draft left by an earlier dismissed popup on this
            // activity class.
            String savedContent = (String) ObjectSavedInstance.get(CommentDetailActivity.this.getClass().getName());
            etContent.setText(savedContent);
        }

        private void configureWindow() {
            // A background drawable is set because older PopupWindow versions need one for outside
            // touches to dismiss the window.
            window.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
            window.setOutsideTouchable(true);
            window.setTouchable(true);
            // Focusable lets the EditText take keyboard input. The soft input mode below keeps the
            // keyboard shown and resizes the content so the popup sits above it.
            window.setFocusable(true);
            window.setAnimationStyle(R.style.ReviewEditorAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        public void show(String name) {
            // With an empty name, as every caller here passes, the header shows only the reply
            // prefix.
            tvHeader.setText("回复" + name + "：");

            window.showAtLocation(CommentDetailActivity.this.getRootView(), Gravity.BOTTOM, 0, 0);
            // On any dismissal, by sending or by touching outside, non-empty text is kept as a
            // draft and the activity's dimming is undone.
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    String content = etContent.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        ObjectSavedInstance.save(CommentDetailActivity.this.getClass().getName(), content);
                    }
                    setOuterAlpha(1);
                }
            });
            // Dims the activity behind the popup to 70% opacity; onDismiss restores full opacity.
            setOuterAlpha(0.7f);
        }

        /**
         * Changes the alpha of the whole activity window, not of the popup.
         */
        public void setOuterAlpha(float alpha) {
            Window window = CommentDetailActivity.this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            // The text is trimmed before sending, while the draft saved on dismissal keeps the
            // untrimmed text. Whitespace-only input shows a prompt and leaves the popup open.
            String content = etContent.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                // The popup is dismissed right after the request is queued, without waiting for
                // the result; the result only shows up as toasts and reloads.
                postNewReply(comid, revid, content);
                window.dismiss();
            } else {
                showToast("请输入回复内容");
            }
        }
    }
}
