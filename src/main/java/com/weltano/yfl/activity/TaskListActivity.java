/*
 * Shows two task lists for the logged-in user, both filled from the same reward task-list
 * endpoint: type 1 fills the top list and type 2 fills the bottom one. On creation and on every
 * pull-to-refresh, EverdayDatas and NewbieDatas each install a fresh TaskListAdapter and queue a
 * request whose listener fills that adapter. Each listener ends the pull header's refresh when its
 * request finishes. Finished/total counts passed in the launching intent only go into the two
 * header labels and are never recomputed from the loaded lists.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.TaskListAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.RewardTask;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Arrays;
import java.util.HashMap;

public class TaskListActivity extends BaseActivity {

    private RecyclerView rv_everday_task;
    private RecyclerView rv_newbie_task;
    private PtrFrameLayout refreshLayout;

    private TextView everday_task_num;
    private TextView newbie_task_num;

    /**
     * Counts read from the intent extras in initView, each 0 when its extra is missing; they feed
     * only the two header labels.
     */
    private int everfinish;
    private int evernum;
    private int finish;
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        initView();
    }

    private void initView(){

        everday_task_num = (TextView)findViewById(R.id.everday_task_num);
        newbie_task_num= (TextView)findViewById(R.id.newbie_task_num);

        rv_everday_task = (RecyclerView) findViewById(R.id.rv_everday_task);
        rv_newbie_task = (RecyclerView) findViewById(R.id.rv_newbie_task);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        final MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // A pull starts both loaders at once, and each calls refreshComplete in its own onFinish,
        // so the header is told to finish twice per pull.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                EverdayDatas();
                NewbieDatas();
            }
        });
        rv_everday_task.setLayoutManager(new LinearLayoutManager(this));
        rv_everday_task.addItemDecoration(new DefaultItemDecoration(this));
        rv_newbie_task.setLayoutManager(new LinearLayoutManager(this));
        rv_newbie_task.addItemDecoration(new DefaultItemDecoration(this));

        // Extras are optional: without them the labels keep their layout text, while the lists
        // still load below.
        Bundle data = getIntent().getExtras();
        if(data != null){
            everfinish = data.getInt("everfinish", 0);
            evernum = data.getInt("evernum", 0);
            finish = data.getInt("finish", 0);
            num = data.getInt("num", 0);
            everday_task_num.setText(getString(R.string.finish_task_count, everfinish,evernum));
            newbie_task_num.setText(getString(R.string.finish_task_count, finish,num));
        }
        // The first load runs outside a pull, so isRefreshing is false and neither request is
        // forced to update.
        EverdayDatas();
        NewbieDatas();
    }

    /**
     * Sets a new, empty adapter before the request goes out, so the old rows disappear until a
     * response arrives; a null or empty response leaves the top list empty.
     */
    private void EverdayDatas(){
        final TaskListAdapter adapter = new TaskListAdapter(this);
        rv_everday_task.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("userid",getAppContext().getLoginUserId());
        params.put("type", String.valueOf(1));
        StringRequest request = new StringRequest("http://service.example/reward/tasklist", params, new Netroid.ResponseListener<RewardTask>() {
            @Override
            public void onFinish() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(RewardTask[] datas) {
                // Only a non-empty array replaces the adapter contents, after which the whole list
                // is redrawn.
                if(datas != null && datas.length > 0){
                    if(adapter.getDataSize() !=0){
                        adapter.clearDatas();
                    }
                    adapter.addData(Arrays.asList(datas));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Failures are ignored unless the device has no network, in which case the network
                // settings dialog is shown.
                if (!Network.isAvailable(TaskListActivity.this)) {
                    NetworkSettingDialog.show(TaskListActivity.this);
                }
            }
        });
        // Requests sent during a pull are marked for forced update; those sent from initView are
        // not.
        if(refreshLayout.isRefreshing())
        {
            request.setForceUpdate(true);
        }else{
            request.setForceUpdate(false);
        }
        Netroid.add(request);
    }

    /**
     * Same flow as EverdayDatas, differing only in type 2 and the target RecyclerView, so a change
     * to one loader usually needs the same change here.
     */
    private void NewbieDatas(){
        final TaskListAdapter adapter = new TaskListAdapter(this);
        rv_newbie_task.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("userid",getAppContext().getLoginUserId());
        params.put("type", String.valueOf(2));
        StringRequest request = new StringRequest("http://service.example/reward/tasklist", params, new Netroid.ResponseListener<RewardTask>() {
            @Override
            public void onFinish() {
                refreshLayout.refreshComplete();
            }

            @Override
            public void onSuccess(RewardTask[] datas) {
                if(datas != null && datas.length > 0){
                    if(adapter.getDataSize() !=0){
                        adapter.clearDatas();
                    }
                    adapter.addData(Arrays.asList(datas));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(TaskListActivity.this)) {
                    NetworkSettingDialog.show(TaskListActivity.this);
                }
            }
        });
        if(refreshLayout.isRefreshing())
        {
            request.setForceUpdate(true);
        }else{
            request.setForceUpdate(false);
        }
        Netroid.add(request);
    }
}
