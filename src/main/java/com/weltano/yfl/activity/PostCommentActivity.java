/*
 * Lets a user write a game review with a star score and up to three pictures, then submits it.
 * onCommitClick runs the ban check from BannedUtils, validates the text, uploads any pictures with
 * UploadPictureTask, and hands the returned picture string to postNewComment, which builds the
 * form parameters and queues the request. onAddClick opens the gallery, compresses the chosen
 * images and appends each result to both the adapter and uploadFiles, so the two lists share
 * indexes, which onDeleteClick relies on. A text draft is saved under this class name on back
 * press, restored in initview and cleared after a successful post.
 */
package com.weltano.yfl.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.RetryPolicy;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.GameThumbAdapter;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.CompressPictureTask;
import com.weltano.yfl.task.UploadPictureTask;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.ObjectSavedInstance;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.BannedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表点评界面
 */
public class PostCommentActivity extends BaseActivity
        implements GameThumbAdapter.OnItemClickListener {

    private RatingBar rbScore;
    private EditText etContent;
    private RecyclerView mGridView;
    private GameThumbAdapter mAdapter;
    /**
     * Game id from the "id" extra; it stays 0 when the activity is started without extras.
     */
    private int gameId;

    /**
     * Compressed picture files to upload, kept in the same order as the adapter's thumbnails so a
     * position means the same picture in both.
     */
    private List<File> uploadFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        initview();
    }

    private void initview() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameId = extras.getInt("id");
        }
        rbScore = (RatingBar) findViewById(R.id.rb_post_comment_score);
        etContent = (EditText) findViewById(R.id.et_post_comment_content);
        mGridView = (RecyclerView) findViewById(R.id.rv_post_comment_pic);
        // Three columns, the same 3 that is passed to the adapter and used as the picture cap in
        // onAddClick.
        mGridView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new GameThumbAdapter(this, 3);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        EmojiFilter.set(etContent);

        // Restores the draft that onBackPressed stored under this class name; postNewComment
        // resets it to "" after a successful post.
        String savedContent = (String) ObjectSavedInstance.get(getClass().getName());
        etContent.setText(savedContent);
    }

    public void onCommitClick(View view) {

        // Validation and posting happen only inside this Runnable, which is handed to GetBanned
        // with the user id, 0 and 14, so GetBanned decides whether and when it runs.
        BannedUtils.GetBanned(this, getAppContext().getLoginUserId(), 0, 14, new Runnable() {
            @Override
            public void run() {
                final String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入点评内容");
                } else if (content.length() < 10) {
                    showToast("点评内容必须超过10个字");
                } else {
                    // 发表点评
                    int size = uploadFiles.size();
                    if (size == 0) {
                        // An untouched RatingBar can report 0, and Math.max raises that to 1.0
                        // while a rating such as 3.5 stays 3.5, so a score is never below 1.
                        float score = Math.max(1, rbScore.getRating());
                        postNewComment(content, "", score);
                        return;
                    }
                    // Pictures are uploaded first and the comment is posted from onPostExecute, so
                    // the request carries whatever picture string the upload returns.
                    new UploadPictureTask(getAppContext().getLoginUserId(), true, 200, 200) {

                        @Override
                        protected void onPreExecute() {
                            showDialog();
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            dismissDialog();
                            // The text is read again here without trim, unlike the trimmed copy
                            // that was validated.
                            String content = etContent.getText().toString();
                            float score = Math.max(1, rbScore.getRating());
                            // A null or empty upload result still posts the comment, only with an
                            // empty picture field.
                            if (!TextUtils.isEmpty(result)) {
                                postNewComment(content, result, score);
                            } else {
                                postNewComment(content, "", score);
                            }
                        }
                    }.execute(uploadFiles.toArray(new File[size]));
                }
            }
        });
    }

    /**
     * The single star score fills all six score fields; for example, 4.0 is sent as "4.0" in each
     * of them.
     */
    private void postNewComment(String content, String pics, float score) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("gameid", String.valueOf(gameId));
        params.put("content", content);
        params.put("picimg", pics);
        params.put("operate_score", String.valueOf(score));
        params.put("experience_score", String.valueOf(score));
        params.put("gamespy_score", String.valueOf(score));
        params.put("gameplay_score", String.valueOf(score));
        params.put("gamemusic_score", String.valueOf(score));
        params.put("gamepay_score", String.valueOf(score));
        StringRequest request = new StringRequest("http://api.service.example/comment/addcomment", params,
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
                        // Code 1 means the server handled the request, and isSuccess then gives
                        // the account status; the refresh of the my-comment list runs before the
                        // switch, so it happens even when one of the ban codes follows.
                        if (getCode() == 1) {
                            Netroid.forceUpdate("http://api.service.example/account/mycomment");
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
                                    // Clearing both the field and the saved draft means the next
                                    // visit starts empty, and RESULT_OK tells the caller a comment
                                    // was added.
                                    etContent.setText("");
                                    ObjectSavedInstance.save(PostCommentActivity.class.getName(), "");
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                        } else {
                            showToast("提交失败");
                        }
                    }
                });
        // PostRequestTimer can refuse the request, and in that case only a toast is shown.
        // Otherwise the policy sets a 10000 ms timeout, a retry count of -1 and a backoff
        // multiplier of 1.0.
        if (PostRequestTimer.isValid(request)) {
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        } else {
            showToast(R.string.post_request_invalid);
        }
    }

    @Override
    public void onBackPressed() {
        // A draft is saved only when the text is non-empty, so leaving with an empty field keeps
        // any earlier saved draft.
        super.onBackPressed();
        String content = etContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            ObjectSavedInstance.save(getClass().getName(), content);
        }
    }

    @Override
    public void onAddClick(int position) {
        mGridView.requestFocus();

        // Remaining slots out of three; for example, with two pictures picked the gallery allows
        // one more, and with three it does not open.
        int maxSize = 3 - uploadFiles.size();
        if (maxSize > 0) {
            RxGalleryFinal.with(this)
                    .image()
                    .multiple()
                    .hideCamera()
                    .maxSize(maxSize)
                    .imageLoader(ImageLoaderType.PICASSO)
                    .imageConfig(Bitmap.Config.RGB_565)
                    .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                        @Override
                        protected void onEvent(ImageMultipleResultEvent resultEvent) throws Exception {
                            List<MediaBean> result = resultEvent.getResult();
                            // A cancelled or empty selection adds nothing.
                            if (result == null || result.size() == 0) {
                                return;
                            }
                            List<File> files = new ArrayList<>();
                            for (MediaBean bean : result) {
                                String path = bean.getOriginalPath();
                                File file = new File(path);
                                // Paths that do not exist on disk are dropped, and if none remain,
                                // no compression task starts.
                                if (file.exists()) {
                                    files.add(file);
                                }
                            }
                            if (files.size() == 0) {
                                return;
                            }

                            // The compressed files returned by the task are stored and shown, not
                            // the originals chosen in the gallery.
                            new CompressPictureTask(getApplicationContext(), 1280, 80) {
                                @Override
                                protected void onPreExecute() {
                                    showDialog();
                                }

                                @Override
                                protected void onPostExecute(File[] files) {
                                    dismissDialog();
                                    for (File file : files) {
                                        // Each file goes to the adapter and to uploadFiles in the
                                        // same step, which keeps their indexes aligned.
                                        mAdapter.addData(Uri.fromFile(file));
                                        mAdapter.notifyItemInserted(mAdapter.getDataSize());
                                        uploadFiles.add(file);
                                    }
                                }
                            }.execute(files.toArray(new File[files.size()]));
                        }
                    })
                    .openGallery();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // The same position is removed from both lists so the thumbnails and the upload files stay
        // in step.
        mAdapter.removeData(position);
        mAdapter.notifyDataSetChanged();
        uploadFiles.remove(position);
    }
}
