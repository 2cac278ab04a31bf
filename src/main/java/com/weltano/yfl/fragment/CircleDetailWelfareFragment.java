/*
 * Lists gift bags of gift type 2 page by page and lets the user claim one. ListFragment loads
 * pages through getRequest and shows rows through the adapter built in getAdapter. That adapter's
 * listeners open the game page, open the bag's detail page, or, after a login check and a
 * BannedUtils.GetBanned callback, call recevGiftBagCode. A successful claim edits the tapped entry
 * in place, refreshes the adapter and shows the returned code in createDialog for copying. The
 * login user id is cached once for the list request, while the click paths read it fresh each
 * time.
 */
package com.weltano.yfl.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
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

public class CircleDetailWelfareFragment extends ListFragment<GiftBagEntity> {

    /**
     * Set once in initVariables and used only by getRequest; the click listeners ask getAppContext
     * for the current id instead, so a later login reaches them but not this value.
     */
    private String userId;
    /**
     * Kept as a field so the claim callback edits the same rows that the listeners index into by
     * position.
     */
    private GiftBagAdapter mAdapter;

    @Override
    protected void initVariables() {
        super.initVariables();
        userId = getAppContext().getLoginUserId();
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    /**
     * Builds one page of the list: gifttype is fixed at 2, and the page index and size come from
     * ListFragment. Responses may be served from cache for up to one hour.
     */
    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", String.valueOf(userId));
        params.put("gifttype", String.valueOf(2));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));
        Request request = new StringRequest("http://api.example/giftbag/giftbaglist", params, new DefaultResponseListener(GiftBagEntity.class));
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
                Bundle args = new Bundle();
                args.putInt("gameId", entity.getGameid());
                startActivity(GameDetailActivity.class, args);
            }
        });

        // The claim button needs a logged-in user; with none, the login screen opens and no claim
        // is sent.
        mAdapter.setOnRecevButtonClickListener(new GiftBagAdapter.OnRecevButtonClickListener() {
            @Override
            public void onItemClick(final GiftBagAdapter adapter, View view, final int position) {
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                  // The claim runs only inside the callback passed to BannedUtils.GetBanned, and
                  // the entry is looked up by position when the callback runs, not when the button
                  // was tapped.
                  BannedUtils.GetBanned((BaseActivity) getActivity(), getAppContext().getLoginUserId(), 0, 12, new Runnable() {
                      @Override
                      public void run() {
                          GiftBagEntity entity = adapter.getData(position);
                          recevGiftBagCode(entity.getId(), position);
                      }
                  });

                }
            }
        });


        // Row taps also require login, then open the bag detail with both its id and game id under
        // request code 1.
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    LoginActivity.accessTo((BaseActivity) getActivity());
                } else {
                    GiftBagEntity data = mAdapter.getData(position);
                    Bundle args = new Bundle();
                    args.putInt("id", data.getId());
                    args.putInt("gameId", data.getGameid());
                    startActivityForResult(GiftBagDetailActivity.class, 1, args);
                }
            }
        });

        return mAdapter;

    }

    /**
     * Claims one bag for the current user and reports the server's status. position must still
     * point at the same entry in mAdapter when the response arrives, because the success branch
     * edits that entry directly instead of reloading the list.
     */
    private void recevGiftBagCode(int id, final int position) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("giftbagid", String.valueOf(id));
        StringRequest request = new StringRequest("http://api.example/giftbag/getgiftbagcode", params, new Netroid.ResponseListener<String>() {
            @Override
            public void onSuccess(String[] response) {
                // isSuccess() yields the server's integer status; each known value gets its own
                // toast, and any other value falls to the generic failure toast.
                switch (isSuccess()) {
                    case 0:
                        // 余额不足
                        showToast(R.string.lack_of_balance);
                        break;
                    case 1:
                        // 领取成功
                        // 并更新列表中的项
                        GiftBagEntity entity = mAdapter.getData(position);
                        int remaincount = entity.getRemaincount();
                        entity.setStatus(1);
                        // Marks the bag as claimed and lowers the remaining count by one, floored
                        // at zero: 5 becomes 4, while 0 stays 0 instead of going to -1.
                        entity.setRemaincount(Math.max(0, remaincount - 1));
                        mAdapter.notifyDataSetChanged();
                        // getRecordCount() is shown as the cost of this claim only when it is
                        // positive.
                        if (getRecordCount() > 0) {
                            showToast(getString(R.string.fumi_cost_value, getRecordCount()));
                        }

                        // The code is the first element; a null or empty array skips the dialog,
                        // but the row has already been marked as claimed.
                        if (response != null && response.length > 0){
                            String code = response[0];
                            createDialog(code);
                        }
                        // Passes the gift-bag info endpoint to Netroid.forceUpdate, since this
                        // claim has changed the bag's state on the server.
                        Netroid.forceUpdate("http://api.example/giftbag/giftbaginfo");

                        break;
                    case -1:
                        showToast("领取失败");
                        break;
                    case -2:
                        // 礼包被领光
                        showToast(R.string.gift_bag_has_been_get_out);
                        break;
                    case -3:
                        showToast("加入圈子才能领取福米礼包");
                        break;
                    case -4:
                        showToast("已经领取过该礼包");
                        break;
                    case -997:
                        showToast("操作失败，该设备已被封");
                        break;
                    case -999:
                        showToast("操作失败，该账号已被封");
                        break;
                    default:
                        showToast("领取失败");
                        break;
                }
            }
        });

        // Replaces the default policy with a 10000 ms timeout, a retry cap of -1 and a backoff
        // multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0F);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);

    }

    /**
     * Shows the claimed code in a dialog whose message is HTML built from the gift_bag_code
     * string; touching outside the dialog closes it.
     */
    public void createDialog(final String code){
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());

        // Both buttons close the dialog themselves; copy also writes the code to the system
        // clipboard and confirms with a toast.
        mMaterialDialog
                .setCanceledOnTouchOutside(true)
                .setTitle(R.string.receive_gift_code_success)
                .setMessage(Html.fromHtml(getString(R.string.gift_bag_code, code)))
                .setPositiveButton(R.string.copy, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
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
        mMaterialDialog.show();
    }

}
