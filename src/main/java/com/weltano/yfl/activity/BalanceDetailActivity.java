/*
 * Shows the user's account screen: summary figures for the balance, the total and today's income
 * and outgo, and a list of trade records. onCreate sets up the list, then sends two independent
 * requests, one for the figures and one for the records, and neither waits for the other. Both
 * send the login user id with page 1 and size 20. Failures show nothing unless the device is
 * offline, in which case the network settings dialog appears.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BalanceDetailAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.PaymentsDetails;
import com.weltano.yfl.entity.PaymentsItems;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.DefaultItemDecoration;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import java.util.Arrays;
import java.util.HashMap;

public class BalanceDetailActivity extends BaseActivity {

    private RecyclerView rl_payments_list;
    private TextView tv_payments_num,tv_payments_getnum,tv_payments_lostnum,tv_payments_today,tv_payments_todaylost;
    private BalanceDetailAdapter mAdapter;
    /**
     * Sent as strings with both requests and never changed in this class, so only the first 20
     * records load.
     */
    private String pageindex = "1";
    private String pagesize = "20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar menu holds an about entry, which onMenuItemClick opens as a local HTML asset
        // page.
        getToolBar().inflateMenu(R.menu.about_fumi);
        setContentView(R.layout.activity_balance_detail);

        rl_payments_list = (RecyclerView) findViewById(R.id.rv_payments_list);

        tv_payments_num = (TextView) findViewById(R.id.tv_payments_num);//余额
        tv_payments_getnum = (TextView) findViewById(R.id.tv_payments_getnum);//累计收入
        tv_payments_lostnum = (TextView) findViewById(R.id.tv_payments_lostnum);//累计支出
        tv_payments_today = (TextView) findViewById(R.id.tv_payments_today);//今日收入
        tv_payments_todaylost = (TextView) findViewById(R.id.tv_payments_todaylost);//今日支出
        // The list is vertical with the default divider decoration; the adapter stays empty until
        // updateDatas fills it.
        rl_payments_list.setLayoutManager(new LinearLayoutManager(this));

        rl_payments_list.addItemDecoration(new DefaultItemDecoration(this));
        mAdapter = new BalanceDetailAdapter(this);
        rl_payments_list.setAdapter(mAdapter);

        // Both requests are queued at once, and the figures and the list fill in as each response
        // arrives.
        PaymentsDatas();
        updateDatas();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about_fumi) {
            WebBaseActivity.accessTo(this, "关于福米", "file:///android_asset/fumi_intro.html");
            return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Fetches the summary and uses only the first element of the response; each figure is shown as
     * its String.valueOf text, e.g. an intotal of 300 shows as "300".
     */
    private void PaymentsDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("pageindex", pageindex);
        params.put("pagesize", pagesize);
        StringRequest request = new StringRequest("http://api.service.example/account/gettradeitems", params, new Netroid.ResponseListener<PaymentsItems>() {
            @Override
            public void onSuccess(PaymentsItems[] response) {
                // An empty response leaves the figures unchanged.
                if (!ArrayUtils.isEmpty(response)) {
                    PaymentsItems entity = response[0];
                    tv_payments_num.setText(String.valueOf(entity.getTotal()));
                    tv_payments_getnum.setText(String.valueOf(entity.getIntotal()));
                    tv_payments_lostnum.setText(String.valueOf(entity.getOuttotal()));
                    tv_payments_today.setText(String.valueOf(entity.getIntoday()));
                    tv_payments_todaylost.setText(String.valueOf(entity.getOuttoday()));
                }
            }

            @Override
            public void onError(NetroidError error) {
                // An error while the network is up shows nothing.
                if (!Network.isAvailable(BalanceDetailActivity.this)) {
                    NetworkSettingDialog.show(BalanceDetailActivity.this);
                }
            }
        });
        Netroid.add(request);
    }

    /**
     * Fetches the trade list and replaces the adapter's rows with it.
     */
    private void updateDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("pageindex", pageindex);
        params.put("pagesize", pagesize);
        StringRequest request = new StringRequest("http://api.service.example/account/gettradelist", params, new Netroid.ResponseListener<PaymentsDetails>() {
            @Override
            public void onSuccess(PaymentsDetails[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    // Existing rows are cleared before adding, so a reload shows the new page
                    // instead of adding to the old one; an empty response skips all of this and
                    // keeps the old rows.
                    if (mAdapter.getDataSize() > 0) {
                        mAdapter.clearDatas();
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter.addData(Arrays.asList(response));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(BalanceDetailActivity.this)) {
                    NetworkSettingDialog.show(BalanceDetailActivity.this);
                }
            }
        });
        Netroid.add(request);
    }
}
