/*
 * Pairs any Entity with the download fields inherited from PackageEntity, adding aliases that map
 * file path, downloaded size, file size and package name onto the inherited path, downloaded, size
 * and pkg accessors.
 */
package com.weltano.yfl.download;

import com.weltano.yfl.entity.Entity;
import com.weltano.yfl.entity.PackageEntity;

/**
 *
 * 下载管理 包装类
 *
 *
 */
public class DownloadWrapper<T extends Entity> extends PackageEntity {

    /**
     * Integer codes 0 to 6 for the download, waiting, downloading, pause, error, install and
     * installed states.
     */
    public static final int STATUS_DOWNLOAD = 0x0;
    public static final int STATUS_WAITING = 0x1;
    public static final int STATUS_DOWNLOADING = 0x2;
    public static final int STATUS_PAUSE = 0x3;
    public static final int STATUS_ERROR = 0x4;
    public static final int STATUS_INSTALL = 0x5;
    public static final int STATUS_INSTALLED = 0x6;

    /**
     * Final and assigned once in the constructor; getEntity returns this same reference.
     */
    private final T entity;

    public DownloadWrapper(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public String getFilePath() {
        return getPath();
    }

    public void setFilePath(String filePath) {
        setPath(filePath);
    }

    public long getDownloadedSize() {
        return getDownloaded();
    }

    public void setDownloadedSize(long downloadedSize) {
        setDownloaded(downloadedSize);
    }

    public long getFileSize() {
        return getSize();
    }

    public void setFileSize(long fileSize) {
        setSize(fileSize);
    }

    public String getPkgName() {
        return getPkg();
    }

    public void setPkgName(String pkgName) {
        setPkg(pkgName);
    }
}
