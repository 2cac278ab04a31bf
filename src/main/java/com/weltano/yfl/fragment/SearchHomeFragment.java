/*
 * Fills the search start page with two four-column grids: popular keywords fetched from the server
 * and past keywords read from SearchKeyDao. Both loads start in onViewCreated, and the two
 * adapters are created in onCreateView, so that order is required. Tapping a non-empty keyword in
 * either grid hands it to SearchActivity.searchResult, and the delete icon empties the history
 * grid and the stored history. SearchKeyEntity is the element type the popular-keyword response is
 * parsed into.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.SearchActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.SearchHistoryAdapter;
import com.weltano.yfl.database.dao.SearchKeyDao;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.Entity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 搜索首页：热门搜索与搜索历史
 */
public class SearchHomeFragment extends BaseFragment {

    ImageView ivDelete;
    RecyclerView llHotKey;
    RecyclerView llHistory;

    private SearchHistoryAdapter mHistoryAdapter;
    private SearchHistoryAdapter mHotAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_home, container, false);
        ivDelete = (ImageView) view.findViewById(R.id.iv_search_delete);
        llHotKey = (RecyclerView) view.findViewById(R.id.ll_search_hot_key);
        llHistory = (RecyclerView) view.findViewById(R.id.ll_search_history_key);

        // Both grids use the same adapter class, assigned inline so the fields are set before the
        // listeners below reference them.
        llHotKey.setAdapter(mHotAdapter = new SearchHistoryAdapter(getActivity()));
        llHistory.setAdapter(mHistoryAdapter = new SearchHistoryAdapter(getActivity()));
        llHotKey.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        llHistory.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is cleared only when it holds data, but the stored history is cleared
                // on every tap.
                if (mHistoryAdapter.getDataSize() > 0) {
                    mHistoryAdapter.clearDatas();
                    mHistoryAdapter.notifyDataSetChanged();
                }
                new SearchKeyDao().clear();
            }
        });
        // Puts an 8 dp gap to the left of every cell except the first column and above every cell
        // except the first row. Position 5 is column 1, row 1, so it gets both gaps; position 4 is
        // column 0, row 1, so it gets only the top gap.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) % 4 != 0) {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                            getResources().getDisplayMetrics());
                }
                if (parent.getChildLayoutPosition(view) / 4 != 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                            getResources().getDisplayMetrics());
                }
            }
        };
        // One decoration instance serves both grids; the 4 in it must match the span count set
        // above.
        llHotKey.addItemDecoration(itemDecoration);
        llHistory.addItemDecoration(itemDecoration);

        // Both grid listeners behave the same way: empty keys are ignored, as is a tap after the
        // fragment has left SearchActivity.
        mHotAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                String key = mHotAdapter.getData(position);
                if (!TextUtils.isEmpty(key)) {
                    SearchActivity activity = (SearchActivity) getActivity();
                    if (activity != null) {
                        activity.searchResult(key);
                    }
                }
            }
        });
        mHistoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                String key = mHistoryAdapter.getData(position);
                if (!TextUtils.isEmpty(key)) {
                    SearchActivity activity = (SearchActivity) getActivity();
                    if (activity != null) {
                        activity.searchResult(key);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData();
        loadHistoryData();
    }

    /**
     * Public, so the popular list can be reloaded; each call replaces the grid's contents.
     */
    public void requestData() {
        HashMap<String, String> params = new HashMap<>();
        // Always asks for the first page of 12 keywords.
        params.put("pageindex", String.valueOf(1));
        params.put("pagesize", String.valueOf(12));
        Request<String> request = new StringRequest("http://content.example/news/searchkeylist",
                params, new Netroid.ResponseListener<SearchKeyEntity>() {

            @Override
            public void onNetworking() {
                super.onNetworking();
            }

            @Override
            public void onUsedCache() {
                super.onUsedCache();
            }

            @Override
            public void onSuccess(SearchKeyEntity[] response) {
                // The old keywords are cleared first, so a successful reply replaces the list
                // rather than appending to it.
                if (mHotAdapter.getDataSize() > 0) {
                    mHotAdapter.clearDatas();
                }
                if (!ArrayUtils.isEmpty(response)) {
                    List<String> data = new ArrayList<>();
                    for (int i = 0, l = response.length; i < l; i++) {
                        data.add(response[i].getSearchname());
                    }
                    mHotAdapter.addData(data);
                }
                // Runs even when the reply is empty, leaving the popular grid blank.
                mHotAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(NetroidError error) {
                // On error the current keywords stay; the network settings dialog appears only
                // when the device reports no connection.
                Activity activity = getActivity();
                if (activity != null && !Network.isAvailable(activity)) {
                    NetworkSettingDialog.show(activity);
                }
            }
        });
        // The popular keyword list is cached for 4 hours.
        request.setCacheExpireTime(TimeUnit.HOURS, 4);
        Netroid.add(request);
    }

    private void loadHistoryData() {
        // Rebuilds the history grid from whatever SearchKeyDao currently returns.
        if (mHistoryAdapter.getDataSize() > 0) {
            mHistoryAdapter.clearDatas();
        }
        List<String> datas = new SearchKeyDao().query();
        mHistoryAdapter.addData(datas);
        mHistoryAdapter.notifyDataSetChanged();
    }

    public static class SearchKeyEntity extends Entity {
        private String searchname;

        public String getSearchname() {
            return searchname;
        }

        public void setSearchname(String searchname) {
            this.searchname = searchname;
        }
    }
}
