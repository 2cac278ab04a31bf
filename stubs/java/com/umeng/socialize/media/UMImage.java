package com.umeng.socialize.media;

import android.content.Context;

/* Stands in for Umeng share's UMImage: the address of the picture shared. */
public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
