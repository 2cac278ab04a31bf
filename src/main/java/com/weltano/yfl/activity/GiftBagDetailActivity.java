/*
 * Shows one gift bag, fetched by the "id" extra, and lets a logged-in user claim a code for it.
 * requestDatas loads the details into the views on start, and again without the cache on
 * pull-to-refresh or after a successful claim. Claiming and opening the code box first send a
 * logged-out user to LoginActivity; otherwise the action goes to BannedUtils.GetBanned as a
 * Runnable. A claimed code appears in a dialog that can copy it to the clipboard. Tapping the logo
 * opens the game's detail page when a positive game id was given.
 */
package com.weltano.yfl.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.GiftBagDetailEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.BannedUtils;
import com.weltano.yfl.utils.Network;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GiftBagDetailActivity extends BaseActivity {

    PtrFrameLayout mRefreshView;
    SimpleDraweeView ivLogo;
    TextView tvName;
    TextView tvPrice;
    Button btnRecev;
    TextView tvCount;
    TextView tvDetail;
    TextView tvRecevTime;
    TextView tvExchangeTime;
    TextView tvUseway;
    private int id;
    /**
     * Both default to 0 without extras. A gameId of 0 leaves the logo tap inert, while an id of 0
     * is still sent to the server.
     */
    private int gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().inflateMenu(R.menu.welfare_giftbag_menu);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id", 0);
            gameId = bundle.getInt("gameId", 0);
        }

        setContentView(R.layout.activity_gift_bag_detail);
        mRefreshView = (PtrFrameLayout) findViewById(R.id.pfl_giftbag_detail);
        ivLogo = (SimpleDraweeView) findViewById(R.id.iv_giftbag_detail_logo);
        tvName = (TextView) findViewById(R.id.tv_giftbag_detail_name);
        tvPrice = (TextView) findViewById(R.id.tv_giftbag_detail_price);
        btnRecev = (Button) findViewById(R.id.btn_giftbag_detail_recev);
        tvCount = (TextView) findViewById(R.id.tv_giftbag_detail_count);
        tvDetail = (TextView) findViewById(R.id.tv_giftbag_detail_detail);
        tvRecevTime = (TextView) findViewById(R.id.tv_giftbag_detail_recev_time);
        tvExchangeTime = (TextView) findViewById(R.id.tv_giftbag_detail_exchange_time);
        tvUseway = (TextView) findViewById(R.id.tv_giftbag_detail_use_way);
        setOnRefreshListener();
        setOnRecevCodeListener();
        setOnIconClickListener();
        // The first load may use a cached response; only refreshes force a network fetch.
        requestDatas(false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.welfare_num_box) {
            if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                LoginActivity.accessTo(this);
            } else {
                // GetBanned receives the same 0 and 12 arguments as the claim button, with opening
                // the box as the Runnable.
                BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(GiftCodeBoxActivity.class, null);
                    }
                });
            }
        }
        // The result comes from the base class even when the box item was handled here.
        return super.onMenuItemClick(item);
    }

    private void setOnRefreshListener() {
        // The same MaterialHeader is both the drawn header and a UI handler, so it receives the
        // pull and refresh events that animate it.
        MaterialHeader header = new MaterialHeader(this);
        mRefreshView.setHeaderView(header);
        mRefreshView.addPtrUIHandler(header);

        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh forces a network fetch instead of a cached response; onFinish
                // later collapses the header.
                requestDatas(true);
            }
        });
    }

    private void setOnRecevCodeListener() {
        btnRecev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo(GiftBagDetailActivity.this);
                } else {
                    BannedUtils.GetBanned(GiftBagDetailActivity.this, getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                        @Override
                        public void run() {
                            getGiftBagCode();
                        }
                    });
                }
            }
        });
    }

    private void setOnIconClickListener() {
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no positive game id the tap does nothing.
                if (gameId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameId", gameId);
                    startActivity(GameDetailActivity.class, bundle);
                }
            }
        });
    }

    public void requestDatas(boolean forceUpdate) {
        HashMap<String, String> params = new HashMap<>();
        // The user id is sent even when nobody is logged in, so a logged-out request carries
        // whatever getLoginUserId returns.
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.example/giftbag/giftbaginfo", params, new Netroid.ResponseListener<GiftBagDetailEntity>() {
            @Override
            public void onNetworking() {
                super.onNetworking();
                showDialog();
            }

            @Override
            public void onFinish() {
                // Runs for both the first load and refreshes, so it closes the progress dialog and
                // also ends the pull-to-refresh animation.
                dismissDialog();
                mRefreshView.refreshComplete();
            }

            @Override
            public void onSuccess(GiftBagDetailEntity[] response) {
                // Only the first entity is used; an empty result leaves every view as it was.
                if (!ArrayUtils.isEmpty(response)) {
                    GiftBagDetailEntity entity = response[0];
                    // An empty logo string maps to a null Uri instead of parsing an empty one.
                    Uri uri = TextUtils.isEmpty(entity.getGamelogo()) ? null : Uri.parse(entity.getGamelogo());
                    ivLogo.setImageURI(uri);
                    tvName.setText(entity.getTitle());
                    // A balance of 0 shows the free label. Otherwise the price string is formatted
                    // with the balance and parsed as HTML.
                    if (entity.getGiftbalance() == 0) {
                        tvPrice.setText(R.string.free);
                    } else {
                        tvPrice.setText(Html.fromHtml(getString(R.string.gift_bag_price, entity.getGiftbalance())));
                    }
                    // Status 0 enables claiming, and 1 shows the received label. Any other value
                    // disables the button with the unreceived label.
                    switch (entity.getStatus()) {
                        case 0:
                            btnRecev.setEnabled(true);
                            btnRecev.setText(R.string.receive);
                            break;
                        case 1:
                            btnRecev.setEnabled(false);
                            btnRecev.setText(R.string.received);
                            break;
                        default:
                            btnRecev.setEnabled(false);
                            btnRecev.setText(R.string.unreceived);
                            break;
                    }
                    int remaining = entity.getRemaincount();
                    int total = entity.getGiftbagcount();
                    // Integer percentage, truncated: 37 left of 120 gives 3700 / 120 = 30. A total
                    // of 0 gives 0 instead of dividing by zero.
                    int percent = (total == 0 ? 0 : remaining * 100 / total);
                    tvCount.setText(getString(R.string.remaining_count, remaining, total, percent));
                    tvDetail.setText(entity.getContent());
                    tvRecevTime.setText(entity.getGetdate());
                    tvExchangeTime.setText(entity.getExchangedate());
                    tvUseway.setText(entity.getUsemethod());
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Errors while the network is up are not reported; only a missing connection
                // prompts the network settings dialog.
                if (!Network.isAvailable(GiftBagDetailActivity.this)) {
                    NetworkSettingDialog.show(GiftBagDetailActivity.this);
                }
            }
        });
        request.setForceUpdate(forceUpdate);
        // Cached details expire after 1 hour on Wi-Fi and 2 hours otherwise.
        request.setCacheExpireTime(TimeUnit.HOURS, Network.isWifi(this) ? 1 : 2);
        Netroid.add(request);
    }

    public void getGiftBagCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        // The gift bag is identified by the same id used to load the details.
        params.put("giftbagid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.example/giftbag/getgiftbagcode", params, new Netroid.ResponseListener<String>() {
            @Override
            public void onSuccess(String[] response) {
                // The result code from isSuccess picks the message; any code not listed here shows
                // nothing.
                switch (isSuccess()) {
                    case -999:
                        showToast("操作失败，该账号已被封");
                        break;
                    case -997:
                        showToast("操作失败，该设备已被封");
                        break;
                    case -4:
                        showToast("已经领取过该礼包");
                        break;
                    case -3:
                        showToast("至少加入或创建一个圈子才能领取福米礼包");
                        break;
                    case -2:
                        showToast(R.string.gift_bag_has_been_get_out);
                        break;
                    case -1:
                        showToast("领取失败");
                        break;
                    case 0:
                        showToast(R.string.lack_of_balance);
                        break;
                    case 1:
                        // RESULT_OK tells the launching activity that a code was claimed. The
                        // forced reload then refreshes the button state and the remaining count.
                        setResult(RESULT_OK);
                        requestDatas(true);
                        if (getRecordCount() > 0) {
                            showToast(getString(R.string.fumi_cost_value, getRecordCount()));
                        }
                        // The code dialog opens only if the response carries at least one string,
                        // and its first element is taken as the code.
                        if (response != null && response.length > 0) {
                            String code = response[0];
                            createDialog(code);
                        }

                        break;
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);// 10秒
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    public void createDialog(final String code) {

        // Tapping outside closes the dialog without copying; the code reaches the clipboard only
        // through the copy button.
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setCanceledOnTouchOutside(true)
                .setTitle(R.string.receive_gift_code_success)
                .setMessage(Html.fromHtml(getString(R.string.gift_bag_code, code)))
                .setPositiveButton(R.string.copy, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        showToast(R.string.game_code_copied_to_clipboard_success);
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The code is stored as plain text with the label "text", then the dialog
                        // closes.
                        ClipData clipData = ClipData.newPlainText("text", code);
                        cm.setPrimaryClip(clipData);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.close, new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
