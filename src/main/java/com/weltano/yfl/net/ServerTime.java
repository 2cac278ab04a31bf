/*
 * Shifts local time by the gap to the latest response Date header; a header value of 0, which
 * means it is absent, keeps the old offset.
 */
package com.weltano.yfl.net;

/**
 * 服务器时间：本机时间加上与最近一次响应 Date 头的差值
 */
public class ServerTime {
    private static volatile long sOffset;

    public static long getTime() {
        return System.currentTimeMillis() + sOffset;
    }

    static void update(long serverTime) {
        if (serverTime > 0) sOffset = serverTime - System.currentTimeMillis();
    }
}
