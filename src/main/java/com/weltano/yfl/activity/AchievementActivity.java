/*
 * Lists reward steps page by page from the server, with a header showing finished and total counts
 * passed in the starting intent. Each item's receive button first goes through
 * BannedUtils.GetBanned. Its runnable then posts a claim for that item's type and count. A
 * successful claim refreshes the list, raises the finished count, and updates the header and a
 * toast.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.AchievementAdapter;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.entity.AchievementEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AchievementActivity extends ListActivity<AchievementEntity> {

    TextView mHeaderView;
    private int finish;
    private int num;

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            finish = extras.getInt("finish", 0);
            num = extras.getInt("num", 0);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The header is a 45dp-tall centred text added to the root view before the base class
        // builds its own views.
        ViewGroup rootView = getRootView();
        mHeaderView = new TextView(this);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(getString(R.string.finish_task_count, finish, num));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(this, 45));
        rootView.addView(mHeaderView, lp);
        super.initView(savedInstanceState);
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page index and size come from the base list class, so each page turn sends a new
        // request. Type 1 selects this list.
        params.put("userid", getAppContext().getLoginUserId());
        params.put("type", String.valueOf(1));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        Request<String> request = new StringRequest("http://new.rewards-server.example/reward/steplist", params, new DefaultResponseListener<AchievementEntity>(AchievementEntity.class));
        // Responses are cached for an hour, so a page may be up to an hour old.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        final AchievementAdapter adapter = new AchievementAdapter(this);
        adapter.setOnRecevButtonListener(new AchievementAdapter.OnRecevButtonListener() {
            @Override
            public void onClick(AchievementAdapter adapter, final View v, final int position) {
                // The runnable reads the entity at the given position when it runs, not when the
                // button is clicked, so it uses whatever the adapter holds at that moment.
                BannedUtils.GetBanned(AchievementActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                    @Override
                    public void run() {
                        AchievementEntity entity = adapter.getData(position);
                        recevReward(v, position, entity.getType(), entity.getCounts());
                    }
                });
            }
        });
        return adapter;
    }

    /**
     * Claims the reward for one item. The button stays disabled from the start of the request
     * until it finishes, so repeated taps don't send duplicate claims.
     */
    private void recevReward(final View v, final int position, int type, int counts) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("type", String.valueOf(type));
        params.put("counts", String.valueOf(counts));
        StringRequest request = new StringRequest("http://new.rewards-server.example/reward/stepreward", params, new Netroid.ResponseListener<Void>() {

            @Override
            public void onPreExecute() {
                showDialog();
                v.setEnabled(false);
            }

            @Override
            public void onFinish() {
                dismissDialog();
                v.setEnabled(true);
            }

            @Override
            public void onSuccess(Void[] response) {
                // A result of 1 counts as success. Any other value shows the failure toast and
                // leaves the count and list unchanged.
                if (isSuccess() == 1) {
                    onRefresh();
                    // The counter is raised locally instead of being read back from the server, so
                    // the header can drift if the server rejects or repeats a claim.
                    finish++;
                    mHeaderView.setText(getString(R.string.finish_task_count, finish, num));
                    // The toast amount comes from getRecordCount on the finished request.
                    showToast("领取成功" + "+" + getRecordCount() + "福米");
                } else {
                    showToast("领取失败");
                }
            }

        });
        // Sets a 10,000 ms timeout with a backoff multiplier of 1.0 for this claim, passing -1 as
        // the retry count.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

}
