/*
 * A settings screen. It shows four switches for saved yes/no preferences, checks the server for a
 * newer app version, clears cached data and files, and signs the user out. In onCreate the views
 * are looked up first and the checkboxes are filled from SettingPreference. Only after that are
 * the change listeners attached, so filling the boxes does not write anything back. From then on,
 * every change to a box, whether the box itself is tapped or its row is tapped, is saved right
 * away. The version check, cache clearing and logout each start from a click, and each sends or
 * asks for confirmation before it does its work.
 */
package com.weltano.yfl.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.dialog.UpdateVersionDialog;
import com.weltano.yfl.download.DownloadManager;
import com.weltano.yfl.entity.VersionEntity;
import com.weltano.yfl.net.Netroid;
import com.weltano.yfl.net.StringRequest;
import com.weltano.yfl.tools.AccountPreference;
import com.weltano.yfl.tools.SettingPreference;
import com.weltano.yfl.tools.UserPreference;
import com.weltano.yfl.utils.ArrayUtils;
import com.weltano.yfl.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class SettingActivity extends BaseActivity {

    /**
     * Each RelativeLayout is a whole settings row. The matching CheckBox is looked up inside that
     * row's view tree, so a row must exist before its box can be found.
     */
    RelativeLayout rlProvsFlow, rlSilentInstall, rlShowDanmu, rlDelPackage, rlCheckVer;
    CheckBox cbProvsFlow, cbSilentInstall, cbShowDanmu, cbDelPackage;
    FrameLayout flUserAgrees, flAbout, flClearBuf, flLogout;
    TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run after setContentView, because the lookups search the layout inflated there.
        // initView reads the fields that findViewById fills, so it must come second.
        findViewById();
        initView();

        // The checked-change listeners are attached after initView has called setChecked.
        // Attaching them earlier would make every restore call the matching preference setter
        // again.
        onProvincesFlowCheckListener();  // 省流量模式监听
        onSilentInstallCheckListener();  // 静默安装监听
        onShowDanmuCheckListener();      // 显示弹幕监听
        onDeletePackageCheckListener();  // 删除安装包监听
        // A row click calls toggle(), which fires the checked-change listener attached just above.
        // Tapping a row therefore saves the preference the same way as tapping the box.
        onCheckItemListener();
        onCheckVersionListener();        // 检查更新监听
        onUserAgreesListener();          // 用户协议监听
        onAboutListener();               // 关于页面监听
        onClearBufferListener();
        onLogoutAccountListener();
        // The same version literal is sent as the "version" parameter in checkNewVersion and is
        // compared against the server's version there.
        tvVersion.setText("1.4.5");
    }

    /**
     * Takes no arguments, so it overloads Activity.findViewById(int) and does not replace it. Each
     * call inside resolves to the int overload inherited from Activity.
     */
    private void findViewById() {
        rlProvsFlow = (RelativeLayout) findViewById(R.id.rl_setting_provinces_flow_mode);
        rlSilentInstall = (RelativeLayout) findViewById(R.id.rl_setting_silent_install);
        rlShowDanmu = (RelativeLayout) findViewById(R.id.rl_setting_show_danmaku);
        rlDelPackage = (RelativeLayout) findViewById(R.id.rl_setting_delete_package);
        rlCheckVer = (RelativeLayout) findViewById(R.id.rl_setting_check_version);

        flUserAgrees = (FrameLayout) findViewById(R.id.fl_setting_user_agreement);
        flAbout = (FrameLayout) findViewById(R.id.fl_setting_about);
        flClearBuf = (FrameLayout) findViewById(R.id.fl_setting_clear_buffer);
        flLogout = (FrameLayout) findViewById(R.id.fl_setting_logout_account);

        // The box is searched for only inside its row's subtree, not the whole window.
        cbProvsFlow = (CheckBox) rlProvsFlow.findViewById(R.id.cb_setting_provinces_flow_mode);
        cbSilentInstall = (CheckBox) rlSilentInstall.findViewById(R.id.cb_setting_silent_install);
        cbShowDanmu = (CheckBox) rlShowDanmu.findViewById(R.id.cb_setting_show_danmaku);
        cbDelPackage = (CheckBox) rlDelPackage.findViewById(R.id.cb_setting_delete_package);

        tvVersion = (TextView) findViewById(R.id.tv_setting_version_value);

    }

    /**
     * Copies each stored boolean into its checkbox. No listener is attached yet at this point, so
     * nothing is written back.
     */
    private void initView() {
        if (SettingPreference.isProvincesFlowMode(SettingActivity.this)) {
            cbProvsFlow.setChecked(true);
        } else {
            cbProvsFlow.setChecked(false);
        }

        if (SettingPreference.isSilentInstall(SettingActivity.this)) {
            cbSilentInstall.setChecked(true);
        } else {
            cbSilentInstall.setChecked(false);
        }

        if (SettingPreference.isShowDanmaku(SettingActivity.this)) {
            cbShowDanmu.setChecked(true);
        } else {
            cbShowDanmu.setChecked(false);
        }

        if (SettingPreference.isDelPackage(SettingActivity.this)) {
            cbDelPackage.setChecked(true);
        } else {
            cbDelPackage.setChecked(false);
        }
    }

    /**
     * toggle() flips the box and notifies its OnCheckedChangeListener, so no preference is written
     * here directly.
     */
    private void onCheckItemListener() {
        rlProvsFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbProvsFlow.toggle();
            }
        });

        rlSilentInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSilentInstall.toggle();
            }
        });
        rlShowDanmu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbShowDanmu.toggle();
            }
        });
        rlDelPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbDelPackage.toggle();
            }
        });
    }

    /**
     * 省流量模式
     */
    private void onProvincesFlowCheckListener() {
        // Writes on every change, with no batching or undo. The stored value always matches the
        // box once a change has happened.
        cbProvsFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPreference.setProvincesFlowMode(SettingActivity.this, isChecked);
            }
        });
    }

    /**
     * 静默安装
     */
    private void onSilentInstallCheckListener() {
        cbSilentInstall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPreference.setSilentInstall(SettingActivity.this, isChecked);
            }
        });
    }

    /**
     * 显示弹幕
     */
    private void onShowDanmuCheckListener() {
        cbShowDanmu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPreference.setShowDanmaku(SettingActivity.this, isChecked);
            }
        });
    }

    /**
     * 删除安装包
     */
    private void onDeletePackageCheckListener() {
        cbDelPackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPreference.setDelPackage(SettingActivity.this, isChecked);
            }
        });
    }

    /**
     * 检查更新
     */
    private void onCheckVersionListener() {
        rlCheckVer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkNewVersion();
            }
        });
    }

    /**
     * 检查软件是否有更新
     */
    private void checkNewVersion() {
        // The request carries the local version literal and the channel id from the application
        // context.
        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1.4.5");
        params.put("channel", getAppContext().getChannelId());

        StringRequest request = new StringRequest("http://api.service.example/account/checkversion", params,
                new Netroid.ResponseListener<VersionEntity>() {

                    @Override
                    public void onSuccess(VersionEntity[] response) {
                        // If the response is null or empty, nothing is shown to the user at all.
                        if (!ArrayUtils.isEmpty(response)) {
                            VersionEntity versionEntity = response[0];
                            // A status of 0 returns before the version, URL or other fields are
                            // read.
                            if (versionEntity.getStatus() == 0) { // 最新版本
                                showToast(getString(R.string.current_version_is_latest));
                                return;
                            }
                            String version = versionEntity.getVersion();
                            String url = versionEntity.getApkurl();
                            // A missing version or download URL is treated the same as being up to
                            // date.
                            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(url)) {
                                String currVersion = "1.4.5";
                                // The update dialog opens only when compareVersion returns below
                                // zero. A result of zero or above shows the "latest" toast.
                                if (Utils.compareVersion(currVersion, version) < 0) {
                                    new UpdateVersionDialog.Build(SettingActivity.this)
                                            .setUrl(url)
                                            .setVersion(version)
                                            .setMessage(versionEntity.getNote())
                                            .setSize(versionEntity.getSize())
                                            .setForced(versionEntity.getForced() == 1)
                                            .show();
                                } else {
                                    showToast(getString(R.string.current_version_is_latest));
                                }
                            } else {
                                // 最新版本
                                showToast(getString(R.string.current_version_is_latest));
                            }
                        }

                    }
                }
        );
        // Netroid.add queues the request, and this method returns at once. The listener runs
        // later, when the response arrives.
        Netroid.add(request);
    }

    /**
     * 用户协议
     */
    private void onUserAgreesListener() {
        flUserAgrees.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the agreement HTML bundled in the app's assets, shown inside
                // WebBaseActivity under the given title.
                WebBaseActivity.accessTo(SettingActivity.this, "用户协议", "file:///android_asset/agreement.html");
            }
        });
    }

    /**
     * 关于页面
     */
    private void onAboutListener() {
        flAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.class, null);
            }
        });
    }

    /**
     * 清除缓存
     * <p>
     * 清除网络缓存、图片缓存，/data/data/包名/下的databases和shared_prefs中的文件，
     * 以及外部存储中downloads和version目录下的文件
     * <p>
     * 监听清除缓存
     */
    private void onClearBufferListener() {
        flClearBuf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cache is cleared only after the user taps the positive button. Cancelling or
                // touching outside the dialog just closes it.
                MaterialDialog builder = new MaterialDialog(SettingActivity.this);
                builder.setCanceledOnTouchOutside(true)
                        .setTitle(R.string.clear_buffer)
                        .setMessage(R.string.determine_clear_buffer)
                        .setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {

                            @Override
                            public void onClick(MaterialDialog dialog,
                                                View whichButton) {
                                // execute() only schedules the task, so the dialog closes while
                                // clearing is still running.
                                new ClearBufferAsyncTask().execute();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {

                            @Override
                            public void onClick(MaterialDialog dialog,
                                                View whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * 清除缓存异步任务
     */
    class ClearBufferAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clears, in order, the Netroid cache, Fresco's image caches, and then the files under
            // the app's databases and shared_prefs folders and its external downloads and version
            // folders.
            Netroid.clearCache();
            Fresco.getImagePipeline().clearCaches();
            deleteFilesByDirectory(new File("/data/data/" + getPackageName() + "/databases"));
            deleteFilesByDirectory(new File("/data/data/" + getPackageName() + "/shared_prefs"));
            // getExternalFilesDir can return null when external storage is unavailable.
            // deleteFilesByDirectory skips a null directory.
            deleteFilesByDirectory(getExternalFilesDir("downloads"));
            deleteFilesByDirectory(getExternalFilesDir("version"));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, only after every delete in doInBackground has finished. The
            // "finished" toast follows it.
            DownloadManager.clearAllDownloads();
            dismissDialog();
            showToast(R.string.clear_buffer_finish);
        }

    }

    /**
     * 删除文件夹下面所包含的所有文件
     *
     * @param directory 要删除的文件夹
     */
    public void deleteFilesByDirectory(File directory) {
        // Does nothing for null, missing or non-directory input. It deletes only the direct
        // children: File.delete does not recurse, so a subdirectory that still holds files stays,
        // and each delete's result is not checked.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    private void onLogoutAccountListener() {
        flLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出登录
                if (TextUtils.isEmpty(getAppContext().getLoginUserId())) {
                    showToast("亲，你一直未登录");
                } else {
                    MaterialDialog builder = new MaterialDialog(SettingActivity.this);
                    builder.setCanceledOnTouchOutside(true)
                            .setTitle(R.string.exit_account)
                            .setMessage(R.string.determine_exit_from_current_account)
                            .setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {

                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    View whichButton) {
                                    // Clears the in-memory user id first, then empties and commits
                                    // both AccountPreference and UserPreference.
                                    getAppContext().setUserId("");
                                    AccountPreference pref = new AccountPreference(getApplicationContext());
                                    pref.clear();
                                    pref.commit();
                                    UserPreference userPref = new UserPreference(getApplicationContext());
                                    userPref.clear();
                                    userPref.commit();
                                    dialog.dismiss();
                                    // SplashActivity is started before finishAllActivity is
                                    // called.
                                    startActivity(SplashActivity.class, null);
                                    getAppContext().finishAllActivity();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {

                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    View whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });
    }

}
