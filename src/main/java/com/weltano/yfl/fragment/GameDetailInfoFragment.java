/*
 * Shows a game's detail info panel and a horizontal strip of preview screenshots, loaded by two
 * chained network calls. On the first lazy load, or on a later refresh, a message to
 * RequestDataHandler starts the info request. Only after that request succeeds does it post a
 * second message for the screenshots, carrying the same force-update flag in arg1. A progress
 * dialog opens when the info request goes to the network and closes when that request fails or
 * when the screenshot request finishes. Tapping a screenshot opens ImageViewerActivity with every
 * screenshot URL in the list.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.ImageViewerActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GameDetailPreviewAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.GameInfoEntity;
import com.weltano.yfl.entity.PictureEntity;
import com.weltano.yfl.listener.DataUpdateListener;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 类介绍 ： 游戏详情, 游戏具体详细介绍
 */
public class GameDetailInfoFragment extends LazyLoadFragment implements DataUpdateListener {
    /**
     * Message codes for RequestDataHandler; on either message, arg1 set to 1 means force update.
     */
    static final int REQUEST_DATA = 0;
    static final int REQUEST_PREVIEW = 1;

    /**
     * Turns queued messages into requestData and requestPreview calls on this fragment.
     */
    private RequestDataHandler mHandler = new RequestDataHandler(this);
    /**
     * Latest info entity; an empty response leaves it unchanged.
     */
    private GameInfoEntity mData;
    private GameDetailPreviewAdapter mPreviewAdapter;
    /**
     * Read from the arguments in onCreate and left at 0 if none were set; it is sent as the gameid
     * parameter of both requests.
     */
    private int gameId;

    /**
     * Placeholder shown instead of rvPreview when the adapter holds no screenshots.
     */
    View noPreview;
    RecyclerView rvPreview;

    TextView tvCategory;
    TextView tvFlag;
    TextView tvUpdate;
    TextView tvVersion;
    TextView tvEnvironment;
    TextView tvDeveloper;
    TextView tvSrc;
    TextView tvDocno;

    /**
     * Stores the id under the key that onCreate reads back, so it comes back with the fragment's
     * arguments when the fragment is re-created.
     */
    public static GameDetailInfoFragment newInstance(int gameId) {
        GameDetailInfoFragment fragment = new GameDetailInfoFragment();
        Bundle argument = new Bundle();
        argument.putInt("gameId", gameId);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            gameId = argument.getInt("gameId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parentView) {
        View view = inflater.inflate(R.layout.fragment_game_info, parentView, false);
        noPreview = view.findViewById(R.id.tv_game_detail_no_preview);
        rvPreview = (RecyclerView) view.findViewById(R.id.rv_game_info_preview);
        tvCategory = (TextView) view.findViewById(R.id.tv_game_info_category);
        tvFlag = (TextView) view.findViewById(R.id.tv_game_info_flag);
        tvUpdate = (TextView) view.findViewById(R.id.tv_game_info_update);
        tvVersion = (TextView) view.findViewById(R.id.tv_game_info_version);
        tvEnvironment = (TextView) view.findViewById(R.id.tv_game_info_environment);
        tvDeveloper = (TextView) view.findViewById(R.id.tv_game_info_developer);
        tvSrc = (TextView) view.findViewById(R.id.tv_game_info_src);
        tvDocno = (TextView) view.findViewById(R.id.tv_game_info_docno);

        // Both setup steps use rvPreview, so they must follow the view lookups.
        initPreviewList();
        createPreviewAdapter();

        return view;
    }

    private void initPreviewList() {
        // Screenshots scroll sideways, and nested scrolling is off so the strip stays out of the
        // outer container's nested scroll.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(llm);
        rvPreview.setNestedScrollingEnabled(false);
        rvPreview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, the last one included, gets 10dp of space on its right; on a screen
                // of density 2.0 that is 20 px.
                int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                        , 10, getResources().getDisplayMetrics());
                outRect.set(0, 0, offset, 0);
            }
        });

    }

    private void createPreviewAdapter() {
        mPreviewAdapter = new GameDetailPreviewAdapter(getActivity());
        rvPreview.setAdapter(mPreviewAdapter);
        mPreviewAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                // Collects the full-size URLs of all adapter items in order, so the viewer can
                // page through every screenshot, starting from the tapped one.
                int size = mPreviewAdapter.getDataSize();
                String[] srcUrls = new String[size];
                for (int i = 0; i < size; i++) {
                    srcUrls[i] = mPreviewAdapter.getData(i).getShotsrcurl();
                }
                startImageViewerActivity(view, position, srcUrls);
            }
        });
    }


    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // sendEmptyMessage leaves arg1 at 0, so the first load does not force an update.
        mHandler.sendEmptyMessage(REQUEST_DATA);
    }

    /**
     * 请求游戏简介
     */
    private void requestData(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", String.valueOf(gameId));
        Request<String> request;
        request = new StringRequest("http://api.example/game/gameother"
                , params, new Netroid.ResponseListener<GameInfoEntity>() {
            @Override
            public void onNetworking() {
                super.onNetworking();
                // The dialog appears only once the request goes to the network; the cast expects
                // the host activity to be a BaseActivity.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showDialog();
                }
            }

            @Override
            public void onSuccess(GameInfoEntity[] response) {
                // An empty response keeps the previous mData and text, but the screenshot request
                // is still posted.
                if (!ArrayUtils.isEmpty(response)) {
                    mData = response[0];
                    updateUI();
                }

                // Chains the screenshot request through the handler with the same force flag as 1
                // or 0; the dialog opened above stays up until that request finishes.
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_PREVIEW, forceUpdate ? 1 : 0, 0));
            }

            @Override
            public void onError(NetroidError error) {
                // After a failure no screenshot request follows, so the dialog is closed here; the
                // network settings prompt appears only when the device has no connection.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissDialog();
                }
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        // Info responses are cached for 2 hours, and the forceUpdate flag set by a refresh is
        // handed to the request as well.
        request.setCacheExpireTime(TimeUnit.HOURS, 2);
        request.setForceUpdate(forceUpdate);
        Netroid.add(request);
    }

    /**
     * 更新UI数据
     */
    private void updateUI() {
        // Fills the eight text fields from mData; before the first successful response it does
        // nothing.
        if (mData != null) {
            tvCategory.setText(mData.getGametypes());
            tvFlag.setText(mData.getSubjects());
            tvUpdate.setText(mData.getModifydate());
            tvVersion.setText(mData.getVersion());
            tvEnvironment.setText(mData.getEnvironment());
            tvDeveloper.setText(mData.getDeveloper());
            tvSrc.setText(mData.getSource());
            tvDocno.setText(mData.getDocno());
        }
    }

    private void requestPreview(final boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", String.valueOf(gameId));
        Request<String> request = new StringRequest("http://api.example/game/gameshouurl"
                , params, new Netroid.ResponseListener<PictureEntity>() {
            @Override
            public void onFinish() {
                // Closes the dialog opened by the info request, which stays up until this second
                // request ends.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissDialog();
                }
                // 显示控件
                if (mPreviewAdapter.getDataSize() > 0) {
                    noPreview.setVisibility(View.GONE);
                    rvPreview.setVisibility(View.VISIBLE);
                } else {
                    noPreview.setVisibility(View.VISIBLE);
                    rvPreview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(PictureEntity[] response) {
                // 清除之前的数据
                if (mPreviewAdapter.getDataSize() > 0) {
                    mPreviewAdapter.clearDatas();
                }
                // 更新数据
                if (!ArrayUtils.isEmpty(response)) {
                    mPreviewAdapter.addData(Arrays.asList(response));
                }
                mPreviewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(NetroidError error) {
                Activity activity = getActivity();
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        request.setForceUpdate(forceUpdate);
        // Screenshots are cached for 4 hours, twice as long as the info response.
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    static class RequestDataHandler extends BaseHandlerReference<GameDetailInfoFragment> {
        public RequestDataHandler(GameDetailInfoFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(GameDetailInfoFragment reference, Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case REQUEST_DATA:
                    // An arg1 of 1 means force update; 0, as set by sendEmptyMessage, means a
                    // normal load.
                    reference.requestData(msg.arg1 == 1);
                    break;
                case REQUEST_PREVIEW:
                    reference.requestPreview(msg.arg1 == 1);
                    break;
            }
        }
    }

    private void startImageViewerActivity(View v, int position, String... srcUrls) {
        // Null or empty URLs are dropped before parsing, and position is passed on unchanged as
        // the starting index.
        ArrayList<Uri> data = new ArrayList<>();
        for (String srcUrl : srcUrls) {
            if (!TextUtils.isEmpty(srcUrl)) {
                data.add(Uri.parse(srcUrl));
            }
        }
        // The viewer scales up from the centre of the tapped view, starting at zero size; a 200 by
        // 120 px thumbnail starts at (100, 60).
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("data", data);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    @Override
    public void onRefresh() {
        // Before the content view exists, the text views and the list are not bound, so a refresh
        // is ignored.
        if (getContentView() == null) {
            return;
        }
        // An arg1 of 1 forces an update of both the info and the screenshot requests in the chain.
        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_DATA, 1, 0));
    }

    @Override
    public void onLoadMore() {
    }
}
