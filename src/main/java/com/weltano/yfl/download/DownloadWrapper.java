package com.weltano.yfl.download;

import com.weltano.yfl.entity.Entity;

/**
 *
 * 下载管理 包装类
 *
 *
 */
public class DownloadWrapper<T extends Entity> extends Entity {

    public static final int STATUS_DOWNLOAD = 0x0;
    public static final int STATUS_WAITING = 0x1;
    public static final int STATUS_DOWNLOADING = 0x2;
    public static final int STATUS_PAUSE = 0x3;
    public static final int STATUS_ERROR = 0x4;
    public static final int STATUS_INSTALL = 0x5;
    public static final int STATUS_INSTALLED = 0x6;

    private final T entity;
    private String filePath;
    private int state;
    private String pkgName;
    private long downloadedSize;
    private long fileSize;

    public DownloadWrapper(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
