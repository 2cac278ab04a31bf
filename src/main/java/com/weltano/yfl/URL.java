/*
 * Builds avatar and share page addresses by plain string concatenation, with no encoding of the
 * inserted values.
 */
package com.weltano.yfl;

import java.util.Locale;

public class URL {

    public enum AvatarSize {
        SMALL,
        MEDIUM
    }

    /**
     * 用户头像地址
     */
    public static String getAvatarUrl(String userId, AvatarSize size) {
        // Lowercasing with Locale.US keeps MEDIUM as "medium" even under locales with other case
        // rules.
        return "http://user.accounts.example/avatar/" + userId + "_" + size.name().toLowerCase(Locale.US) + ".jpg";
    }

    /**
     * 游戏分享页地址
     */
    public static String getShareUrl(int gameId) {
        return "http://share.example/game/" + gameId + ".html";
    }
}
