/*
 * Shows one album's details: it reads the album id from the launch extras, hosts an
 * AlbumDetailFragment for that id, and loads the header, a danmaku strip and the fragment's list
 * in a fixed chain. RequestDataHandler runs each step. REQUEST_DATA fetches the album info, its
 * success posts REQUEST_DANMAKU, and that step's success posts REQUEST_GAME_LIST to refresh the
 * fragment. The message's arg1 carries the force-update flag down the whole chain: 0 on first load
 * and 1 on pull-to-refresh. A posted tucao comes back through onActivityResult and reruns the
 * chain from the danmaku step with force-update set.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.GameAlbumEntity;
import com.weltano.yfl.entity.GameTucaoEntity;
import com.weltano.yfl.fragment.AlbumDetailFragment;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.DanmakuView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes serve as Handler message what values, and REQUEST_DANMAKU is also the activity
     * request code used to open PostTucaoActivity, so handleMessage and onActivityResult share it.
     */
    static final int REQUEST_DATA = 0;
    static final int REQUEST_DANMAKU = 1;
    static final int REQUEST_GAME_LIST = 2;

    /**
     * Album id from the "id" extra; it stays 0 when the activity starts without extras, and every
     * request sends it as subjectid.
     */
    private int id;
    /**
     * Latest album info; only a non-empty info response sets it, and updateUI reads it.
     */
    private GameAlbumEntity mData;
    private RequestDataHandler mHandler = new RequestDataHandler(this);

    PtrFrameLayout mPtrFrameLayout;
    AppBarLayout mAppBarLayout;
    DanmakuView danmakuView;
    SimpleDraweeView ivBanner;
    SimpleDraweeView ivAvatar;
    TextView tvName;
    TextView tvTime;
    TextView tvIntro;

    AlbumDetailFragment mFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().inflateMenu(R.menu.album_tucao);
        setContentView(R.layout.activity_album_detail);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        danmakuView = (DanmakuView) findViewById(R.id.dv_game_album_danmaku);
        ivBanner = (SimpleDraweeView) findViewById(R.id.iv_game_album_banner);
        ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_game_album_avatar);
        tvName = (TextView) findViewById(R.id.tv_game_album_name);
        tvTime = (TextView) findViewById(R.id.tv_game_album_time);
        tvIntro = (TextView) findViewById(R.id.tv_game_album_intro);

        // Avatar taps go to onClick, which only shows a toast.
        ivAvatar.setOnClickListener(this);

        // The material header is both the drawn header and a UI handler, so it follows the pull
        // progress; ptrHandler decides when a pull is allowed and what it starts.
        MaterialHeader header = new MaterialHeader(this);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(ptrHandler);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
        }

        // The fragment is built with the same id, so this must come after the extras are read;
        // mFragment is kept for the REQUEST_GAME_LIST step.
        mFragment = AlbumDetailFragment.newInstance(id);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, mFragment, "");
        ft.commit();

        //请求数据
        mHandler.sendEmptyMessage(REQUEST_DATA);
    }

    PtrHandler ptrHandler = new PtrHandler() {
        public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
            // A pull starts only when the app bar is fully expanded (top at 0 or more) and the
            // content is scrolled to its top; with the bar partly collapsed, e.g. top = -120, the
            // gesture scrolls the page instead.
            return mAppBarLayout.getTop() >= 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // arg1 = 1 marks a forced refresh, which requestData passes on to the danmaku and list
            // steps.
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // This local id is the menu item id and shadows the album id field, which is why the
        // Runnable uses AlbumDetailActivity.this.id.
        int id = menuItem.getItemId();
        if (id == R.id.album_tucao) {
            // The Runnable is handed to BannedUtils.GetBanned with the login user id; it opens
            // PostTucaoActivity for this album under REQUEST_DANMAKU.
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", AlbumDetailActivity.this.id);
                    bundle.putInt("type", Constants.TYPE_ALBUM_TUCAO);
                    startActivityForResult(PostTucaoActivity.class, REQUEST_DANMAKU, bundle);
                }
            });
            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    /**
     * Fetches the album info. On success it updates the header and posts the danmaku step with the
     * same force flag. On error it closes the loading dialog and ends the pull-to-refresh, and the
     * chain stops there.
     */
    private void requestData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("subjectid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.service.example/subject/subjectinfo", params, new Netroid.ResponseListener<GameAlbumEntity>() {
            @Override
            public void onNetworking() {
                super.onNetworking();
                // This request's onError or the danmaku request's onFinish closes the loading
                // dialog opened here.
                showDialog();
            }

            @Override
            public void onSuccess(GameAlbumEntity[] response) {
                // An empty response keeps the previous mData and header but still moves on to the
                // danmaku step.
                if (!ArrayUtils.isEmpty(response)) {
                    mData = response[0];
                    updateUI();
                }
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DANMAKU, forceUpdate ? 1 : 0, 0));
            }

            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(AlbumDetailActivity.this)) {
                    NetworkSettingDialog.show(AlbumDetailActivity.this);
                }
                dismissDialog();
                mPtrFrameLayout.refreshComplete();
            }
        });
        // Cached responses expire after four hours; forceUpdate is true on pull-to-refresh.
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    /**
     * Fills the header from mData; a blank image URL leaves the current image, and a null note
     * leaves the intro text as it was.
     */
    private void updateUI() {
        if (mData != null) {
            final GameAlbumEntity entity = mData;
            if (!TextUtils.isEmpty(entity.getImg())) {
                ivBanner.setImageURI(Uri.parse(entity.getImg()));
            }
            if (!TextUtils.isEmpty(entity.getHead())) {
                ivAvatar.setImageURI(Uri.parse(entity.getHead()));
            }
            tvName.setText(entity.getUsername());
            // Shows the creation time relative to ServerTime's current time, via
            // Utils.getMessageTime.
            tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), entity.getCreatedate()));
            if (entity.getNote() != null) {
                // The note is HTML and is rendered through Html.fromHtml.
                tvIntro.setText(Html.fromHtml(entity.getNote()));
            }
        }
    }

    /**
     * Fetches the tucao lines for the album, feeds them to the danmaku view, then posts
     * REQUEST_GAME_LIST so the fragment refreshes next.
     */
    private void requestDanmakuData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("subjectid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.service.example/subject/subjectshitslist", params, new Netroid.ResponseListener<GameTucaoEntity>() {
            @Override
            public void onSuccess(GameTucaoEntity[] response) {
                if (response != null && response.length > 0) {
                    // Lines keep response order; with three entries, textLines holds their
                    // contents at indexes 0, 1 and 2.
                    String[] textLines = new String[response.length];
                    int i = 0;
                    for (GameTucaoEntity entity : response) {
                        textLines[i++] = entity.getContent();
                    }
                    // Clearing first makes the new lines replace the old ones instead of appending
                    // to them; start is called only when the view is not already playing.
                    danmakuView.clearTextLines();
                    danmakuView.addTextLines(textLines);
                    if (!danmakuView.isPlaying()) {
                        danmakuView.start();
                    }
                }
                // Posted even for an empty response, so the fragment list still refreshes.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_GAME_LIST, forceUpdate ? 1 : 0, 0));
            }

            @Override
            public void onFinish() {
                if (!Network.isAvailable(AlbumDetailActivity.this)) {
                    NetworkSettingDialog.show(AlbumDetailActivity.this);
                }
                dismissDialog();
                mPtrFrameLayout.refreshComplete();
            }
        });
        request.setForceUpdate(forceUpdate);
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads the danmaku, with force-update set; the chain then also
        // refreshes the fragment list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DANMAKU:
                    requestDanmakuData(true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The danmaku view is cancelled if it is still playing when the activity is destroyed.
        if (danmakuView.isPlaying()) {
            danmakuView.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivAvatar) {
            showToast("一股来自东方的神秘力量阻止了你查看官方人员资料");
        }
    }

    /**
     * Turns the what codes into calls on the activity; arg1 == 1 becomes forceUpdate = true, and
     * any other value becomes false.
     */
    static class RequestDataHandler extends BaseHandlerReference<AlbumDetailActivity> {
        public RequestDataHandler(AlbumDetailActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(AlbumDetailActivity reference, Message msg) {
            switch (msg.what) {
                case REQUEST_DATA:
                    reference.requestData(msg.arg1 == 1);
                    break;
                case REQUEST_DANMAKU:
                    reference.requestDanmakuData(msg.arg1 == 1);
                    break;
                case REQUEST_GAME_LIST:
                    // The last step of the chain asks the fragment to reload its list.
                    reference.mFragment.onRefresh();
                    break;
            }
        }
    }
}
