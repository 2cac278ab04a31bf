/*
 * Lists the gift bags of a single game and handles the three tap targets on each row. Tapping the
 * logo opens the game. Tapping the row opens the gift detail screen, and a successful return
 * reloads the list. The receive button goes through a login check and a BannedUtils check before
 * it requests a gift code. When that request succeeds, the row is updated locally, a dialog shows
 * the code, and the code can be copied to the clipboard.
 */
package com.weltano.yfl.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.GameDetailActivity;
import com.weltano.yfl.activity.GiftBagDetailActivity;
import com.weltano.yfl.activity.LoginActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.GiftBagAdapter;
import com.weltano.yfl.entity.GiftBagEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GameDetailBagFragment extends ListFragment<GiftBagEntity> {

    private GiftBagAdapter mAdapter;

    private int gameId;

    /**
     * Captured once in initVariables and used only by getRequest. The click handlers read the
     * login id fresh on each tap.
     */
    private String userId;

    public static GameDetailBagFragment newInstance(int gameId) {
        GameDetailBagFragment fragment = new GameDetailBagFragment();
        Bundle argument = new Bundle();
        argument.putInt("gameId", gameId);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.gameId = bundle.getInt("gameId", 0);
        }
        // Read after the argument block, so a missing bundle still leaves gameId at 0 but sets
        // userId.
        userId = getAppContext().getLoginUserId();
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", userId);
        params.put("gameid", String.valueOf(gameId));
        // The gift type is fixed at 1 for every page of this list.
        params.put("gifttype", String.valueOf(1));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        Request<String> request = new StringRequest("http://new.api.example/giftbag/giftbaglist", params, new DefaultResponseListener(GiftBagEntity.class));
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        mAdapter = new GiftBagAdapter(getActivity());
        mAdapter.setOnLogoItemClickListener(new GiftBagAdapter.OnLogoItemClickListener() {
            @Override
            public void onItemClick(GiftBagAdapter adapter, View view, int position) {
                GiftBagEntity entity = adapter.getData(position);
                Bundle extras = new Bundle();
                extras.putInt("gameId", entity.getGameid());
                startActivity(GameDetailActivity.class, extras);
            }
        });
        mAdapter.setOnRecevButtonClickListener(new GiftBagAdapter.OnRecevButtonClickListener() {
            @Override
            public void onItemClick(final GiftBagAdapter adapter, View view, final int position) {
                // Receiving a code requires a login. Logged-out users are sent to the login screen
                // and no request is sent.
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    BannedUtils.GetBanned((BaseActivity) getActivity(),
                            getAppContext().getLoginUserId(), 0, 12,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The row is looked up by position only when the Runnable
                                    // runs. The id and the position used later in the response
                                    // both refer to that row.
                                    GiftBagEntity entity = adapter.getData(position);
                                    recevGiftBagCode(entity.getId(), position);
                                }
                            });

                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    GiftBagEntity data = mAdapter.getData(position);
                    Bundle extras = new Bundle();
                    extras.putInt("id", data.getId());
                    extras.putInt("gameId", data.getGameid());
                    // Request code 1 is matched in onActivityResult, which reloads the list when
                    // the detail screen returns RESULT_OK.
                    startActivityForResult(GiftBagDetailActivity.class, 1, extras);
                }
            }
        });
        return mAdapter;
    }

    private void recevGiftBagCode(int id, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("giftbagid", String.valueOf(id));
        StringRequest request = new StringRequest("http://new.api.example/giftbag/getgiftbagcode", params, new Netroid.ResponseListener<String>() {

            @Override
            public void onSuccess(String[] response) {
                // Only -2, 0 and 1 are handled. -2 and 0 show their own toasts, and any other
                // value shows nothing.
                switch (isSuccess()) {
                    case -2:
                        showToast(R.string.gift_bag_has_been_get_out);
                        break;
                    case 0:
                        showToast(R.string.lack_of_balance);
                        break;
                    case 1:
                        GiftBagEntity data = mAdapter.getData(position);
                        int remainCount = data.getRemaincount();
                        data.setStatus(1);
                        // Clamped at zero, so a remaining count of 3 becomes 2 while a count
                        // already at 0 stays 0 rather than going negative.
                        data.setRemaincount(Math.max(0, remainCount - 1));
                        mAdapter.notifyDataSetChanged();
                        // The cost toast is formatted with the record count and appears only when
                        // that count is positive.
                        if (getRecordCount() > 0) {
                            showToast(getString(R.string.fumi_cost_value, getRecordCount()));
                        }
                        // The dialog appears only when the response holds at least one string, and
                        // the first one is used as the code.
                        if (response != null && response.length > 0) {
                            final String code = response[0];
                            createDialog(code);
                        }
                        // Calls forceUpdate on the gift-bag info URL after a successful claim.
                        Netroid.forceUpdate("http://new.api.example/giftbag/giftbaginfo");
                        break;
                }
            }

        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    public void createDialog(final String code) {
        MaterialDialog dialog = new MaterialDialog(getActivity());
        // Tapping outside dismisses the dialog. The message is parsed as HTML, so markup in the
        // gift_bag_code string is rendered.
        dialog.setCanceledOnTouchOutside(true)
                .setTitle(R.string.receive_gift_code_success)
                .setMessage(Html.fromHtml(getString(R.string.gift_bag_code, code)))
                .setPositiveButton(R.string.copy, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The code is copied as plain text with the label "text".
                        ClipData clipData = ClipData.newPlainText("text", code);
                        cm.setPrimaryClip(clipData);
                        showToast(R.string.game_code_copied_to_clipboard_success);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.close, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is acted on only when the result code is RESULT_OK and the request code is 1,
        // the one used when opening the gift detail screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                onRefresh();
            }
        }
    }
}
