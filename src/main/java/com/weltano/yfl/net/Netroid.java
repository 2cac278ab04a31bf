/*
 * A static facade over a Netroid request queue and file downloader, plus a response listener that
 * parses the server's JSON envelope. init must be called before any other method, because add,
 * download, requestImage and the cache helpers all use the static fields it sets; calling it again
 * replaces both. ResponseListener turns the raw string into a code, message, success flag, record
 * count and a typed data array, then hands that array to the subclass's onSuccess(T[]).
 */
package com.weltano.yfl.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Netroid {
    private static RequestQueue sQueue;
    private static FileDownloader sFileDownloader;

    private Netroid() {
    }

    public static void init(Context context) {
        sQueue = new RequestQueue();
        // The downloader is built on the same queue, so downloads and ordinary requests share it.
        sFileDownloader = new FileDownloader(sQueue);
    }

    public static void add(Request<?> request) {
        sQueue.add(request);
    }

    public static void add(Request<?> request, boolean forceUpdate) {
        // The flag is set before queuing; true asks Netroid to skip its cache for this request.
        request.setForceUpdate(forceUpdate);
        sQueue.add(request);
    }

    /**
     * 使该接口所有已缓存的响应失效（不论参数）。同一接口在代码中用了不同的主机名，故只比较路径。
     */
    public static void forceUpdate(String url) {
        String path = getPath(url);
        Iterator<String> keys = sQueue.getCache().keys().iterator();
        while (keys.hasNext()) {
            // Only paths are compared, so cached entries for this endpoint are removed whatever
            // their host or query string. For example, one key with host a and query p=1 and
            // another with host b and no query both reduce to /x/list.
            if (getPath(keys.next()).equals(path)) keys.remove();
        }
    }

    private static String getPath(String url) {
        // Strips a leading scheme and host, then drops everything from the first '?'. A string
        // with no scheme keeps its start, so path?q=1 becomes path, and a bare scheme-and-host
        // string becomes "".
        return url.replaceFirst("^\\w+://[^/?]*", "").split("\\?")[0];
    }

    public static void clearCache() {
        sQueue.getCache().clear();
    }

    public static FileDownloader.DownloadController download(String storeFilePath, String url, Listener<Void> listener) {
        return sFileDownloader.add(storeFilePath, url, listener);
    }

    public static void requestImage(String url, int maxWidth, int maxHeight, TimeUnit unit, int amount, Listener<Bitmap> listener) {
        // RGB_565 uses two bytes per pixel instead of four, but it has no alpha channel.
        ImageRequest request = new ImageRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
        // Each image's cache lifetime is set to amount units of unit.
        request.setCacheExpireTime(unit, amount);
        sQueue.add(request);
    }

    /**
     * 解析服务器返回的 {"code":..,"message":..,"issuccess":..,"recordcount":..,"data":[..]}，
     * data 按 T 转为数组；T 为 Void 时不解析 data。
     */
    public abstract static class ResponseListener<T> extends Listener<String> {
        private final Class<T> mClass;
        private int mCode;
        private String mMessage;
        private int mSuccess;
        private int mRecordCount;

        @SuppressWarnings("unchecked")
        public ResponseListener() {
            // Reads T from the direct superclass's type argument, so this only works for a
            // subclass declared as extending ResponseListener with a concrete type, such as an
            // anonymous class. A generic subclass like DefaultResponseListener must pass the class
            // instead.
            mClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public ResponseListener(Class<T> clazz) {
            mClass = clazz;
        }

        public int getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public int isSuccess() {
            return mSuccess;
        }

        public int getRecordCount() {
            return mRecordCount;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(String response) {
            // This empty typed array is both the result when data is missing or T is Void and the
            // type template for toArray.
            T[] data = (T[]) Array.newInstance(mClass, 0);
            try {
                JSONObject json = JSON.parseObject(response);
                // getIntValue gives 0 for a missing key, so an absent code, flag or count reads as
                // 0.
                mCode = json.getIntValue("code");
                mMessage = json.getString("message");
                mSuccess = json.getIntValue("issuccess");
                mRecordCount = json.getIntValue("recordcount");
                JSONArray array = json.getJSONArray("data");
                // Skipping Void lets callers that only need the envelope avoid converting data.
                if (array != null && mClass != Void.class) {
                    List<T> list = array.toJavaList(mClass);
                    data = list.toArray(data);
                }
            } catch (RuntimeException e) {
                onError(new NetroidError(e));
                return;
            }
            // Called whatever the code value is, so subclasses must check getCode themselves, as
            // WelfareFragment does.
            onSuccess(data);
        }

        public abstract void onSuccess(T[] response);
    }
}
