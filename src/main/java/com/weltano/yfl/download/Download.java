/*
 * Wraps one file download started through the project's Netroid helper and reports its lifecycle
 * as local broadcasts on ACTION_DOWNLOAD_CALLBACK. Each broadcast carries KEY_WHAT naming the
 * event and KEY_URL, plus in KEY_DATA the temporary path, or the store path on success. Progress
 * and success broadcasts also carry the size extras. DownloadManager creates and starts instances,
 * and pause, resume, discard and getStatus all go through the controller that start() stores.
 */
package com.weltano.yfl.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.weltano.yfl.net.Netroid;

import java.io.File;

public class Download {
    /**
     * Values sent under KEY_WHAT, one for each listener callback.
     */
    public static final String PROGRESS_CHANGE = "progress_change";
    public static final String PREPARE = "prepare";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String CANCEL = "cancel";

    public static final String KEY_DOWNLOADED_SIZE = "downloaded_size";
    public static final String KEY_FILE_SIZE = "file_size";
    public static final String KEY_WHAT = "what";
    public static final String KEY_DATA = "_data";
    public static final String KEY_URL = "_url";
    public static final String ACTION_DOWNLOAD_CALLBACK = "com.weltano.yfl.action.DOWNLOAD_CALLBACK";
    private String url;
    private File storeFile;
    private File temporaryFile;

    /**
     * Local mirror of the controller's integer status constants, produced by getStatus.
     */
    public enum Status {
        WAITING,
        DOWNLOADING,
        PAUSE,
        SUCCESS,
        DISCARD
    }

    /**
     * Both paths come from the given file: the store path is its absolute path, and the temporary
     * path appends ".tmp", so /x/abc becomes /x/abc.tmp.
     */
    Download(String url, File file) {
        this.url = url;
        this.storeFile = new File(file.getAbsolutePath());
        this.temporaryFile = new File(file.getAbsolutePath() + ".tmp");
    }

    void start(Context context) {
        // Only the store path is handed to Netroid; the temporary path appears only in broadcasts.
        // This must run before pause, resume, discard or getStatus, since mDownloadController is
        // null until then.
        mDownloadController = Netroid.download(storeFile.getAbsolutePath(), url, new DownloadListener(context));
    }

    FileDownloader.DownloadController mDownloadController;


    class DownloadListener extends Listener<Void> {
        LocalBroadcastManager mBroadcastManager;
        /**
         * Time of the last prepare or progress broadcast, used to throttle progress updates.
         */
        long progressStateTime;

        public DownloadListener(Context context) {
            mBroadcastManager = LocalBroadcastManager.getInstance(context);
        }

        @Override
        public void onPreExecute() {
            Intent intent = new Intent(ACTION_DOWNLOAD_CALLBACK);
            intent.putExtra(KEY_WHAT, PREPARE);
            intent.putExtra(KEY_DATA, getTemporaryFile().getAbsolutePath());
            intent.putExtra(KEY_URL, getUrl());

            mBroadcastManager.sendBroadcast(intent);

            // Seeds the throttle so the first progress broadcast goes out no sooner than 800 ms
            // after preparation.
            progressStateTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccess(Void response) {
            Intent intent = new Intent(ACTION_DOWNLOAD_CALLBACK);
            intent.putExtra(KEY_WHAT, SUCCESS);
            // Both size extras carry the finished file's length, so a receiver computing a
            // percentage from them gets 100 for a non-empty file.
            intent.putExtra(KEY_FILE_SIZE, getStoreFile().length());
            intent.putExtra(KEY_DOWNLOADED_SIZE, getStoreFile().length());
            intent.putExtra(KEY_DATA, getStoreFile().getAbsolutePath());
            intent.putExtra(KEY_URL, getUrl());

            mBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onError(NetroidError error) {
            Intent intent = new Intent(ACTION_DOWNLOAD_CALLBACK);
            intent.putExtra(KEY_WHAT, ERROR);
            intent.putExtra(KEY_DATA, getTemporaryFile().getAbsolutePath());
            intent.putExtra(KEY_URL, getUrl());

            mBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onCancel() {
            Intent intent = new Intent(ACTION_DOWNLOAD_CALLBACK);
            intent.putExtra(KEY_WHAT, CANCEL);
            intent.putExtra(KEY_DATA, getTemporaryFile().getAbsolutePath());
            intent.putExtra(KEY_URL, getUrl());

            mBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onProgressChange(long fileSize, long downloadedSize) {
            // Drops an update if it comes under 800 ms after the previous broadcast or while not
            // DOWNLOADING. With prepare at 0 ms, calls at 500 and 900 ms send only the 900 ms one,
            // and the next can go out from 1700 ms.
            if ((System.currentTimeMillis() - progressStateTime) < 800
                    || getStatus() != Status.DOWNLOADING) {
                return;
            }
            Intent intent = new Intent(ACTION_DOWNLOAD_CALLBACK);
            intent.putExtra(KEY_WHAT, PROGRESS_CHANGE);
            intent.putExtra(KEY_FILE_SIZE, fileSize);
            intent.putExtra(KEY_DOWNLOADED_SIZE, downloadedSize);
            intent.putExtra(KEY_DATA, getTemporaryFile().getAbsolutePath());
            intent.putExtra(KEY_URL, getUrl());

            mBroadcastManager.sendBroadcast(intent);

            progressStateTime = System.currentTimeMillis();
        }
    }

    public boolean pause() {
        return mDownloadController.pause();
    }

    public boolean resume() {
        return mDownloadController.resume();
    }

    boolean discard() {
        return mDownloadController.discard();
    }

    /**
     * Any unknown controller value maps to WAITING, which DownloadManager treats as still active.
     */
    public Status getStatus() {
        Status status;
        switch (mDownloadController.getStatus()) {
            case FileDownloader.DownloadController.STATUS_WAITING:
                status = Status.WAITING;
                break;
            case FileDownloader.DownloadController.STATUS_DOWNLOADING:
                status = Status.DOWNLOADING;
                break;
            case FileDownloader.DownloadController.STATUS_PAUSE:
                status = Status.PAUSE;
                break;
            case FileDownloader.DownloadController.STATUS_SUCCESS:
                status = Status.SUCCESS;
                break;
            case FileDownloader.DownloadController.STATUS_DISCARD:
                status = Status.DISCARD;
                break;
            default:
                status = Status.WAITING;
                break;
        }

        return status;
    }

    public String getUrl() {
        return url;
    }

    public File getStoreFile() {
        return storeFile;
    }

    public File getTemporaryFile() {
        return temporaryFile;
    }
}
