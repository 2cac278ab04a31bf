/*
 * Account helpers: a file path on external storage, and saving a logged-in account record through
 * DataManager.
 */
package com.weltano.yfl.account;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.weltano.yfl.ISecurity;

import java.io.File;

public class Util {

    /**
     * 账号数据库文件在外部存储上的路径
     */
    public static String getPath(String name) {
        // Resolved against the shared external storage root, not an app-private folder.
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }

    /**
     * 保存登录的账号；hidePwd 为空时用 pwd 的 MD5
     */
    public static void insertAccount(Context context, long userId, String userName, String hidePwd, String pwd) {
        Account account = new Account();
        account.userid = userId;
        account.mName = userName;
        // If hidePwd is null or empty, the digest of pwd is stored, so pwd must then be non-null;
        // otherwise hidePwd is stored as given.
        account.mHidePwd = TextUtils.isEmpty(hidePwd) ? ISecurity.MD5(pwd) : hidePwd;
        new DataManager().insertAccount(account, context, userName);
    }
}
