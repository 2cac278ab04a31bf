/*
 * Shows search results for one keyword, filtered by whichever of four tabs is checked, and opens
 * the matching detail screen when a result is tapped. The keyword arrives in the "key" argument.
 * onUpdateView either searches at once or checks the game tab, whose selection callback then runs
 * the search. searchResult clears the list and posts the keyword and the tab's type code to the
 * search endpoint. Its response listener fills the shared adapter and toggles the empty view. The
 * type code sent by getType and the typeid read back in onItemClick use the same numbers, 1 to 4.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.GiftBagDetailActivity;
import com.weltano.yfl.activity.NewsDetailActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.SearchAdapter;
import com.weltano.yfl.database.dao.SearchKeyDao;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.SearchEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.view.TabGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SearchResultFragment extends BaseFragment implements BaseAdapter.OnItemClickListener,
        TabGroup.OnSelectedChangeListener {

    TextView tvResult;
    View mEmptyView;
    RecyclerView mList;
    TabGroup mTabGroup;
    private SearchAdapter mAdapter;
    /**
     * Last keyword searched; tab changes reuse it, so it has to be set before a tab selection
     * triggers a search.
     */
    private String searchKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        tvResult = (TextView) view.findViewById(R.id.tv_search_result);
        mEmptyView = view.findViewById(R.id.empty_view);
        mList = (RecyclerView) view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.addItemDecoration(new DefaultItemDecoration(getActivity()));
        mList.setAdapter(mAdapter = new SearchAdapter(getActivity()));
        mAdapter.setOnItemClickListener(this);
        mTabGroup = (TabGroup) view.findViewById(R.id.tg_search_result_tab);
        mTabGroup.setOnSelectedChangeListener(this);
        return view;
    }

    @Override
    public void onUpdateView(@Nullable Bundle savedInstanceState) {
        super.onUpdateView(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            searchKey = extras.getString("key");
        }
        // Exactly one search runs. If the game tab is already checked, no selection change fires,
        // so it searches directly; otherwise selecting it calls onSelectedChanged, which searches.
        if (mTabGroup.getCheckedRadioButtonId() == R.id.tv_search_result_game) {
            searchResult(searchKey, false);
        } else {
            mTabGroup.select(R.id.tv_search_result_game);
        }
    }

    /**
     * Stores key as the current keyword and shows it in red inside the header text. It empties the
     * list right away, so results for an earlier keyword or tab are not shown while the request
     * runs.
     */
    public void searchResult(String key, boolean forceUpdate) {
        searchKey = key;
        tvResult.setText(Html.fromHtml(String.format("【<font color='#FF0000'>%s</font>】的搜索结果", key)));
        if (mAdapter != null && mAdapter.getDataSize() > 0) {
            mAdapter.clearDatas();
            mAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("searchkey", key);
        // typeid comes from the checked tab; with the game tab checked it is "1".
        params.put("typeid", String.valueOf(getType()));
        Request<String> request = new StringRequest("http://api.example/news/searchlist", params,
                new Netroid.ResponseListener<SearchEntity>() {
                    @Override
                    public void onNetworking() {
                        // The cast assumes the host is a BaseActivity; the null check covers a
                        // fragment that is already detached when the callback runs.
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }
                        // Runs after success or error, so the empty view also appears when a
                        // request fails, since the list was cleared before the request.
                        if (mAdapter.getDataSize() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(SearchEntity[] response) {
                        // Only a successful search records its keyword, through SearchKeyDao.
                        new SearchKeyDao().insert(searchKey);
                        // Clearing again leaves the list holding only this response. A null or
                        // empty array leaves it empty, and notifyDataSetChanged still redraws.
                        if (mAdapter != null && mAdapter.getDataSize() > 0) {
                            mAdapter.clearDatas();
                        }
                        if (!ArrayUtils.isEmpty(response)) {
                            mAdapter.addData(Arrays.asList(response));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Only a missing connection opens the network settings dialog; other
                        // errors show nothing beyond the empty view set in onFinish.
                        Activity activity = getActivity();
                        if (activity != null && !Network.isAvailable(activity)) {
                            NetworkSettingDialog.show(activity);
                        }
                    }
                });
        Netroid.add(request);
    }

    /**
     * Maps the checked tab to the server's type code: game 1, gift bag 2, news 3, circle 4. When
     * none of these tabs is checked, it returns 0.
     */
    public int getType() {
        int type = 0;
        switch (mTabGroup.getCheckedRadioButtonId()) {
            case R.id.tv_search_result_game:
                type = 1;
                break;
            case R.id.tv_search_result_news:
                type = 3;
                break;
            case R.id.tv_search_result_giftbag:
                type = 2;
                break;
            case R.id.tv_search_result_circle:
                type = 4;
                break;
        }
        return type;
    }

    @Override
    public void onSelectedChanged(TabGroup group, @IdRes int checkedId) {
        // Re-runs the current keyword for the newly checked tab; checkedId is unused because
        // getType reads the group itself.
        searchResult(searchKey, false);
    }

    @Override
    public void onItemClick(BaseAdapter adapter, View view, int position) {
        // Routes by the item's own typeid, which uses getType's codes. Games pass the id under
        // "gameId" and the other three types under "id"; any other typeid does nothing.
        SearchEntity entity = mAdapter.getData(position);
        switch (entity.getTypeid()) {
            case 1:
                Bundle extras = new Bundle();
                extras.putInt("gameId", entity.getId());
                startActivity(GameDetailActivity.class, extras);
                break;
            case 2:
                extras = new Bundle();
                extras.putInt("id", entity.getId());
                startActivity(GiftBagDetailActivity.class, extras);
                break;
            case 3:
                extras = new Bundle();
                extras.putInt("id", entity.getId());
                startActivity(NewsDetailActivity.class, extras);
                break;
            case 4:
                extras = new Bundle();
                extras.putInt("id", entity.getId());
                startActivity(CircleDetailActivity.class, extras);
                break;
        }
    }
}
