/*
 * Shows one game's detail screen: header fields, banner, favorite state, a circle list, a
 * scrolling danmaku of user remarks, download buttons and four tabbed fragments, all keyed by the
 * gameId extra. Loading runs as a chain through RequestDataHandler: the detail request's success
 * posts the circle request, whose success posts the danmaku request, whose success posts the
 * download request, each carrying the same force-update flag in arg1. An error at any step stops
 * the chain and clears the progress dialog and the pull-to-refresh indicator, and the last step
 * clears them when it ends. Pull-to-refresh restarts the chain with force update and also
 * refreshes every tab fragment that implements DataUpdateListener. The favorite, comment and tucao
 * actions need a logged-in user and otherwise open LoginActivity.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.URL;
import com.weltano.yfl.adapter.ButtonDownloadAdapter;
import com.weltano.yfl.adapter.CircleListAdapter;
import com.weltano.yfl.adapter.TabFragmentPagerAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.CircleEntity;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.entity.GameDetailEntity;
import com.weltano.yfl.entity.GameTucaoEntity;
import com.weltano.yfl.fragment.GameDetailBagFragment;
import com.weltano.yfl.fragment.GameDetailCommentFragment;
import com.weltano.yfl.fragment.GameDetailInfoFragment;
import com.weltano.yfl.fragment.GameDetailNewsFragment;
import com.weltano.yfl.listener.DataUpdateListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.DanmakuView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameDetailActivity extends BaseActivity {

    AppBarLayout mAppBarLayout;
    PtrFrameLayout mRefreshView;
    SimpleDraweeView ivBanner;
    SimpleDraweeView ivIcon;
    TextView tvName;
    TextView tvDescribe;
    TextView tvScore;
    TextView tvArgument;
    RecyclerView rvCircle;
    DanmakuView danmakuView;
    RecyclerView rvDownload;
    ViewPager mViewPager;
    TabLayout mTabLayout;

    private ButtonDownloadAdapter mDownloadAdapter;
    private CircleListAdapter mCircleAdapter;
    private TabFragmentPagerAdapter mPagerAdapter;

    private MenuItem menuFavorite;

    /**
     * Latest detail entity. It stays null until the first non-empty detail response, and sharing
     * does nothing while it is null.
     */
    private GameDetailEntity mData;
    /**
     * Both come from intent extras, and with no extras they keep the int default 0. pageType is
     * only forwarded to the download adapter.
     */
    private int gameId;
    private int pageType;

    /**
     * Message codes for the loading chain, in the order the steps run. REQUEST_CIRCLE and
     * REQUEST_DANMAKU are also used as request codes for the comment and tucao screens, and
     * onActivityResult switches on them.
     */
    static final int REQUEST_DATA = 0;
    static final int REQUEST_CIRCLE = 1;
    static final int REQUEST_DANMAKU = 2;
    static final int REQUEST_DOWNLOAD = 3;
    /**
     * Network callbacks post the next step through this handler, so each chain step starts from a
     * handler message rather than inside the previous step's callback.
     */
    RequestDataHandler mHandler = new RequestDataHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The favorite item is kept so that updateUI and the favorite callbacks can set its
        // checked state and icon later.
        getToolBar().inflateMenu(R.menu.game_detail);
        menuFavorite = getToolBar().getMenu().findItem(R.id.item_game_detail_favorite);

        setContentView(R.layout.activity_game_detail);

        // Extras are read before initView because the tab fragments and the download adapter are
        // built there with gameId and pageType.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameId = extras.getInt("gameId");
            pageType = extras.getInt("pageType");
        }

        initView();

        // sendEmptyMessage leaves arg1 at 0, so the first load runs the whole chain with
        // forceUpdate false. Only pull-to-refresh sends 1.
        mHandler.sendEmptyMessage(REQUEST_DATA);
    }

    private void initView() {
        mRefreshView = (PtrFrameLayout) findViewById(R.id.pfl_game_detail);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.abl_game_detail);
        danmakuView = (DanmakuView) findViewById(R.id.dv_game_detail_danmaku);
        ivBanner = (SimpleDraweeView) findViewById(R.id.iv_game_detail_banner);
        ivIcon = (SimpleDraweeView) findViewById(R.id.iv_game_detail_logo);
        tvName = (TextView) findViewById(R.id.tv_game_detail_name);
        tvDescribe = (TextView) findViewById(R.id.tv_game_detail_describe);
        tvScore = (TextView) findViewById(R.id.tv_game_detail_score);
        tvArgument = (TextView) findViewById(R.id.tv_game_detail_argument);
        rvCircle = (RecyclerView) findViewById(R.id.rv_game_detail_circle);
        rvDownload = (RecyclerView) findViewById(R.id.rv_game_detail_download);
        mViewPager = (ViewPager) findViewById(R.id.vp_game_detail);
        mTabLayout = (TabLayout) findViewById(R.id.tl_game_detail);

        // mPagerAdapter is created in initTabLayout, and onRefreshBegin iterates it, so both
        // setups must finish before any refresh can start.
        initRefreshView();
        initTabLayout();

        mDownloadAdapter = new ButtonDownloadAdapter(this);
        mDownloadAdapter.setPageType(pageType);
        rvDownload.setAdapter(mDownloadAdapter);
        rvDownload.setLayoutManager(new LinearLayoutManager(this));

        mCircleAdapter = new CircleListAdapter(this);
        rvCircle.setAdapter(mCircleAdapter);
        rvCircle.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initRefreshView() {
        final MaterialHeader header = new MaterialHeader(this);
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);

        mRefreshView.setPtrHandler(ptrHandler);
    }

    PtrHandler ptrHandler = new PtrHandler() {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Refresh is allowed only when the app bar's top is not scrolled above 0 and the
            // content itself can be pulled down. A pull on a collapsed header therefore does not
            // trigger a refresh.
            return mAppBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // arg1 = 1 makes every request in the chain run with forceUpdate true.
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));

            // Tab fragments refresh on their own, apart from the chain. Pages that do not
            // implement DataUpdateListener are skipped.
            for (int i = 0, size = mPagerAdapter.getCount(); i < size; i++) {
                if (mPagerAdapter.getItem(i) instanceof DataUpdateListener) {
                    DataUpdateListener listener = (DataUpdateListener) mPagerAdapter.getItem(i);
                    listener.onRefresh();
                }
            }
        }
    };

    private void initTabLayout() {
        // Tab order matters: onActivityResult casts page 0 to GameDetailCommentFragment, so the
        // comment tab must stay first.
        mPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("点评",
                GameDetailCommentFragment.getInstance(getAppContext().getLoginUserId(), gameId, 0)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("礼包", GameDetailBagFragment.newInstance(gameId)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("资讯",
                GameDetailNewsFragment.newInstance(getAppContext().getLoginUserId(), gameId, 0)));
        mPagerAdapter.addTabItem(TabFragmentPagerAdapter.newItem("截图", GameDetailInfoFragment.newInstance(gameId)));

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download adapter's resume and pause calls follow the activity's own, so the two stay
        // paired.
        mDownloadAdapter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDownloadAdapter.pause();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.item_game_detail_favorite:
            // With no logged-in user id, the favorite action opens login instead.
            if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                LoginActivity.accessTo(this);
            } else {
                BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                    @Override
                    public void run() {
                        // The current checked state, set by updateUI or by the last successful
                        // toggle, decides whether this call adds or removes the favorite.
                        if (menuFavorite.isChecked()) {
                            cancelFavorite();
                        } else {
                            favorite();
                        }
                    }
                });
            }
            break;
        case R.id.item_game_detail_share:
            showOneKeyShare();
            break;
        }
        // Both handled items still fall through to the base class, so its return value is what the
        // toolbar receives.
        return super.onMenuItemClick(item);
    }

    /**
     * Sends userid and gameid. The menu item is checked and its icon swapped only when isSuccess()
     * reports 1, so a failed request leaves the UI as it was.
     */
    private void favorite() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/game/favoritegame", params,
                new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                if (isSuccess() == 1) {
                    menuFavorite.setChecked(true);
                    menuFavorite.setIcon(R.mipmap.ic_favorite_check);
                    Netroid.forceUpdate("http://api.gamebox.example/account/myfavorite");
                    showToast("关注成功");
                } else {
                    showToast("关注失败");
                }
            }
        });
        // 10-second initial timeout, a retry count of -1 and a backoff multiplier of 1.0.
        // cancelFavorite and afterShareSuccess use the same policy.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Mirror of favorite: when isSuccess() is 1, it unchecks the item and restores the normal
     * icon.
     */
    private void cancelFavorite() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/game/cancelfavoritegame", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onSuccess(Void[] response) {
                        if (isSuccess() == 1) {
                            menuFavorite.setChecked(false);
                            menuFavorite.setIcon(R.mipmap.ic_favorite_normal);
                            Netroid.forceUpdate("http://api.gamebox.example/account/myfavorite");
                            showToast("取消关注成功");
                        } else {
                            showToast("取消关注失败");
                        }
                    }
                });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void showOneKeyShare() {
        // Sharing needs the loaded detail, so before the first successful detail response this
        // does nothing.
        if (mData != null) {
            UMImage imgThumb = null;
            // Without a cover URL, the thumbnail stays null and is passed to withMedia as null.
            if (!TextUtils.isEmpty(mData.getCoverurl())) {
                imgThumb = new UMImage(GameDetailActivity.this, mData.getCoverurl());
            }

            // ellipsize cuts the title to 20 characters and the text to 100. The target link comes
            // from URL.getShareUrl with the game id.
            new ShareAction(this)
                    .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withTitle(ellipsize(mData.getGamename(), 20))
                    .withText(ellipsize(mData.getGamenote(), 100)).withTargetUrl(URL.getShareUrl(mData.getId()))
                    .withMedia(imgThumb).setListenerList(new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            showToast("分享成功!");
                            // Only a completed share reports back to the server. An error shows a
                            // toast, and a cancel does nothing.
                            afterShareSuccess();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            showToast("分享失败!");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).open();
        }
    }

    /**
     * Returns an empty string for null or empty input and cuts longer strings to length characters
     * plus three dots. For example, a 25-character name with length 20 becomes its first 20
     * characters and the dots, 23 characters in all. Strings at or under length come back
     * unchanged.
     */
    private String ellipsize(String s, int length) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        } else if (s.length() > length) {
            s = s.substring(0, length) + "...";
        }

        return s;
    }

    /**
     * Reports the share with only the user id. The success toast needs both getCode() and
     * isSuccess() to be 1, and every other case shows the failure toast.
     */
    private void afterShareSuccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());

        StringRequest request = new StringRequest("http://api.gamebox.example/game/share", params,
                new Netroid.ResponseListener<Void>() {
            @Override
            public void onSuccess(Void[] response) {
                if (getCode() == 1) {
                    if (isSuccess() == 1) {
                        showToast("分享次数累加成功");
                    } else {
                        showToast("分享次数累加失败");
                    }
                } else {
                    showToast("分享次数累加失败");
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * First step of the chain. forceUpdate is handed to the request together with a four-hour
     * cache expiry, and the same flag is passed on to the next step.
     */
    private void requestData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/game/gamedetail", params,
                new Netroid.ResponseListener<GameDetailEntity>() {
                    @Override
                    public void onNetworking() {
                        super.onNetworking();
                        GameDetailActivity.this.showDialog();
                    }

                    @Override
                    public void onSuccess(GameDetailEntity[] response) {
                        // Only the first element is used. An empty response leaves mData and the
                        // header as they were.
                        if (!ArrayUtils.isEmpty(response)) {
                            mData = response[0];
                            updateUI();
                        }

                        // The chain continues even when the response was empty.
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_CIRCLE, forceUpdate ? 1 : 0, 0));
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // The network settings dialog appears only when no network is available.
                        // Either way the dialog and refresh indicator are cleared, and the chain
                        // stops here because nothing posts the next step.
                        if (!Network.isAvailable(GameDetailActivity.this)) {
                            NetworkSettingDialog.show(GameDetailActivity.this);
                        }

                        GameDetailActivity.this.dismissDialog();
                        mRefreshView.refreshComplete();
                    }
                });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);

        Netroid.add(request);
    }

    private void updateUI() {
        GameDetailEntity entity = mData;
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.getLogo())) {
                ivIcon.setImageURI(Uri.parse(entity.getLogo()));
            } else {
                ivIcon.setImageURI(null);
            }
            tvName.setText(entity.getGamename());
            tvDescribe.setText(entity.getSubtitle());
            tvScore.setText(String.valueOf(entity.getScore()));
            // Joined with a middle dot: the download count text, the size with an M suffix, and
            // the modify date from Utils.getCNTime followed by an update label.
            tvArgument.setText(TextUtils.join("·",
                    new String[] {
                            getDownloadAmount(entity.getDownloadcount()),
                            entity.getSize() + "M",
                            Utils.getCNTime(entity.getModifydate()) + " 更新"
                    }));

            // The banner is left empty only when the device is off Wi-Fi and isProvincesFlowMode
            // is on. Otherwise it loads whenever a cover URL exists.
            final boolean isWifiState = Network.isWifi(this);
            final boolean isPFMode = SettingPreference.isProvincesFlowMode(this);

            boolean showThumb = true;
            if (!isWifiState && isPFMode) {
                showThumb = false;
            }
            if (!TextUtils.isEmpty(entity.getCoverurl())) {
                if (showThumb) {
                    ivBanner.setImageURI(Uri.parse(entity.getCoverurl()));
                } else {
                    ivBanner.setImageURI(null);
                }
            } else {
                ivBanner.setImageURI(null);
            }

            // The server's favorite flag overrides whatever the menu item showed: 1 means
            // favorited, and any other value means not favorited.
            if (entity.getIsfavorite() == 1) {
                menuFavorite.setChecked(true);
                menuFavorite.setIcon(R.mipmap.ic_favorite_check);
            } else {
                menuFavorite.setChecked(false);
                menuFavorite.setIcon(R.mipmap.ic_favorite_normal);
            }
        }
    }

    /**
     * Picks the largest unit the count reaches. The division keeps one decimal rounded down and
     * intValue then drops it. So 123,456,789 gives 1.2, then 1 with the hundred-million unit;
     * 56,789 gives 5.6, then 5 with the ten-thousand unit; 9,999 gives 0.9, then 0, so the raw
     * count is used. Zero and negative counts also fall through to the raw count.
     */
    private String getDownloadAmount(int number) {
        String result;

        BigDecimal numberDecimal = new BigDecimal(number);
        int divideScale = 1;

        BigDecimal value = new BigDecimal(100_000_000);
        int returnValue = numberDecimal.divide(value, divideScale, BigDecimal.ROUND_DOWN).intValue();
        if (returnValue > 0) {
            result = returnValue + "亿次下载";
        } else {
            value = new BigDecimal(10_000);
            returnValue = numberDecimal.divide(value, divideScale, BigDecimal.ROUND_DOWN).intValue();
            if (returnValue > 0) {
                result = returnValue + "万次下载";
            } else {
                result = number + "次下载";
            }
        }

        return result;
    }

    /**
     * Second step. Old entries are cleared and at most the first element of the response is added,
     * so the list shows one circle or none. It is redrawn even when nothing came back.
     */
    private void requestCircleData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/guild/getguildlistbygame", params,
                new Netroid.ResponseListener<CircleEntity>() {
                    @Override
                    public void onSuccess(CircleEntity[] response) {
                        if (mCircleAdapter.getDataSize() > 0) {
                            mCircleAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mCircleAdapter.addData(response[0]);
                        }
                        mCircleAdapter.notifyDataSetChanged();
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DANMAKU, forceUpdate ? 1 : 0, 0));
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (!Network.isAvailable(GameDetailActivity.this)) {
                            NetworkSettingDialog.show(GameDetailActivity.this);
                        }

                        GameDetailActivity.this.dismissDialog();
                        mRefreshView.refreshComplete();
                    }
                });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    /**
     * Third step. Each entity's content becomes one line, the lines replace the view's previous
     * ones, and playback starts if it is not already running. An empty response keeps the old
     * lines but still moves on to the download step.
     */
    private void requestDanmakuData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/shit/shitbygame", params,
                new Netroid.ResponseListener<GameTucaoEntity>() {

                    @Override
                    public void onSuccess(GameTucaoEntity[] response) {
                        if (!ArrayUtils.isEmpty(response)) {
                            String[] textLines = new String[response.length];
                            int i = 0;
                            for (GameTucaoEntity entity : response) {
                                textLines[i++] = entity.getContent();
                            }

                            danmakuView.clearTextLines();
                            danmakuView.addTextLines(textLines);
                            if (!danmakuView.isPlaying()) {
                                danmakuView.start();
                            }
                        }
                        // This also runs when onActivityResult calls the danmaku request directly,
                        // so a posted tucao forces a reload of the download buttons too.
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DOWNLOAD, forceUpdate ? 1 : 0, 0));
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (!Network.isAvailable(GameDetailActivity.this)) {
                            NetworkSettingDialog.show(GameDetailActivity.this);
                        }

                        GameDetailActivity.this.dismissDialog();
                        mRefreshView.refreshComplete();
                    }
                });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    /**
     * Last step, sent with the game id under the key id. The first element goes to
     * WrapDownloadDataTask, and its onPostExecute result replaces the adapter contents.
     */
    private void requestDownloadData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(gameId));

        StringRequest request = new StringRequest("http://api.gamebox.example/game/getgamebyid", params,
                new Netroid.ResponseListener<DownloadEntity>() {

                    @Override
                    public void onSuccess(DownloadEntity[] response) {
                        if (!ArrayUtils.isEmpty(response)) {
                            new WrapDownloadDataTask<DownloadEntity>(getApplicationContext()) {
                                @Override
                                protected void onPostExecute(List<DownloadEntity> entities) {
                                    if (mDownloadAdapter.getDataSize() > 0) {
                                        mDownloadAdapter.clearDatas();
                                    }
                                    mDownloadAdapter.addData(entities);
                                    mDownloadAdapter.notifyDataSetChanged();
                                }
                            }.execute(response[0]);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!Network.isAvailable(GameDetailActivity.this)) {
                            NetworkSettingDialog.show(GameDetailActivity.this);
                        }

                        GameDetailActivity.this.dismissDialog();
                        mRefreshView.refreshComplete();
                    }
                });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Danmaku playback is cancelled along with the activity if it is still running.
        if (danmakuView.isPlaying()) {
            danmakuView.cancel();
        }
    }

    /**
     * After the login check and the BannedUtils call, this opens PostCommentActivity for the game
     * id. The REQUEST_CIRCLE request code routes its OK result to the comment tab in
     * onActivityResult.
     */
    public void onCommentClick(View v) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        } else {
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    extras.putInt("id", gameId);
                    startActivityForResult(PostCommentActivity.class, REQUEST_CIRCLE, extras);
                }
            });
        }
    }

    /**
     * Same flow as onCommentClick, but for a tucao typed with Constants.TYPE_GAME_TUCAO. Its
     * REQUEST_DANMAKU code makes an OK result reload the danmaku.
     */
    public void onTucaoClick(View v) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        } else {
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    extras.putInt("id", gameId);
                    extras.putInt("type", Constants.TYPE_GAME_TUCAO);
                    startActivityForResult(PostTucaoActivity.class, REQUEST_DANMAKU, extras);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results act; any other result leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CIRCLE:
                // Page 0 is the comment tab, added first in initTabLayout. It is scrolled to
                // position 4 and refreshed.
                GameDetailCommentFragment fragment = (GameDetailCommentFragment) mPagerAdapter.getItem(0);
                fragment.scrollToPosition(4);
                fragment.onRefresh();
                break;
            case REQUEST_DANMAKU:
                // A forced reload of the danmaku, which then also forces the download step.
                requestDanmakuData(true);
                break;
            }
        }
    }

    // Requests run in a chain: detail, circle, danmaku, then download
    static class RequestDataHandler extends BaseHandlerReference<GameDetailActivity> {

        public RequestDataHandler(GameDetailActivity reference) {
            super(reference);
        }

        /**
         * An arg1 of 1 becomes forceUpdate true for the requested step. Codes other than the four
         * listed are ignored.
         */
        @Override
        public void handleMessage(GameDetailActivity reference, Message msg) {
            switch (msg.what) {
                case REQUEST_DATA:
                    reference.requestData(msg.arg1 == 1);
                    break;
                case REQUEST_CIRCLE:
                    reference.requestCircleData(msg.arg1 == 1);
                    break;
                case REQUEST_DANMAKU:
                    reference.requestDanmakuData(msg.arg1 == 1);
                    break;
                case REQUEST_DOWNLOAD:
                    reference.requestDownloadData(msg.arg1 == 1);
            }
        }
    }
}
