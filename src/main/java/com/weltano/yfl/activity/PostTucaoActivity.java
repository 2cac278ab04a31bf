/*
 * Posts a short "tucao" text for the target given by the intent's id and type. Committing from the
 * toolbar menu runs the BannedUtils check, which runs a Runnable that rejects empty text and
 * otherwise calls commitTucao. commitTucao sends the user id, id, type and content. On a non-ban
 * success it refreshes the tucao list, clears the saved draft and finishes with RESULT_OK. As in
 * the comment screen, the draft is saved on back press when it is non-empty and restored in
 * onCreate.
 */
package com.weltano.yfl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.ObjectSavedInstance;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.BannedUtils;

import java.util.HashMap;

public class PostTucaoActivity extends BaseActivity {

    private EditText tvContent;
    private int id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolBar().inflateMenu(R.menu.game_tucao);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Both values default to 0 when the extras lack them, and they are also 0 when there
            // are no extras at all.
            id = data.getInt("id", 0);
            type = data.getInt("type");
        }
        setContentView(R.layout.activity_game_tucao);
        this.tvContent = (EditText) findViewById(R.id.et_tucao_content);
        EmojiFilter.set(tvContent);
        String savedContent = (String) ObjectSavedInstance.get(getClass().getName());
        tvContent.setText(savedContent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.commit) {

            // This local type, 14 when id is 0 and 15 otherwise, only goes to the ban check.
            // commitTucao sends the field type read from the intent.
            int type;
            if (id == 0) {
                type = 14;
            } else {
                type = 15;
            }
            BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), id, type, new Runnable() {
                @Override
                public void run() {
                    String content = tvContent.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        commitTucao(content);
                    } else {
                        showToast("请输入吐槽内容");
                    }
                }
            });
            // Returning true marks the commit item as handled, so the base class does not see it.
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String content = tvContent.getText().toString();
        // Only non-empty text is saved, so an earlier draft survives when the user leaves with an
        // empty field.
        if (!TextUtils.isEmpty(content)) {
            ObjectSavedInstance.save(getClass().getName(), content);
        }
    }

    private void commitTucao(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("content", content);
        StringRequest request = new StringRequest("http://api.service.example/shit/addshit", params,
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
                        // Code 1 means the server handled the request; isSuccess then separates
                        // the three ban codes from a normal success.
                        if (getCode() == 1) {
                            switch (isSuccess()){
                                case -999:
                                    showToast("操作失败，该账号已被封");
                                    break;
                                case -998:
                                    showToast("操作失败，该账号已禁言");
                                    break;
                                case -997:
                                    showToast("操作失败，该设备已被封");
                                    break;
                                default:
                                    if (getRecordCount() > 0) {
                                        showToast("提交成功," + "福米+" + getRecordCount());
                                    } else {
                                        showToast("提交成功");
                                    }
                                    // The list refresh and the draft reset happen only in the
                                    // success branch, so a banned user keeps the typed text saved.
                                    Netroid.forceUpdate("http://api.service.example/shit/shitlist");
                                    ObjectSavedInstance.save(PostTucaoActivity.class.getName(), "");
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                        } else {
                            showToast("提交失败");
                        }
                    }
                });
        // If PostRequestTimer rejects the request, nothing is sent and a toast appears. Otherwise
        // it is queued with a 10000 ms timeout, a retry count of -1 and a backoff multiplier of
        // 1.0.
        if (PostRequestTimer.isValid(request)) {
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        } else {
            showToast(R.string.post_request_invalid);
        }
    }

}
