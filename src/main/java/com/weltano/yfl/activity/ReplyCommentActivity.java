/*
 * Lets the user write a review for the item identified by the id and type in the intent, attach up
 * to three pictures, and submit it. Pictures chosen in the gallery are compressed and then added
 * to both the adapter and uploadFiles. On commit, those files are uploaded first and the returned
 * string is sent as picimg. Unsent text is saved on back press under the class name and restored
 * in initview.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReplyCommentActivity extends BaseActivity implements GameThumbAdapter.OnItemClickListener{


    private GameThumbAdapter mAdapter;
    private RecyclerView mGridView;
    private EditText etContent;
    /**
     * Holds the compressed pictures in the same order as the adapter's items; onDeleteClick
     * removes from both lists by one position, so the two must stay aligned.
     */
    private List<File> uploadFiles = new ArrayList<>();
    private int id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);
        initview();
    }

    private void initview(){
        // Without extras, id and type stay 0 and are still sent with the comment.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id");
            type=bundle.getInt("type");
        }

        etContent= (EditText) findViewById(R.id.et_reply_comment_content);
        mGridView = (RecyclerView) findViewById(R.id.rv_reply_comment_pic);
        mGridView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new GameThumbAdapter(this, 3);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        EmojiFilter.set(etContent);

        // Restores a draft saved by onBackPressed, keyed by this class's name.
        String content = (String) ObjectSavedInstance.get(getClass().getName());
        etContent.setText(content);
    }

    public void onCommitClick(View view) {
        final String content = etContent.getText().toString().trim();
        // Checks the trimmed text: 9 characters is rejected, while exactly 10 passes because only
        // lengths below 10 fail.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入点评内容");
            return;
        } else if (content.length() < 10) {
            showToast("点评内容必须超过10个字");
            return;
        }
        final int size = uploadFiles.size();
        // With no pictures, the upload step is skipped and picimg is sent empty.
        if (size == 0) {
            postNewComment(content, "");
        } else {
            new UploadPictureTask(getAppContext().getLoginUserId(), true, 200, 200){

                @Override
                protected void onPreExecute() {
                    showDialog();
                }

                @Override
                protected void onPostExecute(String result) {
                    dismissDialog();
                    String content = etContent.getText().toString();

                    // An empty upload result does not stop the submit; the comment is posted
                    // without pictures.
                    if (!TextUtils.isEmpty(result)) {
                        postNewComment(content, result);
                    } else {
                        postNewComment(content, "");
                    }
                }
            }.execute(uploadFiles.toArray(new File[size]));
        }
    }

    /**
     * Sends the comment with the logged-in user id, the target id and type, and the picture
     * string. The request is queued only if PostRequestTimer accepts it; otherwise a toast
     * explains and nothing is sent.
     */
    private void postNewComment(String content, String imgs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", getAppContext().getLoginUserId());
        params.put("id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        params.put("content", content);
        params.put("picimg", imgs);

        StringRequest request = new StringRequest("http://api.service-host.example/comment/addcomment2", params,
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
                        if (getCode() == 1) {
                            // Runs for every response with code 1, before the status is checked,
                            // so it happens even when the status is a ban code.
                            Netroid.forceUpdate("http://api.service-host.example/account/mycomment");
                            switch (isSuccess()) {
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
                                    // A positive record count adds an extra toast with the reward
                                    // amount before the general success message.
                                    if (getRecordCount() > 0) {
                                        showToast("提交成功,福米+" + getRecordCount());
                                    }
                                    // Clearing the field and returning RESULT_OK tells the caller
                                    // the comment was accepted.
                                    etContent.setText("");
                                    showToast("提交成功");
                                    setResult(RESULT_OK);
                                    finish();
                                    break;
                            }
                        } else {
                            showToast("提交失败");
                        }
                    }
                });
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
        super.onBackPressed();
        String content = etContent.getText().toString();
        // Only non-empty text is saved, so leaving with an empty field leaves any earlier saved
        // draft in place.
        if (!TextUtils.isEmpty(content)) {
            ObjectSavedInstance.save(getClass().getName(), content);
        }
    }

    @Override
    public void onAddClick(int position) {
        // The gallery limit is what remains of three. Example: with one picture attached, at most
        // two more can be picked; with three attached, the gallery does not open.
        int maxNum = 3 - uploadFiles.size();
        if (maxNum > 0) {
            RxGalleryFinal.with(this)
                    .image()
                    .multiple()
                    .hideCamera()
                    .maxSize(maxNum)
                    .imageLoader(ImageLoaderType.PICASSO)
                    .imageConfig(Bitmap.Config.RGB_565)
                    .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                        @Override
                        protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                            List<MediaBean> result = imageMultipleResultEvent.getResult();
                            // A cancelled or empty selection ends here without touching the list.
                            if (result == null || result.size() == 0) {
                                return;
                            }

                            List<File> files = new ArrayList<File>();
                            for (MediaBean bean : result) {
                                String path = bean.getOriginalPath();
                                File file = new File(path);
                                // Paths whose file does not exist are dropped, and the compress
                                // task runs only if at least one file is left.
                                if (file.exists()) {
                                    files.add(file);
                                }
                            }
                            if (files.size() == 0) {
                                return;
                            }
                            new CompressPictureTask(getApplicationContext(),1280,80){

                                @Override
                                protected void onPreExecute() {
                                    showDialog();
                                }

                                @Override
                                protected void onPostExecute(File[] comFiles) {
                                    dismissDialog();
                                    // Each compressed file is added to the adapter and to
                                    // uploadFiles in the same loop step, which keeps their indexes
                                    // matched.
                                    for (File file : comFiles) {
                                        mAdapter.addData(Uri.fromFile(file));
                                        mAdapter.notifyItemInserted(mAdapter.getDataSize());
                                        uploadFiles.add(file);
                                    }
                                }
                            }.execute(files.toArray(new File[files.size()]));
                        }
                    }).openGallery();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // The same position is removed from the adapter and from uploadFiles, relying on the two
        // lists being built in step.
        mAdapter.removeData(position);
        mAdapter.notifyDataSetChanged();
        uploadFiles.remove(position);
    }
}
