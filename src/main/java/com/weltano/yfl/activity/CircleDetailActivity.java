/*
 * Shows one circle's detail page: a header with banner, logo, title, member and post counts and
 * notice, a scrolling line of tucao text over the banner, and four tabbed list fragments below.
 * Loading runs as a chain through RequestDataHandler. REQUEST_DATA fetches the circle info, its
 * success posts REQUEST_DANMAKU, and that success posts REQUEST_FRAGMENT_DATA, which refreshes
 * each tab. Each message carries the force-update flag in arg1. Favorite, join, exit and the
 * management popup all act on the shared circle id, and the UI state they set (menu checked,
 * button selected, level) gates later actions.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.CircleDetailEntity;
import com.weltano.yfl.entity.GameTucaoEntity;
import com.weltano.yfl.fragment.CircleDetailActivityFragment;
import com.weltano.yfl.fragment.CircleDetailAlbumFragment;
import com.weltano.yfl.fragment.CircleDetailCommentFragment;
import com.weltano.yfl.fragment.CircleDetailWelfareFragment;
import com.weltano.yfl.listener.DataUpdateListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.DanmakuView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CircleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for RequestDataHandler. Each handler step uses arg1 > 0 as its forceUpdate
     * flag and passes the same flag on to the next step.
     */
    static final int REQUEST_DATA = 0;
    static final int REQUEST_DANMAKU = 1;
    static final int REQUEST_FRAGMENT_DATA = 2;

    /**
     * All data loads go through this handler as queued messages rather than direct calls, so each
     * network callback only posts the next step.
     */
    private RequestDataHandler mHandler = new RequestDataHandler(this);

    PtrFrameLayout mPtrFrameLayout;
    AppBarLayout mAppBarLayout;
    SimpleDraweeView ivBanner, ivLogo;
    TextView tvTitle, tvArgument, tvContent;
    Button btnJoin;
    DanmakuView dvDanmaku;
    TabLayout mTabLayout;
    ViewPager mViewPager;

    MenuItem menuFavorite, menuMore;

    private TabFragmentPagerAdapter mPagerAdapter;

    /**
     * Circle id taken from the launching intent's "id" extra. It stays 0 when the intent has no
     * extras, and every request and child screen sends it.
     */
    private int id;

    private CircleDetailEntity mData;

    /**
     * Set only from the fetched CircleDetailEntity in updateUI. It stays 0 until the first
     * successful load, so before then the popup hides the owner-only entries.
     */
    private int level;//1 圈主，可编辑圈子和管理活动

    /**
     * The favorite and more menu items are kept in fields because updateUI and the favorite calls
     * later change their checked state and icon. initView runs before the first load so every view
     * field exists when the callbacks touch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().setNavigationIcon(R.mipmap.close_btn);
        getToolBar().inflateMenu(R.menu.circle_details_menu);
        menuFavorite = getToolBar().getMenu().findItem(R.id.menu_circle_favorite);
        menuMore = getToolBar().getMenu().findItem(R.id.menu_circle_more);
        setContentView(R.layout.activity_circle_detail);
        initView();
        // The first load sends arg1 0, so forceUpdate is false and the request may be served from
        // its one-hour cache. Later reloads send 1.
        mHandler.sendEmptyMessage(REQUEST_DATA);
    }

    private void initView() {
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        ivBanner = (SimpleDraweeView) findViewById(R.id.iv_circle_detail_banner);
        dvDanmaku = (DanmakuView) findViewById(R.id.dv_circle_detail_danmaku);
        ivLogo = (SimpleDraweeView) findViewById(R.id.iv_circle_detail_logo);
        tvTitle = (TextView) findViewById(R.id.tv_circle_detail_title);
        tvArgument = (TextView) findViewById(R.id.tv_circle_detail_argument);
        tvContent = (TextView) findViewById(R.id.tv_circle_detail_content);
        btnJoin = (Button) findViewById(R.id.btn_circle_detail_join);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        btnJoin.setOnClickListener(this);

        // The id must be read here, before initTabLayout, because three of the tab fragments
        // receive it at construction time.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            id = data.getInt("id", 0);
        }

        initRefreshView();
        initTabLayout();
    }

    private void initRefreshView() {
        MaterialHeader header = new MaterialHeader(this);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(ptrHandler);
    }

    PtrHandler ptrHandler = new PtrHandler() {
        // Pulling is allowed only when the AppBarLayout is fully expanded (top at 0 or below it
        // never goes positive) and the content can itself be pulled down. Without the first check,
        // a pull on a collapsed header would start a refresh instead of expanding it.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            //header 滚动到最底部并且listview到最顶部时才能响应
            return mAppBarLayout.getTop() >= 0 &&
                    PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A manual refresh always forces the update (arg1 1). refreshComplete is called later
            // from requestData's onError or from the tucao request's onFinish.
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
        }
    };

    /**
     * The tab order here fixes the pager positions that updateFragmentData later walks. The
     * welfare tab is the only one built without the circle id.
     */
    private void initTabLayout() {
        mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("帖子", CircleDetailCommentFragment.newInstance(id)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("相册", CircleDetailAlbumFragment.newInstance(id)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("活动", CircleDetailActivityFragment.newInstance(id)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("福利", new CircleDetailWelfareFragment()));
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Both items require a logged-in user for favorite. The favorite toggle reads menuFavorite's
     * checked state, which updateUI and the favorite/cancel callbacks keep in step with the
     * server.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_circle_favorite:
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(this);
                } else {
                    // The toggle runs inside a Runnable handed to BannedUtils.GetBanned, so it
                    // happens only if and when that call runs it.
                    BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), id, 12, new Runnable() {
                        @Override
                        public void run() {
                            if (menuFavorite.isChecked()) {
                                cancelFavorite();
                            } else {
                                favorite();
                            }
                        }
                    });
                }
                break;
            case R.id.menu_circle_more:
                // The popup is built with the level from the last successful load, which decides
                // which management entries it shows.
                showPopupWindow(getToolBar(), level);
                break;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Handles the join button and the three entries of the management popup. The popup entries
     * reach here because showPopupWindow registers this activity as their click listener, so
     * popupWindow is always set when they fire.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_circle_detail_join:
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(this);
                } else {
                    BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), id, 12, new Runnable() {
                        @Override
                        public void run() {
                            // btnJoin's selected state stands for membership. A selected button
                            // means the user is a member, so the click asks to exit; otherwise it
                            // joins.
                            if (btnJoin.isSelected()) {
                                showExitCircleDialog();
                            } else {
                                join();
                            }
                        }
                    });
                }
                break;
            case R.id.fl_edit_circle:
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(this);
                } else {
                    // Request code 3 is not checked on return: onActivityResult reloads for any
                    // RESULT_OK regardless of request code.
                    BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putInt("id", id);
                            startActivityForResult(CreateCircleActivity.class, 3, data);
                            popupWindow.dismiss();
                        }
                    });
                }
                break;
            case R.id.fl_manage_activity:
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(this);
                } else {
                    BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putString("circleid", String.valueOf(id));
                            startActivity(ActivityManagementActivity.class, data);
                            popupWindow.dismiss();
                        }
                    });
                }
                break;
            // Unlike the other popup entries, this one opens member management directly, without
            // the BannedUtils check. It uses request code 4.
            case R.id.fl_manage_member:
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(this);
                } else {
                    Bundle data = new Bundle();
                    data.putString("circleid", String.valueOf(id));
                    startActivityForResult(MemberManagementActivity.class, 4, data);
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Opens the post editor for this circle with request code 1. A RESULT_OK from it triggers a
     * forced reload through onActivityResult.
     */
    public void onCommentClick(View view) {
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), id, 15, new Runnable() {
            @Override
            public void run() {
                // Membership is read from btnJoin's selected state, so this check relies on
                // updateUI, join or exit having set it.
                if (!btnJoin.isSelected()) {
                    showToast("你还没加入该圈子，不能发帖");
                } else {
                    Bundle data = new Bundle();
                    data.putInt("id", id);
                    data.putInt("type", Constants.TYPE_CIRCLE_COMMENT);
                    startActivityForResult(ReplyCommentActivity.class, 1, data);
                }
            }
        });
    }

    /**
     * Same flow as onCommentClick but opens the tucao editor with request code 2 and type
     * TYPE_CIRCLE_TUCAO.
     */
    public void onTucaoClick(View view) {
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), id, 15, new Runnable() {
            @Override
            public void run() {
                if (!btnJoin.isSelected()) {
                    showToast("你还没加入该圈子，不能吐槽");
                } else {
                    Bundle data = new Bundle();
                    data.putInt("id", id);
                    data.putInt("type", Constants.TYPE_CIRCLE_TUCAO);
                    startActivityForResult(PostTucaoActivity.class, 2, data);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK (post, tucao, edit, member management) causes a
        // forced reload of the whole chain: info, tucao, then tabs.
        if (resultCode == RESULT_OK) {
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
        }
    }

    /**
     * 数据请求
     *
     * @param forceUpdate
     */
    private void requestData(boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", getAppContext().getLoginUserId());
        // Sends the circle id and the logged-in user id, so the response can report this user's
        // favorite, join and level state.
        StringRequest request = new StringRequest("http://api.circle.example/guild/guildinfo", params, new Netroid.ResponseListener<CircleDetailEntity>() {

            @Override
            public void onPreExecute() {
                // The progress dialog opened here is closed by requestData's onError or by the
                // tucao request's onFinish. A successful info load therefore keeps it open until
                // the tucao step finishes.
                super.onPreExecute();
                showDialog();
            }

            @Override
            public void onSuccess(CircleDetailEntity[] response) {
                // Only the first entity of the array is used. An empty or null response leaves
                // mData and the UI unchanged, but the chain still continues to the tucao step.
                if (!ArrayUtils.isEmpty(response)) {
                    mData = response[0];
                    updateUI();
                }
                // Passes the same force flag on. For example, a pull-to-refresh (arg1 1) gives
                // forceUpdate true here and arg1 1 again for the tucao request.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DANMAKU, forceUpdate ? 1 : 0, 0));
            }

            // On failure the chain stops here, so neither the tucao list nor the tabs reload. The
            // dialog and refresh indicator are cleared here because no later step will clear them.
            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(CircleDetailActivity.this)) {
                    NetworkSettingDialog.show(CircleDetailActivity.this);
                }
                dismissDialog();
                mPtrFrameLayout.refreshComplete();
            }
        });
        // Pairs the force flag with a one-hour cache expiry for this request.
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    /**
     * 数据刷新
     */
    private void updateUI() {
        // Copies the server state into the views. It also sets level, which controls the popup
        // entries, and the favorite and join states that later clicks read.
        CircleDetailEntity data = mData;
        if (data != null) {
            level = data.getLevel();

            String banner = data.getBanner();
            if (!TextUtils.isEmpty(banner)) {
                ivBanner.setImageURI(Uri.parse(banner));
            } else {
                // A null URI clears any earlier image, so a circle without a banner or logo does
                // not keep the previous picture after a reload.
                ivBanner.setImageURI(null);
            }
            String logo = data.getLogo();
            if (!TextUtils.isEmpty(logo)) {
                ivLogo.setImageURI(Uri.parse(logo));
            } else {
                ivLogo.setImageURI(null);
            }
            tvTitle.setText(data.getTitle());
            // Fills two integers into the count line. For example, person 12 and comment 34 put 12
            // and 34 into the two %d slots in that order.
            tvArgument.setText(String.format("共有%d人，%d个帖子", data.getPerson(), data.getComment()));
            tvContent.setText(data.getNotice());

            // Only the value 1 counts as favorited or joined; any other value sets the unchecked
            // or unselected state and its icon or label.
            if (data.getIsfavorite() == 1) {
                menuFavorite.setChecked(true);
                menuFavorite.setIcon(R.mipmap.ic_favorite_check);
            } else {
                menuFavorite.setChecked(false);
                menuFavorite.setIcon(R.mipmap.ic_favorite_normal);
            }

            if(data.getIsjoin() == 1){
                btnJoin.setSelected(true);
                btnJoin.setText(R.string.exit_circle);
            }else{
                btnJoin.setSelected(false);
                btnJoin.setText(R.string.join_circle);
            }
        }
    }

    /**
     * 关注圈子
     */
    private void favorite() {
        // Marks the circle as favorited. The UI changes only after the server reports success,
        // with no local change made beforehand.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.circle.example/guild/favoriteguild", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                if (isSuccess() == 1) {
                    menuFavorite.setChecked(true);
                    menuFavorite.setIcon(R.mipmap.ic_favorite_check);
                    // After a successful change, forces a refresh of the user's cached
                    // favorite-circle list so other screens do not show the old list.
                    Netroid.forceUpdate("http://api.circle.example/account/myfavoriteguild");
                    showToast("关注成功");
                } else {
                    showToast("关注失败");
                }
            }
        });
        // The policy sets a 10000 ms timeout, a retry count of -1 and a backoff multiplier of 1.
        // The same settings are used by cancelFavorite, join and exit.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * 取消关注圈子
     */
    private void cancelFavorite() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.circle.example/guild/cancelfavoriteguild", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                // Mirrors favorite: on success it unchecks the menu item and refreshes the cached
                // favorite list; any other status only shows a failure toast.
                if (isSuccess() == 1) {
                    menuFavorite.setChecked(false);
                    menuFavorite.setIcon(R.mipmap.ic_favorite_normal);
                    Netroid.forceUpdate("http://api.circle.example/account/myfavoriteguild");
                    showToast("取消关注成功");
                } else {
                    showToast("取消关注失败");
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * 加入圈子
     */
    private void join(){
        // This request names the circle with the key "guildid", while favorite, cancelFavorite and
        // exit send it as "id".
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("guildid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.circle.example/guild/joinguild", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                // 0:加入失败 1:成功 9:圈子加入数量达到上限
                if (getCode() == 1) {
                    // Status codes are read only when getCode() is 1. Any other code ends the
                    // callback with no toast and no UI change.
                    switch (isSuccess()) {
                        case 1:
                            btnJoin.setSelected(true);
                            btnJoin.setText(R.string.exit_circle);
                            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
                            showToast("成功加入");
                            // On success, besides the immediate button update, a forced reload
                            // refreshes the counts. setResult(RESULT_OK) lets the screen that
                            // opened this one know membership changed.
                            setResult(RESULT_OK);
                            break;
                        case 9:
                            showToast("你已经加入过5个圈子了");
                            break;
                        default:
                            showToast("加入失败");
                            break;
                    }
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * 退出圈子
     */
    private void exit(){
        // Reached only from the confirm button in showExitCircleDialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.circle.example/guild/quitguild", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                // 0/退出失败 1退出成功 2 ，退出的是会长
                switch (isSuccess()) {
                    // Success reverses join's UI change, forces a reload and sets RESULT_OK for
                    // the caller.
                    case 1:
                        btnJoin.setSelected(false);
                        btnJoin.setText(R.string.join_circle);
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
                        showToast("成功退出");
                        setResult(RESULT_OK);
                        break;
                    // Status 2 leaves membership unchanged and shows a non-cancelable notice with
                    // a single dismiss button.
                    case 2:
                        MaterialDialog dialog = new MaterialDialog(CircleDetailActivity.this);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle("提示")
                                .setMessage("你是该圈子的圈主，在你退出圈子之前，必须在【成员管理】提拔一位圈主")
                                .setPositiveButton("我知道了", new MaterialDialog.OnClickListener() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        break;
                    default:
                        showToast("退出失败");
                        break;
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * 吐槽数据请求
     *
     * @param forceUpdate 是否刷新
     */
    public void requestDanmakuData(boolean forceUpdate) {
        // Second step of the load chain, keyed by "guildid" only. Unlike requestData, it sends no
        // user id.
        HashMap<String, String> params = new HashMap<>();
        params.put("guildid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.circle.example/guild/guildshitslist", params, new Netroid.ResponseListener<GameTucaoEntity>() {
            @Override
            public void onSuccess(GameTucaoEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    // Collects each entity's content in response order. For example, three
                    // entities give a three-element array in the same order.
                    String[] danmakuList = new String[response.length];
                    int i = 0;
                    for (GameTucaoEntity tucaoEntity : response) {
                        danmakuList[i++] = tucaoEntity.getContent();
                    }
                    // Clearing before adding replaces the old lines instead of adding to them on
                    // each reload. start is skipped when already playing, to avoid restarting a
                    // running view.
                    dvDanmaku.clearTextLines();
                    dvDanmaku.addTextLines(danmakuList);
                    if (!dvDanmaku.isPlaying()) {
                        dvDanmaku.start();
                    }
                }
                // Posts the tab refresh only from success. A failed tucao load ends the chain
                // here, though onFinish still clears the dialog and the refresh header.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_FRAGMENT_DATA, forceUpdate ? 1 : 0, 0));
            }

            // This is where the progress dialog from requestData's onPreExecute and the
            // pull-to-refresh header are closed on the normal path.
            @Override
            public void onFinish() {
                super.onFinish();
                if (!Network.isAvailable(CircleDetailActivity.this)) {
                    NetworkSettingDialog.show(CircleDetailActivity.this);
                }
                dismissDialog();
                mPtrFrameLayout.refreshComplete();
            }
        });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        Netroid.add(request);
    }

    /**
     * Last step of the chain. It walks every pager position and calls onRefresh on each tab
     * fragment that implements DataUpdateListener; the forceUpdate flag is not passed on.
     */
    private void updateFragmentData(boolean forceUpdate) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (mPagerAdapter.getItem(i) instanceof DataUpdateListener) {
                DataUpdateListener listener = (DataUpdateListener) mPagerAdapter.getItem(i);
                listener.onRefresh();
            }
        }
    }

    /**
     * Maps each message code to its activity method. The activity reaches handleMessage as a
     * parameter supplied by BaseHandlerReference, and the method does not keep it.
     */
    static class RequestDataHandler extends BaseHandlerReference<CircleDetailActivity> {
        public RequestDataHandler(CircleDetailActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(CircleDetailActivity reference, Message msg) {
            switch (msg.what) {
                case REQUEST_DATA://请求圈子数据
                    reference.requestData(msg.arg1 > 0);
                    break;
                case REQUEST_DANMAKU://请求吐槽数据
                    reference.requestDanmakuData(msg.arg1 > 0);
                    break;
                case REQUEST_FRAGMENT_DATA://请求每个列表数据
                    reference.updateFragmentData(msg.arg1 > 0);
                    break;
            }
        }
    }

    /**
     * 圈子管理
     */
    private PopupWindow popupWindow;
    View vEditCircle, vManageActivity, vManageMember;

    /**
     * Inflates a new popup on every call and reassigns popupWindow and the three entry fields. The
     * onClick branches use the most recent popup.
     */
    private void showPopupWindow(View view, int level){
        View popContentView = LayoutInflater.from(this).inflate(R.layout.popwin_circle_detail_menu, null);
        vEditCircle = popContentView.findViewById(R.id.fl_edit_circle);
        vManageActivity = popContentView.findViewById(R.id.fl_manage_activity);
        vManageMember = popContentView.findViewById(R.id.fl_manage_member);

        // Only level 1 (circle owner) sees edit-circle and manage-activities. Member management
        // stays visible for any level, but the server's exit response 2 still asks owners to use
        // it.
        if(level != 1){
            vEditCircle.setVisibility(View.GONE);
            vManageActivity.setVisibility(View.GONE);
        }

        vEditCircle.setOnClickListener(this);
        vManageActivity.setOnClickListener(this);
        vManageMember.setOnClickListener(this);

        // The popup width is read in pixels from a dimension resource and is also used below to
        // place the popup.
        int popWidth = getResources().getDimensionPixelOffset(R.dimen.circle_detail_menu_width);
        popupWindow = new PopupWindow(popContentView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The interceptor returns false, so every touch goes on to the popup's own views and its
        // entries keep working.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_menu_bg));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The x offset is the screen width minus the popup width. For example, 1080 − 300 = 780
        // places a 300 px popup flush with the right edge when the anchor starts at the screen's
        // left edge.
        popupWindow.showAsDropDown(view, metrics.widthPixels - popWidth, 0);
    }

    /**
     * Confirmation step before leaving. Only the positive button calls exit, and the dialog cannot
     * be dismissed by touching outside it.
     */
    private void showExitCircleDialog(){
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("确定退出该圈子吗?");
        dialog.setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View v) {
                exit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stops the tucao text view only if it is running, when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dvDanmaku.isPlaying()){
            dvDanmaku.cancel();
        }
    }

}
