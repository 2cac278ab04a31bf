// Stand-in for the Netroid library's Request: a url, its form params (POST when there are any,
// else GET), the listener, the retry policy and the cache settings.
package com.duowan.mobile.netroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Request<T> {
    private final String mUrl;
    private final Listener<T> mListener;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private long mCacheExpireTime;
    private boolean mForceUpdate;
    private volatile boolean mCanceled;

    public Request(String url, Listener<T> listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public Listener<T> getListener() {
        return mListener;
    }

    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getCacheKey() {
        return mUrl;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /** Responses are kept this long; 0 (the default) keeps none. */
    public void setCacheExpireTime(TimeUnit unit, int amount) {
        mCacheExpireTime = unit.toMillis(amount);
    }

    public long getCacheExpireTime() {
        return mCacheExpireTime;
    }

    /** Skips a cached response and goes to the network. */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Runs on a worker thread with the connection's response code already in the 2xx range. */
    protected abstract T parseNetworkResponse(HttpURLConnection connection) throws IOException;

    protected static byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
