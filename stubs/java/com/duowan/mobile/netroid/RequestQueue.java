// Stand-in for the Netroid library's RequestQueue: runs requests on worker threads over
// HttpURLConnection, answers from the cache while a response is fresh, and delivers every
// callback on the main thread.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int PRE_EXECUTE = 0, USED_CACHE = 1, NETWORKING = 2, SUCCESS = 3,
            ERROR = 4, CANCEL = 5, FINISH = 6;

    /**
     * Requests run on an unbounded cached thread pool, whereas Netroid's queue, like Volley's,
     * runs a fixed number of network dispatcher threads.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Cache mCache = new Cache();

    public Cache getCache() {
        return mCache;
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        mHandler.post(task);
    }

    public <T> Request<T> add(final Request<T> request) {
        deliver(request, PRE_EXECUTE, null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(Request<T> request) {
        long expireTime = request.getCacheExpireTime();
        Object cached = expireTime > 0 && !request.isForceUpdate() ? mCache.get(request.getCacheKey()) : null;
        if (request.isCanceled()) {
            deliver(request, CANCEL, null);
        } else if (cached != null) {
            deliver(request, USED_CACHE, null);
            deliver(request, SUCCESS, cached);
        } else {
            deliver(request, NETWORKING, null);
            try {
                T response;
                while (true) {
                    try {
                        response = execute(request);
                        break;
                    } catch (Exception e) {
                        NetroidError error = new NetroidError(e);
                        if (request.isCanceled()) throw error;
                        request.getRetryPolicy().retry(error);
                    }
                }
                if (expireTime > 0 && response != null) mCache.put(request.getCacheKey(), response, expireTime);
                deliver(request, request.isCanceled() ? CANCEL : SUCCESS, response);
            } catch (NetroidError e) {
                deliver(request, request.isCanceled() ? CANCEL : ERROR, e);
            }
        }
        deliver(request, FINISH, null);
    }

    private <T> T execute(Request<T> request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            Map<String, String> params = request.getParams();
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new NetroidError("HTTP " + code);
            return request.parseNetworkResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Request<?> request, final int what, final Object data) {
        final Listener<Object> listener = (Listener<Object>) request.getListener();
        if (listener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case PRE_EXECUTE: listener.onPreExecute(); break;
                    case USED_CACHE: listener.onUsedCache(); break;
                    case NETWORKING: listener.onNetworking(); break;
                    case SUCCESS: listener.onSuccess(data); break;
                    case ERROR: listener.onError((NetroidError) data); break;
                    case CANCEL: listener.onCancel(); break;
                    default: listener.onFinish(); break;
                }
            }
        });
    }
}
