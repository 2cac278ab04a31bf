/*
 * Walks the user through an app update in up to three dialogs: an update prompt showing an HTML
 * release note, a download dialog with live progress, and an install prompt. show() picks the
 * entry point by checking whether a file named from the hashed url already exists in the app's
 * external "version" folder, and if so goes straight to the install prompt. The download dialog
 * starts the transfer through DownloadManager and registers a local broadcast receiver. That
 * receiver updates the progress views and, on success, dismisses the dialog and opens the install
 * prompt. Most buttons also report their dialog and action to the optional OnClickListener.
 */
package com.weltano.yfl.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.ISecurity;
import com.weltano.yfl.R;
import com.weltano.yfl.download.Download;
import com.weltano.yfl.download.DownloadManager;
import com.weltano.yfl.utils.PackageUtils;
import com.weltano.yfl.utils.Utils;

import java.io.File;

public class UpdateVersionDialog {
    /**
     * Download address, also hashed to name the stored APK, so it must be set before show().
     */
    private String url;
    private String version;
    private String message;
    /**
     * Expected APK size in bytes, used only as the total in the download dialog's first label
     * until a progress broadcast replaces it.
     */
    private long size;
    /**
     * When true, the update prompt's negative button finishes the hosting Activity instead of
     * closing, so context must then be an Activity or the cast throws.
     */
    private boolean isForced;
    private Context context;
    /**
     * Optional; every callback site checks it for null before calling.
     */
    private OnClickListener onClickListener;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public UpdateVersionDialog(Context context) {
        this.context = context;
    }

    /**
     * 显示版本更新提示
     */
    public void show() {
        // Same folder and name that createDownloadDialog passes to DownloadManager, so a file
        // written by an earlier download is found here and offered for install instead of
        // downloading again.
        File file = new File(context.getExternalFilesDir("version"), ISecurity.MD5(url));
        if (file.exists()) {
            createInstallDialog(file);
        } else {
            createUpdateDialog();
        }
    }

    /**
     * 创建更新提示对话框
     */
    private void createUpdateDialog() {
        final MaterialDialog dialog = new MaterialDialog(context);

        dialog
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.check_new_version)
                .setContentView(getMessageView())
                .setPositiveButton(R.string.update, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        createDownloadDialog();
                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(v, Type.UPDATE_DIALOG_POSITIVE);
                        }
                    }
                });

        if (isForced) {
            // No OnClickListener callback is fired on this path; the Activity is finished
            // directly.
            dialog.setNegativeButton("退出应用", new MaterialDialog.OnClickListener() {
                @Override
                public void onClick(MaterialDialog dialog, View v) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
        } else {
            dialog.setNegativeButton(R.string.close, new MaterialDialog.OnClickListener() {
                @Override
                public void onClick(MaterialDialog dialog, View v) {
                    dialog.dismiss();

                    if (onClickListener != null) {
                        onClickListener.onClick(v, Type.UPDATE_DIALOG_NEGATIVE);
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Renders message as HTML inside a WebView with no base URL, wrapped in a FrameLayout that
     * takes the full width and the content's height.
     */
    private View getMessageView() {
        FrameLayout parent = new FrameLayout(context);
        WebView view = new WebView(context);
        view.setHorizontalScrollBarEnabled(false);
        view.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return parent;
    }

    /**
     * 创建下载提示对话框
     */
    private void createDownloadDialog() {
        final String tag = ISecurity.MD5(url);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);

        final TextView tvMsg = (TextView) view.findViewById(R.id.message);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_download_progress);
        final TextView tvProgress = (TextView) view.findViewById(R.id.tv_download_progress);
        final MaterialDialog dialog = new MaterialDialog(context);

        tvMsg.setText(context.getString(R.string.the_update_version, version));
        // Starts the label at zero of the known total, i.e. formatFileSize(0) + "/" +
        // formatFileSize(size), until the first PROGRESS_CHANGE arrives.
        tvProgress.setText(Utils.formatFileSize(0) + "/" + Utils.formatFileSize(size));

        dialog
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.update)
                .setContentView(view)
                .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        // Discards only this url's download and drops it from the manager; the
                        // dismiss that follows also runs the dismiss listener below.
                        DownloadManager.cancel(url);
                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(v, Type.DOWNLOAD_DIALOG_NEGATIVE);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, including the one after a successful download,
                        // so the receiver is removed and DownloadManager.cancelAll discards every
                        // tracked download.
                        unregisterDownloadReceiver();
                    }
                })
                .show();

        // Registered before the download is started below, so broadcasts from that download reach
        // this receiver.
        registerDownloadReceiver();

        // Hands the receiver the views it updates; this happens before DownloadManager.download is
        // called, so the views are set before that download's first broadcast is sent.
        if (mDownloadReceiver != null) {
            mDownloadReceiver.setDownloadDialog(dialog);
            mDownloadReceiver.setProgressBar(progressBar);
            mDownloadReceiver.setTvProgress(tvProgress);
            mDownloadReceiver.setVersion(version);
        }

        // Same path that show() checks, so a completed file is recognised on the next show().
        File storeFilePath = new File(context.getExternalFilesDir("version"), tag);
        DownloadManager.download(context, url, storeFilePath);
    }

    /**
     * 创建安装提示对话框
     */
    private void createInstallDialog(final File file) {
        final MaterialDialog dialog = new MaterialDialog(context);

        dialog
                .setCanceledOnTouchOutside(false)
                .setTitle(R.string.prepared_new_version)
                .setMessage(context.getString(R.string.new_version_apk_downloaded, version))
                .setPositiveButton(R.string.install, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        PackageUtils.installApk(context, file);

                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(v, Type.INSTALL_DIALOG_POSITIVE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(MaterialDialog dialog, View v) {
                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(v, Type.INSTALL_DIALOG_NEGATIVE);
                        }
                    }
                })
                .show();
    }

    /**
     * Non-null only between registerDownloadReceiver and unregisterDownloadReceiver; the null
     * check in the latter keeps a second unregister from doing anything.
     */
    DownloadCallbackReceiver mDownloadReceiver;

    /**
     * Maps Download broadcasts onto the download dialog's views; PREPARE and CANCEL match no case
     * and are ignored, and KEY_URL is not checked, so broadcasts from any Download are handled.
     */
    class DownloadCallbackReceiver extends BroadcastReceiver {

        MaterialDialog downloadDialog;
        ProgressBar progressBar;
        TextView tvProgress;
        private String version = "";

        public void setDownloadDialog(MaterialDialog downloadDialog) {
            this.downloadDialog = downloadDialog;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setTvProgress(TextView tvProgress) {
            this.tvProgress = tvProgress;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The switch on a String needs this extra to be present in every broadcast.
            String what = intent.getStringExtra(Download.KEY_WHAT);

            switch (what) {
                case Download.PROGRESS_CHANGE:
                    long downloadedSize = intent.getLongExtra(Download.KEY_DOWNLOADED_SIZE, 0);
                    long fileSize = intent.getLongExtra(Download.KEY_FILE_SIZE, 0);
                    // Multiplies before dividing so integer division keeps whole percent: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) (downloadedSize * 100 / fileSize);
                    String str = Utils.formatFileSize(downloadedSize) + "/" + Utils.formatFileSize(fileSize);

                    if (tvProgress != null) {
                        tvProgress.setText(str);
                    }

                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    break;

                case Download.SUCCESS:
                    String filePath = intent.getStringExtra(Download.KEY_DATA);
                    if (downloadDialog != null) {
                        // Dismissing also runs the dialog's dismiss listener, which unregisters
                        // this receiver and cancels tracked downloads.
                        downloadDialog.dismiss();
                    }
                    // KEY_DATA holds the store file path on SUCCESS, and the outer class's
                    // createInstallDialog is reused for it.
                    createInstallDialog(new File(filePath));
                    break;

                case Download.ERROR:
                    // Only a toast is shown; the download dialog stays open with Cancel as the way
                    // out.
                    Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    /**
     * Creates a fresh receiver on each call and listens through LocalBroadcastManager, so only
     * broadcasts sent within this app process arrive.
     */
    public void registerDownloadReceiver() {
        mDownloadReceiver = new DownloadCallbackReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(mDownloadReceiver,
                new IntentFilter(Download.ACTION_DOWNLOAD_CALLBACK));
    }


    /**
     * Besides removing the receiver, it discards every download DownloadManager tracks, not only
     * this dialog's one.
     */
    public void unregisterDownloadReceiver() {
        if (mDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
            DownloadManager.cancelAll();
        }
    }

    /**
     * Identifies which dialog and button produced an OnClickListener callback.
     */
    public enum Type {
        // 提示更新对话框点击了确定按钮
        UPDATE_DIALOG_POSITIVE,
        // 提示更新对话框点击了取消按钮
        UPDATE_DIALOG_NEGATIVE,
        DOWNLOAD_DIALOG_POSITIVE,
        // 下载对话框点击了取消按钮
        DOWNLOAD_DIALOG_NEGATIVE,
        // 提示安装对话框点击了确定按钮
        INSTALL_DIALOG_POSITIVE,
        // 提示安装对话框点击了取消按钮
        INSTALL_DIALOG_NEGATIVE
    }


    /**
     * Handlers call this after their own action and after dismissing their dialog.
     */
    public interface OnClickListener {
        /**
         * 按钮点击回调
         *
         * @param v    点击了哪个按钮
         * @param type 哪个对话框
         */
        void onClick(View v, Type type);
    }

    /**
     * UpdateVersionDialog 建造器
     */
    public static class Build {
        /**
         * The instance being configured; every setter writes straight into its private fields
         * before show() runs.
         */
        UpdateVersionDialog mDialog;

        public Build(Context context) {
            mDialog = new UpdateVersionDialog(context);
        }

        /**
         * Returns the shown dialog, so a listener set on it afterwards still receives clicks,
         * because handlers read the field at click time.
         */
        public UpdateVersionDialog show() {
            mDialog.show();

            return mDialog;
        }


        public String getUrl() {
            return mDialog.url;
        }

        public Build setUrl(String url) {
            mDialog.url = url;

            return this;
        }

        public String getVersion() {
            return mDialog.version;
        }

        public Build setVersion(String version) {
            mDialog.version = version;

            return this;
        }

        public String getMessage() {
            return mDialog.message;
        }

        public Build setMessage(String message) {
            mDialog.message = message;

            return this;
        }

        public long getSize() {
            return mDialog.size;
        }

        public Build setSize(long size) {
            mDialog.size = size;

            return this;
        }

        public boolean isForced() {
            return mDialog.isForced;
        }

        public Build setForced(boolean forced) {
            mDialog.isForced = forced;

            return this;
        }
    }
}
