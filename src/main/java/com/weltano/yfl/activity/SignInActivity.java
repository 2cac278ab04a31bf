/*
 * A daily sign-in screen. Loading runs as a chain of handler messages. Message 0 starts checkData,
 * which reads today's status and streak days. That request's onFinish sends message 1, which
 * starts requestData to fill a six-column reward grid. The sign-in button first goes through
 * BannedUtils.GetBanned, which receives postData as a Runnable. A successful sign-in calls
 * checkData again, so the same chain refreshes both the status and the grid. The button state and
 * mAdapter are shared by all three requests.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.SignInAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.SignInEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;

import java.util.Arrays;
import java.util.HashMap;

public class SignInActivity extends BaseActivity {

    private RecyclerView gv_signin_gridview;
    private Button btn_signin;
    private TextView tv_signin_data;
    private SignInAdapter mAdapter;
    /**
     * Created when the field is initialised and passed this activity. Its handleMessage reaches
     * the activity's methods through that reference.
     */
    private LoadDataHandler mHandler = new LoadDataHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        init();
        // Message 0 starts the load chain of checkData and then requestData.
        mHandler.sendEmptyMessage(0);
    }

    private void init() {
        gv_signin_gridview = (RecyclerView) findViewById(R.id.gv_signin_gridview);
        btn_signin = (Button) findViewById(R.id.btn_signin);
        tv_signin_data = (TextView) findViewById(R.id.tv_signin_data);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments 0 and 12 are passed as they stand. postData runs only if GetBanned
                // calls the Runnable.
                BannedUtils.GetBanned(SignInActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                    @Override
                    public void run() {
                        postData();
                    }
                });
            }
        });
        mAdapter = new SignInAdapter(this);
        // Six columns, so the reward list is laid out six cells per row.
        gv_signin_gridview.setLayoutManager(new GridLayoutManager(this, 6));
        gv_signin_gridview.setAdapter(mAdapter);
    }

    private void checkData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request = new StringRequest("http://api.service.example/account/issign",
                params, new Netroid.ResponseListener<SignInEntity>() {

            @Override
            public void onSuccess(SignInEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    SignInEntity signInEntity = response[0];
                    // The same days value feeds both the adapter and the formatted summary text
                    // below.
                    mAdapter.setDays(signInEntity.getDays());
                    // Any positive issign value disables the button. A value of zero or below
                    // re-enables it.
                    if (signInEntity.getIssign() > 0) {
                        btn_signin.setText("已签到");
                        btn_signin.setEnabled(false);
                    } else {
                        btn_signin.setText("签到");
                        btn_signin.setEnabled(true);
                    }
                    // The string resource is formatted with the day count, and Html.fromHtml turns
                    // its markup into styled text.
                    tv_signin_data.setText(Html.fromHtml(getResources().getString(R.string.sigin_in_data, signInEntity.getDays())));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Sent from onFinish rather than onSuccess, so the list request is tied to the end
                // of the status request.
                mHandler.sendEmptyMessage(1);
            }
        });
        Netroid.add(request);
    }

    private void requestData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request = new StringRequest("http://api.service.example/reward/signlist",
                params, new Netroid.ResponseListener<SignInEntity>() {

            @Override
            public void onSuccess(SignInEntity[] response) {
                // Old items are cleared before adding, so a reload after sign-in replaces the grid
                // instead of appending to it. notifyDataSetChanged also runs on an empty response,
                // which shows the now-empty grid.
                if (mAdapter.getDataSize() > 0)
                    mAdapter.clearDatas();
                if (!ArrayUtils.isEmpty(response)) {
                    mAdapter.addData(Arrays.asList(response));
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(NetroidError error) {
                // 无网络时提示设置网络
                if (!Network.isAvailable(SignInActivity.this)) {
                    NetworkSettingDialog.show(SignInActivity.this);
                }
            }

        });
        Netroid.add(request);
    }

    /**
     * 向服务器提交签到
     */
    private void postData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        StringRequest request = new StringRequest("http://api.service.example/reward/sign",
                params, new Netroid.ResponseListener<SignInEntity>() {

            // The progress dialog stays up from onPreExecute until onFinish.
            @Override
            public void onPreExecute() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(SignInEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    SignInEntity signInEntity = response[0];
                    // Only an issuccess value of exactly 1 counts as signed in. Any other value
                    // re-enables the button.
                    if (signInEntity.getIssuccess() == 1) {
                        btn_signin.setText("已签到");
                        btn_signin.setEnabled(false);
                        // A nonzero streak bonus adds a second amount to the toast. Otherwise only
                        // the base reward is shown.
                        if (signInEntity.getSigninrewardmoney() != 0) { // 额外奖励
                            showToast("签到成功!福米+" + signInEntity.getRewardmoney() + "，"
                                    + "连续签到福米+" + signInEntity.getSigninrewardmoney());
                        } else {
                            showToast("签到成功!福米+" + signInEntity.getRewardmoney());
                        }
                        // Refreshes the status, and through the handler chain the grid as well.
                        checkData();
                    } else {
                        // 签到失败
                        btn_signin.setText("签到");
                        btn_signin.setEnabled(true);
                        showToast("签到失败");
                    }
                }

            }
        });
        // The arguments are a 10000 ms timeout, a retry count of -1 and a backoff multiplier of
        // 1.0. With this library's DefaultRetryPolicy, a timed-out sign-in post is not sent again.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    class LoadDataHandler extends BaseHandlerReference<SignInActivity> {

        public LoadDataHandler(SignInActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(SignInActivity reference, Message msg) {
            // 0 starts checkData and 1 starts requestData, both called on the referenced activity.
            // Any other message is ignored.
            switch (msg.what) {
                case 0:
                    reference.checkData();
                    break;
                case 1:
                    reference.requestData();
                    break;
                default:
                    break;
            }
        }
    }

}
