/*
 * Wraps PackageManager and intent calls for APK files and installed apps. It reads an archive's
 * package name, checks whether a package is installed, opens the system installer for a file and
 * launches an installed app. Failures come back as null or false, except a failed launch in
 * startActivity.
 */
package com.weltano.yfl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class PackageUtils {

    /**
     * 读取APK文件的包名，读不到返回null
     */
    public static String getPackageName(Context context, File apk) {
        // Flags 0 ask for basic info only; an unreadable or invalid archive gives null.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        return info == null ? null : info.packageName;
    }

    public static boolean packageInstalled(Context context, String pkg) {
        // A null or empty name returns false without asking PackageManager.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // The info itself is unused; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开系统安装界面
     */
    public static boolean installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed when the context is not an Activity, since starting an activity from other
        // contexts requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 启动已安装的应用
     */
    public static boolean startActivity(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // Null when the package is not installed or has no launchable activity.
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike installApk, nothing catches a failure here, so it reaches the caller.
        context.startActivity(intent);
        return true;
    }
}
