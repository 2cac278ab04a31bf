/*
 * Shows one page-loaded list of downloadable games for a game category, chosen by a category id
 * and a list type that newInstance stores as fragment arguments. initVariables copies them into
 * fields that getRequest sends as query parameters. The type also picks the row layout. Fetched
 * pages go through WrapDownloadDataTask before being appended to the adapter, and the adapter is
 * paused and resumed along with the fragment.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.DownloadAdapter;
import com.weltano.yfl.adapter.Style1DownloadAdapter;
import com.weltano.yfl.adapter.Style2DownloadAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.WrapDownloadDataTask;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameCategoryFragment extends ListFragment<DownloadEntity> {

    public static final int TYPE_HOT_GAME = 1;

    public static final int TYPE_NEW_GAME = 2;


    private DownloadAdapter mAdapter;

    /**
     * Category id sent as gametypeid. It stays 0 when no arguments were set.
     */
    private int id;

    private int type;


    public static GameCategoryFragment newInstance(int id, int type) {
        GameCategoryFragment fragment = new GameCategoryFragment();
        Bundle argument = new Bundle();
        argument.putInt("id", id);
        argument.putInt("type", type);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle extras = getArguments();
        // Without arguments both id and type keep their default of 0. Type 0 then falls through to
        // the style-1 adapter.
        if (extras != null) {
            id = extras.getInt("id");
            type = extras.getInt("type");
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
    protected boolean showEmptyView() {
        // The base empty view is turned off because updateListData shows or hides the empty view
        // itself once the wrapped data has arrived.
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gametypeid", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        Request<String> request = new StringRequest("http://new.api.example/gametype/gamelist", params, new DefaultResponseListener(DownloadEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Only TYPE_NEW_GAME gets the style-2 layout. TYPE_HOT_GAME and any other value, 0
        // included, get style 1.
        mAdapter = type == TYPE_NEW_GAME ? new Style2DownloadAdapter(getActivity()) : new Style1DownloadAdapter(getActivity());
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                DownloadEntity entity = mAdapter.getData(position);
                Bundle extras = new Bundle();
                extras.putInt("gameId", entity.getId());
                startActivity(GameDetailActivity.class, extras);
            }
        });
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is assigned in getAdapter, so that must have run before onResume and onPause
        // forward the lifecycle to it.
        mAdapter.resume();
    }

    @Override
    public void updateListData(List<DownloadEntity> data) {
        // Each page is passed through WrapDownloadDataTask first, and the adapter is updated only
        // in onPostExecute.
        new WrapDownloadDataTask<DownloadEntity>(getAppContext()) {
            @Override
            protected void onPostExecute(List<DownloadEntity> entities) {
                // addData appends, so pages pile up in order, and the empty view is judged on the
                // total row count instead of on this page.
                mAdapter.addData(entities);
                mAdapter.notifyDataSetChanged();
                // The empty view shows only when no rows exist at all after appending. An empty
                // later page leaves earlier rows visible and the empty view hidden.
                if (mAdapter.getDataSize() == 0) {
                    getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    getEmptyView().setVisibility(View.GONE);
                }
            }
        }.execute(data.toArray(new DownloadEntity[data.size()]));
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.pause();
    }
}
