// Stand-in for the Netroid library's Listener (not served by any registry): the callbacks of a
// request, all delivered on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {
    public void onPreExecute() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }

    public void onNetworking() {
    }

    public void onUsedCache() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
