/*
 * Lists the members of one circle page by page and lets the signed-in user promote, demote, mute,
 * unmute, follow or unfollow them. The circle id comes from the launching intent's "circleid"
 * extra and is sent with every management request. The ListActivity base receives the list request
 * and adapter from here. Each adapter row click passes a Runnable to BannedUtils.GetBanned; when
 * that Runnable runs, it either opens EnterDialog, whose confirm button posts a promote/demote or
 * ban request, or sends a follow or unfollow request directly. Successful promote, demote or ban
 * requests reload the list and set RESULT_OK for the caller.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MemberManagementAdapter;
import com.weltano.yfl.entity.MemberManagementEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class MemberManagementActivity extends ListActivity<MemberManagementEntity> implements MemberManagementAdapter.OnItemViewClickListener {

    /**
     * Circle id read from the "circleid" extra; it stays null when the intent carries no extras.
     * The click handlers pass it to Integer.parseInt, so by then it must hold a decimal integer
     * string.
     */
    private String guildid;
    /**
     * Assigned in getAdapter; the follow callbacks use it to redraw a single row through
     * notifyItemChanged.
     */
    private MemberManagementAdapter mAdapter;

    @Override
    protected void initVariables() {
        super.initVariables();
        // The menu is inflated here so that onMenuItemClick can react to the operation_record
        // item.
        getToolBar().inflateMenu(R.menu.member_management);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){

            guildid =  bundle.getString("circleid");
        }
    }

    /**
     * Builds the query for the current page; pageindex and pagesize come from the base class
     * paging state, so each refresh or load-more produces a request for whichever page is current.
     */
    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("guildid", guildid);
        params.put("pageindex",String.valueOf(getPageIndex()));
        params.put("pagesize",String.valueOf(getPageSize()));

        Request<String> request = new StringRequest("http://api.example/guild/memberlist",params,
                new DefaultResponseListener(MemberManagementEntity.class));
        // A fetched member page can be served from cache for up to one hour.
        request.setCacheExpireTime(TimeUnit.HOURS, 1);
        return request;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is kept in a field as well as returned so the follow callbacks can reach it,
        // and this activity registers itself as the adapter's row-click listener.
        mAdapter = new MemberManagementAdapter(this);
        mAdapter.setOnItemViewClickListener(this);
        return mAdapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.operation_record){
          Bundle bundle =new Bundle();
            // The same "circleid" key this screen was started with is passed on, so
            // MemberLogActivity opens on the same circle.
            bundle.putString("circleid", guildid);

            startActivity(MemberLogActivity.class, bundle);
        }
        // Every menu click, including operation_record, still returns the base handler's result.
        return super.onMenuItemClick(item);
    }


    /**
     * 提拔或降职成员
     * @param type 1.提拔 -1.降职
     */
    private void PostDemotion(int otherid,int level,int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("guildid",guildid);
        params.put("otherid",String.valueOf(otherid));
        params.put("level", String.valueOf(level));
        params.put("type", String.valueOf(type));

        StringRequest request = new StringRequest("http://api.example/guild/promotedemote", params,
                new Netroid.ResponseListener<Void>() {

                    @Override
                    public void onPreExecute() {
                        showDialog();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // isSuccess() yields an integer status. 1 reloads the list and sets
                        // RESULT_OK; -1 is reported as the member already owning a circle; any
                        // other value is shown as a failure.
                        switch (isSuccess()){
                            case 1:
                                onRefresh();
                                setResult(RESULT_OK);
                                showToast("操作成功");
                                break;
                            case -1:
                                showToast("该成员已经是一个圈子的圈主");
                                break;
                            default:
                                showToast("操作失败");
                                break;
                        }
                    }
                });

        // PostRequestTimer.isValid gates the send. When it returns false, nothing is queued and
        // the dialog callbacks never fire; only the post_request_invalid toast is shown.
        if (PostRequestTimer.isValid(request)){
            // The policy gets a 10 000 ms timeout, a retry limit of -1 and a backoff multiplier of
            // 1. The same values are used in every request this class sends.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000,-1,1f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }else{
            showToast(R.string.post_request_invalid);
        }
    }

    /**
     * 禁言 or 解除禁言
     * @param type 1.禁言 0.解除禁言
     */
    private void PostProhibition(int otherid,int level,int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("guildid",guildid);
        params.put("otherid",String.valueOf(otherid));
        params.put("level", String.valueOf(level));
        params.put("type", String.valueOf(type));

        StringRequest request = new StringRequest("http://api.example/guild/ban", params,
                new Netroid.ResponseListener<Void>() {

                    @Override
                    public void onPreExecute() {
                        showDialog();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // Only status 1 counts as success here. Unlike PostDemotion, -1 has no
                        // special message and falls into the failure toast.
                        if (isSuccess() == 1) {
                            onRefresh();
                            setResult(RESULT_OK);
                            showToast("操作成功");
                        } else {
                            showToast("操作失败");
                        }
                    }
                });

        if (PostRequestTimer.isValid(request)){
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000,-1,1f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }else {
            showToast(R.string.post_request_invalid);
        }
    }

    // type: 1 降职, 2 提拔, 3 禁言, 4 解除禁言
    private void EnterDialog(String msg,final int type,final int userid,final int level){
        MaterialDialog dialog = new MaterialDialog(this);
        // The dialog is made non-cancelable on outside touch, so the user must choose one of its
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示").setMessage(msg).setPositiveButton("是的", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View view) {
                // The dialog type picks the request: 1 sends PostDemotion with -1, 2 sends
                // PostDemotion with 1, 3 sends PostProhibition with 1, and 4 sends PostProhibition
                // with 0. Any other value sends nothing, but the broadcast below still goes out.
                if (type == 1){
                    PostDemotion(userid,level, -1);
                }else if (type == 2){
                    PostDemotion(userid, level, 1);
                }else if (type == 3){
                    PostProhibition(userid, level, 1);
                }else if (type == 4){
                    PostProhibition(userid, level, 0);
                }
                // The local broadcast is sent right after the request is queued or rejected,
                // before any server reply, so receivers cannot assume the change succeeded.
                Intent intent = new Intent("com.weltano.yfl.fragment.CircleFragment.ACTION");
                LocalBroadcastManager.getInstance(MemberManagementActivity.this).sendBroadcast(intent);
                dialog.dismiss();
            }
        }).setNegativeButton("算了", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View view) {
                dialog.dismiss();
            }
        }).show();
        dialog.show();
    }

    @Override
    public void onAvatarClick(MemberManagementEntity entity, View view, int position) {
        // With no logged-in user id, the user is sent to LoginActivity and no profile opens.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())){
            LoginActivity.accessTo(this);
        }else {
            Bundle bundle=new Bundle();
            bundle.putString("userId", String.valueOf(entity.getUserid()));
            // Request code 1 matches the check in onActivityResult, which reloads the list when
            // the profile screen returns RESULT_OK.
            startActivityForResult(UserProfileActivity.class, 1, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: a result from another request code, or a cancelled profile,
        // leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == 1) {
            onRefresh();
        }
    }

    @Override
    public void onFavoriteClick(final MemberManagementEntity entity, final View view, final int position) {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
            LoginActivity.accessTo(this);
        }else{
            // The follow toggle is wrapped in a Runnable and handed to BannedUtils.GetBanned,
            // together with the login user id and guildid parsed as an int.
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), Integer.parseInt(guildid), 12, new Runnable() {
                @Override
                public void run() {
                    // A status of 0 calls favorite, which sets the status to 1 on success; any
                    // other status calls cancelFavorite, which sets it back to 0. For example, a
                    // row with status 0 becomes 1 after a positive reply, and only that row is
                    // redrawn.
                    if (entity.getStatus() == 0) {
                        favorite(entity, view, position);
                    } else {
                        cancelFavorite(entity, view, position);
                    }
                }
            });
        }


    }

    @Override
    public void onPromotionClick(final MemberManagementEntity entity, View view, int position) {
        // Unlike the avatar and follow handlers, this handler and the demotion and ban handlers do
        // not check for a login user id before calling GetBanned.
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), Integer.parseInt(guildid), 12, new Runnable() {
            @Override
            public void run() {
                // A member whose speakstatus is 1 gets PromptDialog instead of a promotion dialog.
                // onBannedClick treats 0 as not muted and offers to mute, and any other value as
                // muted and offers to unmute.
                if (entity.getSpeakstatus() == 1) {
                    PromptDialog();
                } else {
                    // Level 2 gets wording saying the member becomes circle owner while the
                    // current user drops to sub-owner, and any other level gets the sub-owner
                    // wording. Both dialogs send type 2 with the member's current level unchanged.
                    if (entity.getLevel() == 2) {
                        EnterDialog("你是否确定将" + entity.getName() + "提拔为圈主（你自己会降为小圈主）", 2, entity.getUserid() , entity.getLevel());
                    } else {
                        EnterDialog("你是否确定将" + entity.getName() + "提拔为小圈主", 2, entity.getUserid() , entity.getLevel());
                    }
                }
            }
        });
    }

    @Override
    public void onDemotionClick(final MemberManagementEntity entity, View view, int position) {
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), Integer.parseInt(guildid), 12, new Runnable() {
            @Override
            public void run() {
                // Level 1 is worded as a demotion to sub-owner and every other level as a demotion
                // to ordinary member. Both dialogs use type 1, which becomes type -1 in
                // PostDemotion.
                if(entity.getLevel() == 1){
                    EnterDialog("你是否确定将" + entity.getName() + "降职为小圈主", 1,entity.getUserid(), entity.getLevel());
                }else{
                    EnterDialog("你是否确定将" + entity.getName() + "降职为成员", 1, entity.getUserid(), entity.getLevel());
                }
            }
        });
    }

    @Override
    public void onBannedClick(final MemberManagementEntity entity, View view, int position) {
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), Integer.parseInt(guildid), 12, new Runnable() {
            @Override
            public void run() {
                // Only speakstatus 0 offers muting (dialog type 3); any other value offers
                // unmuting (type 4).
                if(entity.getSpeakstatus() == 0){
                    EnterDialog("你是否确定将" + entity.getName() + "禁言（对方无法在圈子内发主题帖、回帖、点赞）", 3, entity.getUserid(), entity.getLevel());
                }else{
                    EnterDialog("你是否确定将" + entity.getName() + "解除禁言）",4,entity.getUserid(),entity.getLevel());
                }
            }
        });
    }

    /**
     * The clicked view stays disabled from onPreExecute to onFinish. A positive status updates the
     * entity in memory and redraws just its row, so the page is not reloaded. This path has no
     * PostRequestTimer check.
     */
    private void favorite(final MemberManagementEntity entity, final View view, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("otherid", String.valueOf(entity.getUserid()));

        StringRequest request = new StringRequest("http://api.example/account/favoriteuser", params, new Netroid.ResponseListener<Void>() {
            @Override
            public void onPreExecute() {
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(Void[] response) {
                if (isSuccess() > 0){
                    showToast("关注成功");
                    entity.setStatus(1);
                    mAdapter.notifyItemChanged(position);
                }else{
                    showToast("关注失败");
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000,-1,1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    /**
     * Works the same way as favorite, but against the cancel endpoint, and a positive status sets
     * the status back to 0.
     */
    private void cancelFavorite(final MemberManagementEntity entity, final View view, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("otherid",String.valueOf(entity.getUserid()));
        StringRequest request = new StringRequest("http://api.example/account/cancelfavoriteuser", params,
                new Netroid.ResponseListener<Void>() {
                    @Override
                    public void onPreExecute() {
                        view.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        if (isSuccess() > 0){
                            showToast("取消关注成功");
                            entity.setStatus(0);
                            mAdapter.notifyItemChanged(position);
                        }else{
                            showToast("取消关注失败");
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Only delegates to the base listener's error handling and adds no
                        // behaviour of its own.
                        super.onError(error);
                    }
                });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000,-1,1f);
        request.setRetryPolicy(retryPolicy);
        Netroid.add(request);
    }

    private void PromptDialog() {
        MaterialDialog dialog = new MaterialDialog(this);
        // Unlike EnterDialog, this notice can be dismissed by touching outside it; it has no
        // negative button and sends no request.
        dialog.setCanceledOnTouchOutside(true).setTitle("提示").setMessage("你不能对处于禁言状态的成员进行提拔圈主处理").setPositiveButton("我知道了", new MaterialDialog.OnClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
