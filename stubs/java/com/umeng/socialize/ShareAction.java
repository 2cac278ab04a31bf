package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/*
 * Stands in for Umeng share's ShareAction: the Umeng share service can't be had here, so the
 * title, text, link and picture go to Android's own ACTION_SEND chooser. Handing them over counts
 * as success and is reported for the first platform of the display list; no app to take them is
 * an error.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] platforms = {};
    private UMShareListener[] listeners = {};
    private String title, text, targetUrl;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        platforms = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners = list;
        return this;
    }

    /**
     * Success is reported as soon as the chooser opens, and onCancel never fires. Umeng's
     * ShareAction reports after the platform answers, and calls onCancel when the user backs out.
     */
    public void open() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TITLE, title);
        }
        String body = text == null ? "" : text;
        if (!TextUtils.isEmpty(targetUrl)) body = body.isEmpty() ? targetUrl : body + "\n" + targetUrl;
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (image != null && !TextUtils.isEmpty(image.getUrl())) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image.getUrl()));
        }
        SHARE_MEDIA platform = platforms.length > 0 ? platforms[0] : null;
        try {
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (ActivityNotFoundException e) {
            for (UMShareListener listener : listeners) listener.onError(platform, e);
            return;
        }
        for (UMShareListener listener : listeners) listener.onResult(platform);
    }
}
