/*
 * Keeps a list of DownloadEntity rows in step with background downloads, and gives each row's
 * holder the actions to start, pause, resume, cancel, install or launch. Download events arrive as
 * local broadcasts on one action. The receiver reads the "what" extra and passes the intent to one
 * of five dispatch methods. Each of these finds the rows whose URL matches, updates their state,
 * path or sizes, redraws them and writes them through the shared DownloadDao. The receiver listens
 * only between resume() and pause(). Successful installs and launches are reported to a server
 * with the user and game ids through Netroid.
 */
package com.weltano.yfl.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.RetryPolicy;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.activity.BaseActivity;
import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.download.Download;
import com.weltano.yfl.download.DownloadManager;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.ObjectSavedInstance;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Network;
import com.weltano.yfl.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public abstract class DownloadAdapter extends BaseAdapter<DownloadEntity> {

    /**
     * The receiver filter is built from this action, so the download side must broadcast with
     * exactly this string or no callback is handled.
     */
    private static final String ACTION_DOWNLOAD_CALLBACK = "com.weltano.yfl.action.DOWNLOAD_CALLBACK";

    // ============================
    // Result
    private static final String RESULT_ERROR = "error";
    /**
     * Values of the "what" extra; each one selects a single dispatch method in the receiver's
     * switch.
     */
    private static final String RESULT_PREPARE = "prepare";
    private static final String RESULT_CANCEL = "cancel";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_PROGRESS_CHANGE = "progress_change";

    // ============================
    // Column
    private static final String CALLBACK_URL = "_url";
    /**
     * Extra keys read from every callback intent: CALLBACK_URL is the only key used to match rows,
     * CALLBACK_PATH is the local file, and both sizes are read as longs that fall back to 0 when
     * absent.
     */
    private static final String CALLBACK_PATH = "_data";
    private static final String CALLBACK_DOWNLOADED = "downloaded_size";
    private static final String CALLBACK_SIZE = "file_size";

    /**
     * Sent unchanged as "pagetype" in install reports; it stays 0 unless setPageType is called.
     */
    private int pageType = 0;

    /**
     * One DownloadDao shared by every dispatch method and by cancelDownloadTask, so each row
     * change is persisted by the same instance.
     */
    DownloadDao dao = new DownloadDao();

    public DownloadAdapter(Context context) {
        super(context);
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Registers the receiver with LocalBroadcastManager; it must be balanced by pause(), or the
     * receiver stays registered and keeps updating this adapter.
     */
    public void resume() {
        LocalBroadcastManager.getInstance(context).registerReceiver(
                downloadCallbackReceiver,
                new IntentFilter(ACTION_DOWNLOAD_CALLBACK));
    }

    /**
     * Unregisters the receiver, so broadcasts sent while paused are lost and rows keep their last
     * state until updated again.
     */
    public void pause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                downloadCallbackReceiver);
    }

    /**
     * Marks only rows in STATUS_DOWNLOADING as paused and redraws them, then cancels every task
     * held by DownloadManager, including tasks whose rows were waiting or in other states.
     */
    public void pauseAllTask() {
        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            if (entity.getState() == Constants.STATUS_DOWNLOADING) {
                entity.setState(Constants.STATUS_PAUSE);
                notifyItemChanged(i);
            }
        }
        // Runs even when no row was downloading, so the tasks are always stopped.
        DownloadManager.cancelAll();
    }

    /**
     * Called after a successful download and returns at once unless silent install is enabled. A
     * missing or empty path shows a toast. A failed install start shows another toast. When the
     * installer starts, the first row whose URL equals url is reported for reward and the method
     * returns.
     */
    public void installApk(String filepath, String url) {
        if (SettingPreference.isSilentInstall(context) == false) {
            return;
        }
        // 安装
        if (TextUtils.isEmpty(filepath)
                || new File(filepath).exists() == false) {
            Toast.makeText(context, R.string.cannot_find_installation_file,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (PackageUtils.installApk(context, new File(filepath))) {

                int size = getDataSize();
                for (int i = 0; i < size; i++) {
                    DownloadEntity entity = getData(i);
                    String apkUrl = entity.getUrl();
                    if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                        int gameid = entity.getId();
                        // 向后台发送安装消息请求
                        installApkForReward(gameid);
                        // Only the first matching row is reported, so rows sharing one URL produce
                        // a single request.
                        return;
                    }
                }

            } else {
                Toast.makeText(context, R.string.install_failure,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Installed a game. Uploading user and game info to server, aim to be
    // rewarded.
    private void installApkForReward(int gameId) {
        // Casts context to BaseActivity, so this adapter must be built with one; when no user is
        // logged in, no request is sent at all.
        String userId = ((BaseActivity) context).getAppContext().getLoginUserId();
        String device = ((BaseActivity) context).getAppContext().getDeviceIdentifier();
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", userId);
            params.put("device", device);
            params.put("gameid", String.valueOf(gameId));
            // The current pageType is sent as it stands at the moment of the install.
            params.put("pagetype", String.valueOf(pageType));
            String url = "http://service.example/game/downloadgame";
            StringRequest request = new StringRequest(url, params,
                    new Netroid.ResponseListener<Void>() {
                        @Override
                        public void onSuccess(Void[] response) {
                            // 达标则弹出提示语
                            if (isSuccess() == 1) {
                                // A toast appears only when the response flags success as 1, with
                                // getRecordCount() filled into the fumi_get_value text.
                                if (getRecordCount() > 0) {
                                    String tip = context.getString(R.string.fumi_get_value, getRecordCount());
                                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                                } else {
                                    String tip = context.getString(R.string.fumi_get_value, getRecordCount());
                                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

            // Each attempt times out after 10 000 ms; the same policy is used for launch reports.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    10 * 1000, // 10 seconds
                    -1,
                    1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }
    }

    // launch a game. Uploading user and game info to server, aim to be
    // rewarded.
    private void launchAppForReward(int gameId) {
        // Unlike the install report, this sends only the user and game ids. It is called only
        // after PackageUtils.startActivity has succeeded.
        String userId = ((BaseActivity) context).getAppContext().getLoginUserId();
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", userId);
            params.put("gameid", String.valueOf(gameId));

            String url = "http://service.example/game/startgame";
            StringRequest request = new StringRequest(url, params,
                    new Netroid.ResponseListener<Void>() {
                        @Override
                        public void onSuccess(Void[] response) {
                            // 达标则弹出提示语
                            if (isSuccess() == 1) {
                                // The text is built the same way as the install toast, from
                                // getRecordCount().
                                String tip = context.getString(R.string.fumi_get_value, getRecordCount());
                                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    10 * 1000, // 10 seconds
                    -1,
                    1.0f);
            request.setRetryPolicy(retryPolicy);
            Netroid.add(request);
        }
    }


    /**
     * 分发prepare方法
     */
    private void dispatchPrepare(Intent intent) {
        // Stores the file path on each matching row and inserts the row through dao, without
        // redrawing it. The visible state changes only when later progress or result broadcasts
        // arrive.
        String url = intent.getStringExtra(CALLBACK_URL);
        String filepath = intent.getStringExtra(CALLBACK_PATH);

        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            String apkUrl = entity.getUrl();
            // A row whose URL is empty never matches, and a broadcast with no URL extra matches
            // nothing, because equals(null) is false.
            if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                entity.setPath(filepath);
                dao.insert(entity);
            }
        }
    }

    /**
     * 分发成功方法
     */
    private void dispatchSuccess(Intent intent) {
        // The file size extra defaults to 0, so a broadcast without it marks the row with 0 bytes
        // downloaded.
        String url = intent.getStringExtra(CALLBACK_URL);
        String filepath = intent.getStringExtra(CALLBACK_PATH);
        long fileSize = intent.getLongExtra(CALLBACK_SIZE, 0l);
        String pkgName = null;
        if (!TextUtils.isEmpty(filepath)) {
            // The package name is read from the downloaded APK itself; it stays null when the
            // broadcast carried no path.
            pkgName = PackageUtils.getPackageName(context, new File(filepath));
        }
        // Chooses the new state: if the package is already on the device, the row becomes
        // STATUS_INSTALLED and can be launched; otherwise it becomes STATUS_INSTALL and can be
        // installed.
        boolean pkgInstalled = PackageUtils.packageInstalled(context, pkgName);
        int size = getDataSize();
        // 下载成功 修改状态
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            String apkUrl = entity.getUrl();
            if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                entity.setState(
                        pkgInstalled ? Constants.STATUS_INSTALLED : Constants.STATUS_INSTALL); //已经安装 ，状态为 已打开
                // The downloaded count is set to the full file size, for example 5 242 880 for a 5
                // MB file, so the progress reads complete. The size field keeps the value from the
                // last progress event.
                entity.setDownloaded(fileSize);
                entity.setPath(filepath);

                notifyItemChanged(i);
                dao.update(entity);
            }

        }
        MobclickAgent.onEvent(this.context, "download_success"); // download success
        // Saves the path under the package name. installApk then runs, which may start the
        // installer and send the install report.
        ObjectSavedInstance.save(pkgName, filepath);
        installApk(filepath, url);
    }

    /**
     * 分发取消方法
     */
    private void dispatchCancel(Intent intent) {
        // A cancelled task keeps its row and puts it in STATUS_PAUSE, so performDownloadAction
        // will later try to resume it or start it again.
        String url = intent.getStringExtra(CALLBACK_URL);
        String filepath = intent.getStringExtra(CALLBACK_PATH);
        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            String apkUrl = entity.getUrl();
            if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                entity.setPath(filepath);
                entity.setState(Constants.STATUS_PAUSE);
                notifyItemChanged(i);
                dao.update(entity);
            }

        }
    }

    /**
     * 分发失败方法
     */
    private void dispatchError(Intent intent) {
        // Rows move to STATUS_ERROR, which performDownloadAction handles the same way as a paused
        // row.
        String url = intent.getStringExtra(CALLBACK_URL);
        String filepath = intent.getStringExtra(CALLBACK_PATH);

        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            String apkUrl = entity.getUrl();
            if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                entity.setPath(filepath);
                entity.setState(Constants.STATUS_ERROR);
                notifyItemChanged(i);
                dao.update(entity);
            }

        }
    }

    /**
     * 分发下载进度改变事件
     */
    private void dispatchProgressChange(Intent intent) {
        // Each progress event forces STATUS_DOWNLOADING, so a row in STATUS_WAITING switches over
        // on the first event, and dao.update runs once per event.
        String url = intent.getStringExtra(CALLBACK_URL);
        String filepath = intent.getStringExtra(CALLBACK_PATH);
        long fileSize = intent.getLongExtra(CALLBACK_SIZE, 0l);
        long downloaded = intent.getLongExtra(CALLBACK_DOWNLOADED, 0l);
        int size = getDataSize();
        for (int i = 0; i < size; i++) {
            DownloadEntity entity = getData(i);
            String apkUrl = entity.getUrl();
            if (!TextUtils.isEmpty(apkUrl) && apkUrl.equals(url)) {
                entity.setState(Constants.STATUS_DOWNLOADING);
                entity.setPath(filepath);
                entity.setSize(fileSize);
                entity.setDownloaded(downloaded);

                notifyItemChanged(i);
                dao.update(entity);
            }
        }
    }

    /**
     * 本地广播 下载回调接受者
     */
    BroadcastReceiver downloadCallbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the action before reading "what"; values outside the five result names
            // fall to default and are ignored.
            if (ACTION_DOWNLOAD_CALLBACK.equals(intent.getAction())) {
                String what = intent.getStringExtra("what");
                switch (what) {
                    case RESULT_PREPARE:
                        dispatchPrepare(intent);
                        break;
                    case RESULT_SUCCESS:
                        dispatchSuccess(intent);
                        break;
                    case RESULT_ERROR:
                        dispatchError(intent);
                        break;
                    case RESULT_CANCEL:
                        dispatchCancel(intent);
                        break;
                    case RESULT_PROGRESS_CHANGE:
                        dispatchProgressChange(intent);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 数据ViewHolder
     */
    public abstract class BaseViewHolder extends ViewHolder {

        /**
         * Base holder for download rows; its actions always act on the entity at
         * getLayoutPosition(), so they follow the row currently bound to this holder.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Handler for the row's download button. In states that start network transfer (DOWNLOAD,
         * PAUSE, ERROR) and when not on Wi-Fi, it asks for confirmation in a MaterialDialog.
         * "Continue" runs performDownloadAction and "cancel" only closes the dialog. Every other
         * state acts at once.
         */
        public void responseDownload() {
            MobclickAgent.onEvent(context, "download_clicked"); // download clicked
            DownloadEntity entity = DownloadAdapter.this
                    .getData(getLayoutPosition());
            int state = entity.getState();
            // 开始或继续下载时 若未连接wifi 先弹窗确认
            if (state == Constants.STATUS_DOWNLOAD
                    || state == Constants.STATUS_PAUSE || state == Constants.STATUS_ERROR) {
                if (Network.isWifi(context)) {
                    performDownloadAction();
                } else {
                    final MaterialDialog dialog = new MaterialDialog(context);
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(R.string.continue_download_under_no_wifi);
                    dialog.setPositiveButton(R.string.continues,
                            new MaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    View v) {
                                    performDownloadAction();
                                    dialog.dismiss();
                                }
                            });
                    dialog.setNegativeButton(R.string.cancel,
                            new MaterialDialog.OnClickListener() {
                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            } else {
                performDownloadAction();
            }
        }


        /**
         * Chooses the action from the row's current state. Start and restart move the row to
         * STATUS_WAITING. Pause leaves the state for a later callback to change. INSTALL and
         * INSTALLED use the stored path or package.
         */
        public void performDownloadAction() {
            DownloadEntity entity = DownloadAdapter.this
                    .getData(getLayoutPosition());
            int state = entity.getState();
            switch (state) {
                case Constants.STATUS_DOWNLOAD:
                    // The row moves to STATUS_WAITING only when a task was actually created; a
                    // null result (low space or empty URL) leaves it unchanged.
                    if (newDownloadTask() != null) {
                        MobclickAgent.onEvent(context, "download_count"); // download count
                        entity.setState(Constants.STATUS_WAITING);
                        notifyItemChanged(getLayoutPosition());
                    }
                    break;
                case Constants.STATUS_DOWNLOADING:
                    // The result of the pause is ignored and the row state is not changed here; it
                    // changes only if a callback broadcast follows.
                    pauseDownloadTask();
                    break;
                case Constants.STATUS_PAUSE:
                case Constants.STATUS_ERROR:
                    // 无法继续时重新下载
                    if (!resumeDownloadTask()) {
                        if (newDownloadTask() != null) {
                            MobclickAgent.onEvent(context, "download_count"); // download count
                            entity.setState(Constants.STATUS_WAITING);
                            notifyItemChanged(getLayoutPosition());
                        }
                    }
                    break;
                case Constants.STATUS_INSTALL:
                    // Installs from the path saved by the dispatch methods; a deleted file shows a
                    // toast instead of trying.
                    String filePath = entity.getPath();
                    // 安装
                    if (TextUtils.isEmpty(filePath)
                            || new File(filePath).exists() == false) {
                        Toast.makeText(context,
                                R.string.cannot_find_installation_file,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (PackageUtils.installApk(context, new File(filePath))) {
                            // 通知后台 该软件已安装
                            installApkForReward(entity.getId());
                        } else {
                            Toast.makeText(context, R.string.install_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case Constants.STATUS_INSTALLED:
                    // Launches by the package stored on the entity; an empty package or a failed
                    // start shows the same failure toast and sends no report.
                    String pkgName = entity.getPkg();
                    if (TextUtils.isEmpty(pkgName)) {
                        Toast.makeText(context, R.string.launch_application_failure,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (PackageUtils.startActivity(context, pkgName)) {
                            launchAppForReward(entity.getId());
                        } else {
                            Toast.makeText(context, R.string.launch_application_failure,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Returns null when free space is below 1024 * 1024 * 100 = 104 857 600 bytes or when the
         * URL is empty. The file is named by the MD5 of the URL inside the app's external
         * "downloads" directory, so a given URL always maps to the same file. A task that
         * DownloadManager returns in PAUSE is resumed before being handed back.
         */
        public Download newDownloadTask() {
            Download download = null;
            long freeSpace = getSDFreeSize();
            /**当SDCARD的空间剩余不足100M时不让下载 */
            if (freeSpace < 1024 * 1024 * 100) {
                Toast.makeText(context, R.string.insufficient_storage,
                        Toast.LENGTH_SHORT).show();
            } else {
                DownloadEntity entity = DownloadAdapter.this.getData(getLayoutPosition());
                String url = entity.getUrl();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, "下载地址为空", Toast.LENGTH_SHORT).show();
                } else {
                    String storeName = ISecurity.MD5(url);
                    File storeFilePath = new File(context.getExternalFilesDir("downloads"),
                            storeName);
                    download = DownloadManager
                            .download(context, url, storeFilePath);
                    if (download.getStatus() == Download.Status.PAUSE) {
                        download.resume();
                    }
                }
            }
            return download;
        }

        /**
         * Free bytes are available blocks times block size, for example 25 000 blocks × 4096 = 102
         * 400 000 bytes, which is under the 104 857 600 limit and blocks a new download.
         */
        public long getSDFreeSize() {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs sf = new StatFs(path.getPath());
            final long blockSize = sf.getBlockSize();
            final long freeBlocks = sf.getAvailableBlocks();
            return freeBlocks * blockSize; // 单位Byte
        }

        /**
         * Returns false when the row has no URL or DownloadManager holds no task for it; otherwise
         * it returns the task's own pause result.
         */
        public boolean pauseDownloadTask() {
            DownloadEntity entity = DownloadAdapter.this.getData(getLayoutPosition());
            String url = entity.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Download download = DownloadManager.getDownload(url);
                if (download != null) {
                    return download.pause();
                }
            }
            return false;
        }

        /**
         * Returns false in the same cases as pauseDownloadTask, which makes performDownloadAction
         * start a fresh task.
         */
        public boolean resumeDownloadTask() {
            DownloadEntity entity = DownloadAdapter.this.getData(getLayoutPosition());
            String url = entity.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Download download = DownloadManager.getDownload(url);
                if (download != null) {
                    return download.resume();
                }
            }
            return false;
        }

        public void cancelDownloadTask() {
            int position = getLayoutPosition();
            // The entity is read before removeData, because after removal this position holds the
            // next row.
            DownloadEntity entity = DownloadAdapter.this.getData(position);
            DownloadAdapter.this.removeData(position);
            // The list is updated first so the row disappears at once; the task, the partial file
            // and the database record are then removed in that order.
            DownloadAdapter.this.notifyItemRemoved(position);

            DownloadManager.cancel(entity.getUrl());
            String filePath = entity.getPath();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            int id = entity.getId();
            // The database record is deleted by entity id, not by URL.
            dao.delete(id);
        }
    }
}
