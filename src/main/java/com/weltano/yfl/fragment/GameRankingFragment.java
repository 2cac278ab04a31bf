/*
 * Shows one ranking board as a lazily loaded, paged list of downloadable games. The board type
 * from the arguments picks the adapter style and is sent with each page request of 11 entries.
 * Each page passes through WrapDownloadDataTask before it reaches the adapter, with a dialog shown
 * meanwhile. Paging goes on until the adapter holds 99 or more rows, and the adapter is resumed
 * and paused as the fragment is lazily loaded and unloaded.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.DownloadAdapter;
import com.weltano.yfl.adapter.Style1BillboardAdapter;
import com.weltano.yfl.adapter.Style2BillboardAdapter;
import com.weltano.yfl.adapter.Style3BillboardAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 娱乐榜
 */
public class GameRankingFragment extends ListFragment<DownloadEntity> {

    /**
     * Set from the app context's logged-in user in initVariables and sent as the userid parameter.
     */
    private String userId;
    /**
     * Board type: 1 and 4 have their own adapter styles, and any other value uses
     * Style1BillboardAdapter.
     */
    private int type;
    private DownloadAdapter mAdapter;

    public static GameRankingFragment newInstance(int type) {
        GameRankingFragment fragment = new GameRankingFragment();
        Bundle argument = new Bundle();
        argument.putInt("type", type);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        userId = getAppContext().getLoginUserId();
        Bundle argument = getArguments();
        if (argument != null) {
            type = argument.getInt("type");
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean showEmptyView() {
        return false;
    }

    @Override
    protected boolean isPagingLoad() {
        // 数据需要加载一次到数据库, 所以需要默认为分页这样才能第一次显示
        // 数据的数量小于99才显示加载更多
        if (mAdapter.getDataSize() < 99) {
            return true;
        }
        return false;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Adapter resume and pause follow the fragment's lazy load and unload, so mAdapter must
        // exist by then.
        mAdapter.resume();
    }

    @Override
    protected void onLazyUnLoad() {
        super.onLazyUnLoad();
        mAdapter.pause();
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("userid", userId);
        params.put("pageindex", String.valueOf(getPageIndex()));
        // Page size is fixed at 11 here instead of coming from getPageSize.
        params.put("pagesize", String.valueOf(11));
        Request<String> request = new StringRequest("http://api.example/board/rankitemlist"
                , params, new DefaultResponseListener(DownloadEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Must run before isPagingLoad, onLazyLoad and onLazyUnLoad, because each of them uses
        // mAdapter.
        switch (type) {
            case 1:
                mAdapter = new Style2BillboardAdapter(getActivity());
                break;
            case 4:
                mAdapter = new Style3BillboardAdapter(getActivity());
                break;
            default:
                mAdapter = new Style1BillboardAdapter(getActivity());
                break;
        }
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                DownloadEntity data = mAdapter.getData(position);
                Bundle extras = new Bundle();
                // The detail screen gets the entity's id under the key "gameId".
                extras.putInt("gameId", data.getId());
                startActivity(GameDetailActivity.class, extras);
            }
        });
        return mAdapter;
    }

    @Override
    public void updateListData(List<DownloadEntity> data) {
        // The page is handed to WrapDownloadDataTask, and the adapter is changed only in
        // onPostExecute; the dialog opened before the task runs is closed when it finishes.
        new WrapDownloadDataTask<DownloadEntity>(getAppContext()) {
            @Override
            protected void onPreExecute() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showDialog();
                }
            }

            @Override
            protected void onPostExecute(List<DownloadEntity> entities) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissDialog();
                }
                // On the first batch, the first entity is added twice: once as a leading row that
                // the adapter's layout uses, then again in the full list. An empty first batch
                // adds nothing.
                if (mAdapter.getDataSize() == 0 && !entities.isEmpty()) { // 第一次插入数据, 先插入讲解
                    mAdapter.addData(entities.get(0));
                }
                mAdapter.addData(entities);
                mAdapter.notifyDataSetChanged();
                // The empty view follows the adapter's total row count, so once rows exist a later
                // empty page keeps it hidden.
                if (mAdapter.getDataSize() == 0) {
                    getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    getEmptyView().setVisibility(View.GONE);
                }
            }
        }.execute(data.toArray(new DownloadEntity[data.size()]));
    }

}
