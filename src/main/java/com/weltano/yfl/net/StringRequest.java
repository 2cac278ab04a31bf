/*
 * Sends a parameter map as a form request and returns the response body decoded as UTF-8. Each
 * parsed response also passes its Date header to ServerTime, so server time stays current. Cached
 * responses are keyed by URL plus the sorted parameters.
 */
package com.weltano.yfl.net;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

/**
 * 以表单 POST 参数，响应体按 UTF-8 交给 listener
 */
public class StringRequest extends Request<String> {
    private final Map<String, String> mParams;

    public StringRequest(String url, Map<String, String> params, Listener<String> listener) {
        super(url, listener);
        mParams = params;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    /** 同一接口按参数分别缓存 */
    @Override
    public String getCacheKey() {
        // TreeMap sorts by key, so {b=2, a=1} and {a=1, b=2} give the same key, url?{a=1, b=2},
        // while different values get separate cache entries.
        return getUrl() + "?" + new TreeMap<String, String>(mParams);
    }

    @Override
    protected String parseNetworkResponse(HttpURLConnection connection) throws IOException {
        // getDate gives 0 when there is no Date header, and update ignores values that are not
        // positive.
        ServerTime.update(connection.getDate());
        return new String(readBody(connection), "UTF-8");
    }
}
