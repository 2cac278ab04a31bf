/*
 * Shows the current user's messages of one type, page by page, and decides what a tap does from
 * each message's own type field. userId and msgType come from the arguments; both go into the list
 * request, and msgType also goes to the adapter. A type-0 message without a linked comment either
 * follows the sender (through BannedUtils.GetBanned and favorite) or opens their profile. Types 1
 * and unlisted types show the text in a dialog. Types 2 and 4 open detail screens when isvalid is
 * 1. clearMessage deletes every message of the current msgType and then reloads with onRefresh.
 */
package com.weltano.yfl.fragment;

import android.os.Bundle;
import android.view.View;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.ActivityDetailActivity;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.activity.CircleDetailActivity;
import com.weltano.yfl.activity.CommentDetailActivity;
import com.weltano.yfl.activity.UserProfileActivity;
import com.weltano.yfl.adapter.BaseAdapter;
import com.weltano.yfl.adapter.MessageAdapter;
import com.weltano.yfl.entity.MessageEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;

/**
 * 我的消息列表
 */
public class MyMessageFragment extends ListFragment<MessageEntity> {

    private MessageAdapter mAdapter;
    private String userId;
    /**
     * Stays 0 unless the arguments supply it, because a missing key in getInt also yields 0.
     */
    private int msgType;


    public MyMessageFragment() {
        userId = "";
    }

    @Override
    protected void initVariables() {
        super.initVariables();

        Bundle extras = getArguments();
        if (extras != null) {
            userId = extras.getString("userId", "");
            msgType = extras.getInt("msgType");
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected Request getRequest() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);
        params.put("type", String.valueOf(msgType));
        params.put("pageindex", String.valueOf(getPageIndex()));
        params.put("pagesize", String.valueOf(getPageSize()));

        // No cache expiry is set on this request, unlike the order and favorite lists.
        return new StringRequest("http://new.portal.example/account/mycommentreply", params,
                new DefaultResponseListener(MessageEntity.class));
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter receives msgType when it is constructed, so msgType must already hold the
        // argument value by the time getAdapter runs.
        mAdapter = new MessageAdapter(getActivity(),msgType);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                final MessageEntity entity = mAdapter.getData(position);

                Bundle bundle;
                // Branches on the message's own type, not on the fragment's msgType.
                switch (entity.getType()) {
                    case 0:
                        if (entity.getCommentsid()==0) {//无关联点评：关注该用户或打开其主页
                            // Example: commentsid 0 and isvalid 0 leads to GetBanned, whose
                            // Runnable calls favorite with the sender's userid. Any other isvalid
                            // value opens that user's profile instead.
                            if (entity.getIsvalid()==0){
                                BannedUtils.GetBanned((BaseActivity) getActivity(),
                                        getAppContext().getLoginUserId(),
                                        0,
                                        12, new Runnable() {
                                            @Override
                                            public void run() {
                                                favorite(entity.getUserid());
                                            }
                                        });

                            }else {
                                bundle = new Bundle();
                                bundle.putString("userId", String.valueOf(entity.getUserid()));
                                startActivity(UserProfileActivity.class, bundle);
                            }
                        }else {
                            // An isnormal of 0 only shows a toast and opens nothing.
                            if (entity.getIsnormal()==0){
                                showToast("\u8be5\u70b9\u8bc4\u5df2\u5220\u9664");
                            }else {
                                bundle = new Bundle();
                                // The comment id goes under "id" as an int, and the viewer's own
                                // userId goes under "userId".
                                bundle.putInt("id", entity.getCommentsid());
                                bundle.putString("userId", userId);
                                startActivity(CommentDetailActivity.class, bundle);
                            }
                        }
                        break;
                    case 1:

                        // Type 1 behaves the same as the default branch: the username becomes the
                        // dialog title and the content becomes its message.
                        createContentDialog(entity.getUsername(), entity.getContent());
                        break;
                    case 2:
                        if (entity.getIsvalid()==1){
                            bundle = new Bundle();
                            bundle.putString("userId", userId);
                            // For types 2 and 4, the commentsid field carries the target id passed
                            // as "id". An isvalid other than 1 shows a toast instead.
                            bundle.putInt("id", entity.getCommentsid());
                            startActivity(CircleDetailActivity.class, bundle);
                        }else {
                            showToast("\u516c\u4f1a\u5df2\u89e3\u6563");
                        }

                        break;
                    case 4:
                        if (entity.getIsvalid()==1){
                            bundle = new Bundle();
                            bundle.putString("userId", userId);
                            bundle.putInt("id", entity.getCommentsid());
                            startActivity(ActivityDetailActivity.class, bundle);
                        }else {
                            showToast("\u6d3b\u52a8\u5df2\u5931\u6548");
                        }

                        break;
                    default:
                        createContentDialog(entity.getUsername(), entity.getContent());
                        break;
                }
            }
        });
        return mAdapter;
    }

    /**
     * The dialog has only a cancel button, and it can also be dismissed by touching outside it, so
     * it is purely informational.
     */
    private void createContentDialog(String title, String message) {
        final MaterialDialog dialog = new MaterialDialog(getActivity());

        dialog.setCanceledOnTouchOutside(true)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Posts userid and otherid with no progress dialog. On failure (isSuccess() not 1) nothing
     * happens. On success the list reloads and two URLs are force-updated, one being the favorite
     * list that MyFavoriteUserFragment caches for an hour.
     */
    private void favorite(int uid){

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);
        params.put("otherid", String.valueOf(uid));


        StringRequest request = new StringRequest("http://new.portal.example/account/favoriteuser", params,
                new Netroid.ResponseListener<Void>() {

                    @Override
                    public void onSuccess(Void[] response) {
                        if (isSuccess() == 1) {
                            onRefresh();
                            Netroid.forceUpdate("http://new.portal.example/account/myhome");
                            Netroid.forceUpdate("http://new.portal.example/account/favoriteuserlist");

                        }
                    }
                });

        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000,
                -1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        Netroid.add(request);

    }

    /**
     * Public entry point that simply delegates to deleteAllMessage.
     */
    public void clearMessage(){
        deleteAllMessage();
    }

    @SuppressWarnings("unchecked")
    private void deleteAllMessage() {
        // Only userid and type are sent, with no message ids, so the request targets every message
        // of the current msgType.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", userId);
        params.put("type", String.valueOf(msgType));

        Request<String> request = new StringRequest("http://new.portal.example/account/deletemessage", params,
                new Netroid.ResponseListener<Void>() {

                    @Override
                    public void onNetworking() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.showDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Void[] response) {
                        // Success reloads the list through onRefresh. Any other result shows a
                        // failure toast and leaves the list as it is.
                        if (isSuccess() == 1) {
                            onRefresh();
                            showToast("\u6210\u529f\u6e05\u7a7a\u6240\u6709\u6d88\u606f");
                        } else {
                            showToast("\u6e05\u9664\u6d88\u606f\u5931\u8d25");
                        }
                    }

                    @Override
                    public void onFinish() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.dismissDialog();
                        }
                    }
                });

        // Same 10-second timeout and 1.0 backoff multiplier as the other write requests in this
        // fragment.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000,
                -1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        Netroid.add(request);
    }
}
