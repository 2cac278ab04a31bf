/*
 * Shows a four-column grid of games to pick from and returns the picks to the calling activity.
 * Extras from the caller preselect game ids and cap how many may be checked. The list is loaded
 * once in onCreate as a single page of up to 1000 games. The commit menu item sends the checked
 * entries and the guild id back with RESULT_OK.
 */
package com.weltano.yfl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.weltano.yfl.R;
import com.weltano.yfl.adapter.SelectGameAdapter;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SelectGameActivity extends BaseActivity {
    private RecyclerView select_game_list;
    private SelectGameAdapter mAdapter;
    private ArrayList<Integer> mGameIds;
    private int type;
    private String guild;
    private int pageIndex=1;
    private final int pageSize=1000;
    /**
     * Stays 1 when the intent has no extras; if extras exist but lack maxsize, Bundle.getInt gives
     * 0.
     */
    private int maxSize=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().inflateMenu(R.menu.game_tucao);
        setContentView(R.layout.activity_select_game);
        select_game_list = (RecyclerView)findViewById(R.id.select_game_list);
        select_game_list.setLayoutManager(new GridLayoutManager(this, 4));
        Bundle datas = getIntent().getExtras();
        if(datas!=null){
            type=datas.getInt("type");
            guild = datas.getString("guildid");
            maxSize=datas.getInt("maxsize");
            mGameIds = datas.getIntegerArrayList("data");
        }
        mAdapter = new SelectGameAdapter(this);
        // mGameIds is null when no extras came in, and the adapter receives it as it is.
        mAdapter.setSelectedGameId(mGameIds);
        mAdapter.setMaxSize(maxSize);
        select_game_list.setAdapter(mAdapter);
        GameData();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handle;
        if(item.getItemId()==R.id.commit){
            Intent data = new Intent();
            // Checked entries are copied into an ArrayList and put in the result under "data",
            // next to the guild id that came in.
            data.putExtra("data",new ArrayList<DownloadEntity>(mAdapter.getCheckedData()));
            data.putExtra("guildid",guild);
            setResult(Activity.RESULT_OK, data);
            finish();
            handle = true;
        }else{
            handle=super.onMenuItemClick(item);
        }
        return handle;
    }

    private void GameData(){
        HashMap<String,String> params = new HashMap<String, String>();
        // Requests the new-game list type, page 1, using the 1000-item page size.
        params.put("type", String.valueOf(GameListActivity.TYPE_NEW_GAME));
        params.put("pageindex",String.valueOf(pageIndex));
        params.put("pagesize",String.valueOf(pageSize));
        StringRequest request = new StringRequest("http://new.portal.example/game/gamelist", params, new Netroid.ResponseListener<DownloadEntity>() {
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(DownloadEntity[] response) {
                // Existing rows are cleared first, so each response replaces the grid contents
                // rather than adding to them.
                if(mAdapter.getDataSize()!=0){
                    mAdapter.clearDatas();
                }
                mAdapter.addData(Arrays.asList(response));
                mAdapter.notifyDataSetChanged();
            }
        });
        Netroid.add(request);
    }
}
