/*
 * Runs a form screen that creates a new circle or, when an "id" extra is non-zero, loads and edits
 * an existing one. The user fills in a name and a description, picks a logo, a banner, up to 9
 * album pictures and up to 5 linked games. On commit the input is validated. MyHandler then runs
 * an ordered chain of steps: UPLOAD_LOGO, UPLOAD_BANNER, UPLOAD_PICTURE and then CONFIRM, which
 * posts either the create request or the edit request. Each upload step replaces local paths in
 * the shared URL fields with server URLs before the next message is sent. A failed upload stops
 * the chain and closes the progress dialog.
 */
package com.weltano.yfl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.ImageCropBean;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RetryPolicy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.BaseHandlerReference;
import com.weltano.yfl.R;
import com.weltano.yfl.adapter.GameThumbAdapter;
import com.weltano.yfl.dialog.NetworkSettingDialog;
import com.weltano.yfl.entity.CircleDetailEntity;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.task.CompressPictureTask;
import com.weltano.yfl.task.UploadPictureTask;
import com.weltano.yfl.tools.EmojiFilter;
import com.weltano.yfl.tools.PostRequestTimer;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks on the logo and banner views and the add and delete callbacks of the album
 * thumbnail grid; the games grid uses its own anonymous listener instead.
 */
public class CreateCircleActivity extends BaseActivity implements View.OnClickListener,GameThumbAdapter.OnItemClickListener{

    /**
     * Serves both as a handler message that loads circle details and as the request code for
     * SelectGameActivity; handler messages and activity request codes are separate, so sharing the
     * value 1 does not clash.
     */
    static final int REQUEST_DATA = 1;

    /**
     * Message codes for the submit chain that MyHandler runs in this order: logo, banner,
     * pictures, confirm.
     */
    static final int UPLOAD_LOGO = 10;
    static final int UPLOAD_BANNER = 11;
    static final int UPLOAD_PICTURE = 12;
    static final int CONFIRM = 13;

    private EditText guild_name,guild_details;
    private SimpleDraweeView guild_logo,guild_banner;
    private ImageView guild_logo_delete,guild_banner_delete;
    private RecyclerView guild_gridview;
    private RecyclerView guild_association_game;//关联的游戏


    /**
     * A null value means there is no new local image to upload; the pick methods set it and the
     * delete buttons clear it.
     */
    private File uploadLogo = null;
    private File uploadBanner = null;
    /**
     * Holds one entry per album thumbnail, in the same order as mThumbAdapter, so that deletes by
     * position stay aligned; pictures that are already on the server get placeholder entries.
     */
    private List<File> uploadPicture = new ArrayList<>();

    /**
     * Holds the server URL loaded in edit mode, the local crop path after a pick, or the uploaded
     * URL once the chain has run; it is sent as the "logo" parameter.
     */
    private String mLogoUrl = "";
    private String mBannerUrl = "";
    /**
     * These are parallel, index-paired lists of the thumbnail URL and the source URL of each
     * picture already on the server; getPictureUrlParam interleaves them.
     */
    private List<String> mPictureUrl = new ArrayList<>();
    private List<String> mPictureSrcUrl = new ArrayList<>();
    /**
     * Game ids kept in the same order as the items of mGameAdapter, so a delete position applies
     * to both.
     */
    private List<Integer> mGameIds = new ArrayList<>();

    private String name_txt,details_txt;
    private GameThumbAdapter mThumbAdapter,mGameAdapter;

    /**
     * The value 0 means create mode; any other value comes from the "id" extra and selects edit
     * mode.
     */
    private int id;

    MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        initVariables();
        initView();

        // Sent through the message queue, so requestData runs after onCreate has finished and the
        // views already exist.
        if (id != 0) { // 编辑圈子
            mHandler.sendEmptyMessage(REQUEST_DATA);
        }
    }

    protected void initVariables() {
        Bundle data = getIntent().getExtras();
        // Without extras, id stays 0 and the screen opens in create mode.
        if (data != null){
            id = data.getInt("id",0);
        }

        if (id == 0) {
            getToolBar().setTitle(R.string.create_circle);
        }else {
            getToolBar().setTitle(R.string.edit_circle);
        }
    }

    private void initView(){
        guild_name = (EditText) findViewById(R.id.guild_name);
        guild_details = (EditText) findViewById(R.id.guild_details);

        guild_logo = (SimpleDraweeView) findViewById(R.id.guild_logo);
        guild_logo_delete = (ImageView) findViewById(R.id.guild_logo_delete);
        guild_banner = (SimpleDraweeView) findViewById(R.id.guild_banner);
        guild_banner_delete = (ImageView) findViewById(R.id.guild_banner_delete);
        guild_gridview = (RecyclerView) findViewById(R.id.rv_create_circle_pic);
        guild_association_game = (RecyclerView) findViewById(R.id.guild_association_game);

        EmojiFilter.set(guild_name);
        EmojiFilter.set(guild_details);

        guild_gridview.setNestedScrollingEnabled(false);
        guild_association_game.setNestedScrollingEnabled(false);

        guild_logo.setOnClickListener(this);
        guild_logo_delete.setOnClickListener(this);
        guild_banner.setOnClickListener(this);
        guild_banner_delete.setOnClickListener(this);

        guild_logo_delete.setVisibility(View.GONE);
        guild_banner_delete.setVisibility(View.GONE);

        // The 9 slots match the limit computed in onAddClick, and 3 columns give up to three rows.
        // The games grid below uses 5 slots in one row, which matches the "5 - count" limit.
        mThumbAdapter = new GameThumbAdapter(this, 9);
        mThumbAdapter.setOnItemClickListener(this);
        guild_gridview.setAdapter(mThumbAdapter);
        guild_gridview.setLayoutManager(new GridLayoutManager(this, 3));

        mGameAdapter = new GameThumbAdapter(this, 5);
        guild_association_game.setAdapter(mGameAdapter);
        guild_association_game.setLayoutManager(new GridLayoutManager(this,5));
        mGameAdapter.setOnItemClickListener(new GameThumbAdapter.OnItemClickListener() {
            // Opens the game picker for the remaining slots only. For example, with 2 games
            // linked, maxsize is 3. It also passes a copy of the linked ids, so later changes to
            // mGameIds do not touch the bundle.
            @Override
            public void onAddClick(int position) {
                guild_association_game.requestFocus();//让eidttext失去焦点
                int count = mGameAdapter.getDataSize();
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                bundle.putInt("maxsize",5-count);
                bundle.putIntegerArrayList("data",new ArrayList<>(mGameIds));
                startActivityForResult(SelectGameActivity.class,REQUEST_DATA,bundle);
            }

            // Removes the game from the adapter, and from mGameIds only when the position exists
            // in the list.
            @Override
            public void onDeleteClick(int position) {
                mGameAdapter.removeData(position);
                mGameAdapter.notifyItemRemoved(position);
                if (position < mGameIds.size()) {
                    mGameIds.remove(position);
                }
            }
        });
    }

    /**
     * Loads the circle's details by user id and circle id. A progress dialog stays open from
     * onPreExecute until onFinish.
     */
    private void requestData(){
        HashMap<String, String> map = new HashMap<>();
        map.put("userid",getAppContext().getLoginUserId());
        map.put("id", String.valueOf(id));

        StringRequest request = new StringRequest("http://api.example/guild/guildinfo",map,new Netroid.ResponseListener<CircleDetailEntity>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            // Only the first entity is used, and only when the response has elements.
            @Override
            public void onSuccess(CircleDetailEntity[] response) {
                if (!ArrayUtils.isEmpty(response)) {
                    updateUI(response[0]);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (!Network.isAvailable(CreateCircleActivity.this)){
                    NetworkSettingDialog.show(CreateCircleActivity.this);
                }
            }
        });

        Netroid.add(request);
    }

    /**
     * Fills the form from server data. Existing images become URLs in the fields, so edit mode
     * passes checkArgument without new files.
     */
    private void updateUI(CircleDetailEntity entity){
        guild_name.setText(entity.getTitle());
        guild_details.setText(entity.getNotice());
        //logo
        if (!TextUtils.isEmpty(entity.getLogo())) {
            // A server logo sets mLogoUrl, disables tapping to pick a new one and shows the delete
            // button; the user must delete before picking again.
            guild_logo.setImageURI(Uri.parse(entity.getLogo()));
            mLogoUrl = entity.getLogo();
            guild_logo.setEnabled(false);
            guild_logo_delete.setVisibility(View.VISIBLE);
        }else{
            // With no logo, the view is cleared and picking is allowed again; mLogoUrl keeps its
            // previous value here.
            guild_logo.setImageURI(null);
            guild_logo.setEnabled(true);
            guild_logo_delete.setVisibility(View.GONE);
        }
        //banner
        if (!TextUtils.isEmpty(entity.getBanner())) {
            guild_banner.setImageURI(Uri.parse(entity.getBanner()));
            mBannerUrl = entity.getBanner();
            guild_banner.setEnabled(false);
            guild_banner_delete.setVisibility(View.VISIBLE);
        }else{
            guild_banner.setImageURI(null);
            guild_banner.setEnabled(true);
            guild_banner_delete.setVisibility(View.GONE);
        }

        //相册
        if (!TextUtils.isEmpty(entity.getSpokesman())) {
            // Clears any thumbnails already shown before adding the server pictures.
            if (mThumbAdapter.getDataSize()>0){
                mThumbAdapter.clearDatas();
            }
            // The server string alternates source URL and thumbnail URL. For example,
            // "s1;t1;s2;t2" gives l = 2 pairs, and a trailing unpaired item is dropped by the
            // integer division.
            String[] urls = entity.getSpokesman().split(";");
            int l = urls.length / 2;
            for (int i = 0; i < l; i++) {
                String srcUrl = urls[i * 2];
                String url = urls[(i * 2) + 1];
                mThumbAdapter.addData(Uri.parse(url));
                // A placeholder keeps uploadPicture the same length as the thumbnails; it is not
                // an existing file, so uploadPictureToServer skips it.
                uploadPicture.add(new File(""));
                //save url datas
                mPictureUrl.add(url);
                mPictureSrcUrl.add(srcUrl);
            }
            mThumbAdapter.notifyDataSetChanged();
        }

        //关联游戏
        if (!TextUtils.isEmpty(entity.getGameids())&&!TextUtils.isEmpty(entity.getGamepics())){
            // Game logos and game ids are paired by index; the loop runs over the number of logos.
            String[] logo = entity.getGamepics().split(";");
            String[] id = entity.getGameids().split(";");
            for (int i = 0; i < logo.length; i++) {
                int gameId = Integer.parseInt(id[i].trim());
                String gameLogo = logo[i].trim();
                mGameAdapter.addData(Uri.parse(gameLogo));
                mGameIds.add(gameId);
            }
            mGameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the new circle, using the URL fields that the upload chain has already replaced with
     * server URLs.
     */
    private void createCircle() {
        // An empty user id or "0" counts as not logged in; the method returns here before any
        // request is built.
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())||getAppContext().getLoginUserId().equals("0")){
            showToast("userId不能为空");
            return;
        }
        HashMap<String,String> map = new HashMap<>();
                map.put("userid",getAppContext().getLoginUserId());
                map.put("title",name_txt);
                map.put("notice",details_txt);
                map.put("logo",mLogoUrl);
                map.put("banner",mBannerUrl);
                map.put("spokesman",getPictureUrlParam());
                map.put("gameids",getGameIds());

        StringRequest  request = new StringRequest("http://api.example/guild/addguild", map, new Netroid.ResponseListener<Void>(){
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Void[] response) {
                // A code of 1 means the request was handled. Within that, a success value of 1 is
                // created, 2 means the name already exists, and anything else is a failure. Only
                // the success case sets RESULT_OK and closes the screen.
                if (getCode() == 1) {
                    if (isSuccess() == 1) {
                        showToast("圈子创建成功");
                        setResult(RESULT_OK);
                        finish();
                    }else if (isSuccess()==2){
                        showToast("圈子名称已经存在");
                    }else {
                        showToast("圈子创建失败");
                    }
                }
                else {
                    showToast("圈子创建失败");
                }
            }
        });

        // The request is queued only when PostRequestTimer accepts it. Otherwise the dialog opened
        // in onCommitClick is closed here, because onFinish will not run.
        if (PostRequestTimer.isValid(request)){
            // Uses a 10000 ms timeout, a retry count of -1 and a backoff multiplier of 1.0.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }else {
            dismissDialog();
            showToast(R.string.post_request_invalid);
        }
    }

    /**
     * Works like createCircle but also sends the circle id, and it handles one extra result code.
     */
    private void editCircle() {
        if (TextUtils.isEmpty(getAppContext().getLoginUserId())||getAppContext().getLoginUserId().equals("0")){
            showToast("userId不能为空");
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("userid",getAppContext().getLoginUserId());
        map.put("title",name_txt);
        map.put("notice",details_txt);
        map.put("id", String.valueOf(id));
        map.put("logo",mLogoUrl);
        map.put("banner",mBannerUrl);
        map.put("spokesman",getPictureUrlParam());
        map.put("gameids",getGameIds());

        StringRequest request = new StringRequest("http://api.example/guild/editguild", map, new Netroid.ResponseListener<Void>(){
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(Void[] response) {
                if (getCode() == 1) {
                    if (isSuccess() == 1) {
                        showToast("圈子编辑成功");
                        setResult(RESULT_OK);
                        finish();
                    }else if (isSuccess() == 2){
                        showToast("圈子名称已经存在");
                    }else if (isSuccess()==3){
                        showToast("该圈子已经被解散");
                    }
                    else {
                        showToast("圈子编辑失败");
                    }
                }
                else {
                    showToast("圈子编辑失败");
                }
            }

        });
        if (PostRequestTimer.isValid(request)){
            RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, -1, 1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }else {
            dismissDialog();
            showToast(R.string.post_request_invalid);
        }
    }

    /**
     * Interleaves source and thumbnail URLs in pairs, up to the shorter list. For example, sources
     * [a, b] and thumbnails [a1, b1] give "a;a1;b;b1", and empty lists give an empty string.
     */
    private String getPictureUrlParam() {
        int srcCount = mPictureSrcUrl.size();
        int thumbCount = mPictureUrl.size();
        int pairCount = Math.min(srcCount, thumbCount);
        String[] array = new String[pairCount * 2];
        for (int i = 0; i < pairCount; i++) {
            array[i*2]=mPictureSrcUrl.get(i);
            array[(i*2)+1]=mPictureUrl.get(i);
        }

        return TextUtils.join(";", array);
    }

    /**
     * Starts the submit chain only after validation passes. The dialog shown here is closed by
     * whichever step fails or by the final request.
     */
    public void onCommitClick(View view){
        if (checkArgument()){
            showDialog();
            mHandler.sendEmptyMessage(UPLOAD_LOGO);
        }
    }

    @Override
    public void onAddClick(int position) {
        guild_gridview.requestFocus();//让eidttext失去焦点
        // The free slots are 9 minus the current thumbnails; for example, 7 pictures allow 2 more.
        // When all 9 are used, the gallery is not opened.
        final int maxSize = 9 - mThumbAdapter.getDataSize();
        if (maxSize>0) {
            RxGalleryFinal
                    .with(this)
                    .image()
                    .multiple()
                    .hideCamera()
                    .maxSize(maxSize)
                    .cropMaxResultSize(1024,720)
                    .imageLoader(ImageLoaderType.PICASSO)
                    .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                        @Override
                        protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                            List<MediaBean> result = imageMultipleResultEvent.getResult();
                            if (result == null || result.size() == 0){
                                return;
                            }
                            List<File> files = new ArrayList<>();
                            // Only picked paths that exist on disk go on to compression.
                            for (MediaBean bean : result){
                                String path = bean.getOriginalPath();
                                File file = new File(path);
                                if (file.exists()) {
                                    files.add(file);
                                }
                            }
                            if (files.size() == 0){
                                return;
                            }

                            // Compresses the picked files in the background. A dialog covers the
                            // task from pre-execute to post-execute.
                            new CompressPictureTask(getApplicationContext(),1280,80){
                                @Override
                                protected void onPreExecute() {
                                    showDialog();
                                }

                                @Override
                                protected void onPostExecute(File[] files) {
                                    dismissDialog();
                                    // Each compressed file is added to the adapter and to
                                    // uploadPicture in the same step, which keeps the two aligned
                                    // by position.
                                    for (File file : files){
                                        mThumbAdapter.addData(Uri.fromFile(file));
                                        mThumbAdapter.notifyItemInserted(mThumbAdapter.getDataSize());
                                        uploadPicture.add(file);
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
        // Removes the same position from the adapter and from each parallel list, where that index
        // exists. Server pictures sit in the URL lists, while every thumbnail has an uploadPicture
        // entry.
        mThumbAdapter.removeData(position);
        mThumbAdapter.notifyItemRemoved(position);
        if (position<mPictureUrl.size()) {
            mPictureUrl.remove(position);
        }
        if (position<mPictureSrcUrl.size()) {
            mPictureSrcUrl.remove(position);
        }
        if (position<uploadPicture.size()){
            uploadPicture.remove(position);
        }
    }

    /**
     * Uploads the picked logo file. An empty result shows a toast and closes the dialog, which
     * ends the chain without a create or edit request.
     */
    private void uploadLogoToServer(){
        new UploadPictureTask(getAppContext().getLoginUserId(),false){

            @Override
            protected void onPostExecute(String s) {
                if (TextUtils.isEmpty(s)) {
                    showToast("上传图标失败");
                    dismissDialog();
                }else {
                    // Replaces the local crop path with the server URL before the banner step
                    // runs.
                    mLogoUrl = s.trim();
                    mHandler.sendEmptyMessage(UPLOAD_BANNER);
                }
            }

            @Override
            protected void onCancelled() {
                dismissDialog();
            }
        }.execute(uploadLogo);
    }

    /**
     * Uploads the banner. On success it skips the UPLOAD_PICTURE message when no pictures are
     * listed and goes straight to CONFIRM.
     */
    private void uploadBannerToServer(){
        new UploadPictureTask(getAppContext().getLoginUserId(),false){

            @Override
            protected void onPostExecute(String s) {
                if (TextUtils.isEmpty(s)) {
                    showToast("上传Banner失败");
                    dismissDialog();
                }else {
                    mBannerUrl = s.trim();
                    if (uploadPicture.size()>0){
                        mHandler.sendEmptyMessage(UPLOAD_PICTURE);
                    }else {
                        mHandler.sendEmptyMessage(CONFIRM);
                    }
                }
            }
        }.execute(uploadBanner);
    }

    private void uploadPictureToServer(){
        int size = uploadPicture.size();
        List<File> files = new ArrayList<>();
        // Keeps only files that exist on disk, so server pictures and entries already uploaded are
        // not sent again.
        for (int i = 0; i < size; i++) {
            File file = uploadPicture.get(i);
            if (file.exists()) {
                files.add(file);
            }
        }
        int newSize = files.size();
        if (newSize > 0) {
            new UploadPictureTask(getAppContext().getLoginUserId(), true,240,400) {

                @Override
                protected void onPostExecute(String s) {
                    if (TextUtils.isEmpty(s)) {
                        showToast("上传相册失败");
                        dismissDialog();
                    } else {
                        // The response alternates source URL and thumbnail URL, the same layout
                        // that updateUI parses. New pairs are appended after the server pictures
                        // already in the lists.
                        String[] urls = TextUtils.split(s.trim(), ";");
                        for (int i = 0; i < urls.length / 2; i++) {
                            mPictureSrcUrl.add(urls[i * 2]);
                            mPictureUrl.add(urls[(i * 2) + 1]);
                        }
                        // Uploaded files now stand as server entries, so a resubmit after a
                        // failed create or edit doesn't send them again.
                        for (int i = 0; i < uploadPicture.size(); i++) {
                            if (uploadPicture.get(i).exists()) {
                                uploadPicture.set(i, new File(""));
                            }
                        }
                        mHandler.sendEmptyMessage(CONFIRM);
                    }
                }
            }.execute(files.toArray(new File[newSize]));
        }else {
            // When nothing new needs uploading, the chain goes straight to the final request.
            mHandler.sendEmptyMessage(CONFIRM);
        }
    }

    /**
     * Picks the endpoint by mode: id 0 creates a circle, and any other id edits the existing one.
     */
    private void confirm(){
        if (id == 0){
            createCircle();
        }else {
            editCircle();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == guild_logo){
            pickLogo();
        }
        if (v == guild_logo_delete){
            // Clearing both the file and the URL makes checkArgument reject the form until a new
            // logo is picked, in either mode.
            uploadLogo = null;
            mLogoUrl = "";
            guild_logo.setImageBitmap(null);
            guild_logo.setEnabled(true);
            guild_logo_delete.setVisibility(View.GONE);
        }

        if (v == guild_banner){
            pickBanner();
        }

        if (v == guild_banner_delete){
            uploadBanner = null;
            mBannerUrl = "";
            guild_banner.setImageBitmap(null);
            guild_banner.setEnabled(true);
            guild_banner_delete.setVisibility(View.GONE);
        }

    }

    private void pickLogo(){
        // Single pick with a square crop, limited to 150 by 150.
        RxGalleryFinal.with(this).image().radio().hideCamera()
                .crop().cropWithAspectRatio(1f,1f).cropMaxResultSize(150,150)
                .imageLoader(ImageLoaderType.PICASSO).subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                ImageCropBean result = imageRadioResultEvent.getResult();
                if (result == null) {
                    return;
                }
                String path = result.getCropPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // The logo is accepted only if the crop decodes to a bitmap. The path then goes
                // into mLogoUrl, so edit-mode validation passes, and into uploadLogo, so the chain
                // uploads it.
                if (bitmap != null) {
                    guild_logo.setImageBitmap(bitmap);
                    guild_logo.setEnabled(false);
                    guild_logo_delete.setVisibility(View.VISIBLE);
                    mLogoUrl = path;
                    uploadLogo = new File(path);
                }
            }
        }).openGallery();
    }


    private void pickBanner(){
        // Single pick with a 9:4 crop, limited to 900 by 400. Its result is handled the same way
        // as the logo.
        RxGalleryFinal.with(this).image().radio().crop().hideCamera()
                .cropWithAspectRatio(9f,4f).cropMaxResultSize(900,400)
                .imageLoader(ImageLoaderType.PICASSO).subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                ImageCropBean result = imageRadioResultEvent.getResult();
                if (result == null) {
                    return;
                }
                String path = result.getCropPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    guild_banner.setImageBitmap(bitmap);
                    guild_banner.setEnabled(false);
                    guild_banner_delete.setVisibility(View.VISIBLE);
                    mBannerUrl = path;
                    uploadBanner = new File(path);
                }
            }
        }).openGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles games returned from SelectGameActivity, appending each logo and id in the same
        // order.
        if (resultCode == RESULT_OK && requestCode == REQUEST_DATA) {
            List<DownloadEntity> entities = (List<DownloadEntity>) data.getSerializableExtra("data");
            for (DownloadEntity entity : entities) {
                mGameAdapter.addData(Uri.parse(entity.getLogo()));
                mGameIds.add(entity.getId());
            }
            mGameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the trimmed inputs for the request methods and checks them in order; the first
     * failing rule shows its toast and returns false.
     */
    private boolean checkArgument(){
        boolean result = false;
        name_txt = guild_name.getText().toString().trim();
        details_txt = guild_details.getText().toString().trim();
        if (TextUtils.isEmpty(name_txt)){
            showToast("请输入圈子名称");
        }else if (TextUtils.isEmpty(details_txt)){
            showToast("请输入圈子说明");
        }else if (details_txt.length()<10){
            showToast("圈子说明不能少于10个字");
        }else if(id == 0 && uploadLogo == null){
            showToast("圈子图标不能为空");
        }else if(id == 0 && uploadBanner == null){
            showToast("圈子横幅不能为空");
        }else if (id != 0 && TextUtils.isEmpty(mLogoUrl)) {
            showToast("圈子图标不能为空");
        }else if (id != 0 && TextUtils.isEmpty(mBannerUrl)) {
            showToast("圈子横幅不能为空");
        }else {
            result = true;
        }
        return result;
    }


    /**
     * Joins the ids with ";"; for example, ids 12 and 34 give "12;34".
     */
    private String getGameIds(){
        return TextUtils.join(";",mGameIds.toArray());
    }

    /**
     * Runs each chain step from the message queue with the activity passed in. Every step either
     * sends the next message or stops on failure.
     */
    static class MyHandler extends BaseHandlerReference<CreateCircleActivity>{

        public MyHandler(CreateCircleActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(CreateCircleActivity activity, Message msg) {
            switch (msg.what) {
                case REQUEST_DATA:
                    activity.requestData();
                    break;
                case UPLOAD_LOGO:
                    // With no new logo, the chain moves on to the banner step without uploading.
                    if (activity.uploadLogo == null){
                        activity.mHandler.sendEmptyMessage(UPLOAD_BANNER);
                    }else {
                        activity.uploadLogoToServer();
                    }
                    break;
                case UPLOAD_BANNER:
                    // With no new banner, the chain moves on to the pictures step.
                    if (activity.uploadBanner == null){
                        activity.mHandler.sendEmptyMessage(UPLOAD_PICTURE);
                    }else {
                        activity.uploadBannerToServer();
                    }
                    break;
                case UPLOAD_PICTURE:
                    // The check uses the list size, including placeholders. uploadPictureToServer
                    // then filters out entries that are not existing files.
                    int size = activity.uploadPicture.size();
                    if (size == 0){
                        activity.mHandler.sendEmptyMessage(CONFIRM);
                    }else {
                        activity.uploadPictureToServer();
                    }
                    break;
                case CONFIRM:
                    activity.confirm();
                    break;
            }
        }
    }

}
