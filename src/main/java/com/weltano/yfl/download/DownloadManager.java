/*
 * Keeps a process-wide table of downloads keyed by url, so a url that is still waiting,
 * downloading or paused is not started twice. It also discards one or all of them on request.
 */
package com.weltano.yfl.download;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DownloadManager {
    /**
     * Static, so entries outlive any dialog that started them.
     */
    private static final HashMap<String, Download> downloads = new HashMap<String, Download>();


    private DownloadManager() {
        // Throws so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    public static Download download(Context context, String url, File saveFile) {
        Download download = downloads.get(url);
        // A WAITING, DOWNLOADING or PAUSE entry is returned as is and saveFile is ignored; any
        // other status starts a fresh Download, and the put below replaces the old entry under the
        // same url.
        if (download != null) {
            switch (download.getStatus()) {
                case WAITING:
                case DOWNLOADING:
                case PAUSE:
                    // 在下载中的
                    return downloads.get(url);
                default:
                    downloads.remove(download);
                    break;
            }
        }

        download = new Download(url, saveFile);
        download.start(context);

        downloads.put(url, download);

        return download;
    }

    public static void cancel(String url) {
        Download download = getDownload(url);
        if (download != null) {
            download.discard();
            downloads.remove(url);
        }
    }

    public static void cancelAll() {
        if (downloads.size() == 0) return;

        Set<String> keys = downloads.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Download download = downloads.get(key);
            if (download != null)
                download.discard();
        }
        // Cleared only after the loop, so the key set is not modified while it is being iterated.
        downloads.clear();
    }

    public static Download getDownload(String url) {
        return downloads.get(url);
    }

    /**
     * Empties the table without discarding, unlike cancelAll, so running downloads carry on but
     * can no longer be found by url.
     */
    public static void clearAllDownloads() {
        downloads.clear();
    }

}
