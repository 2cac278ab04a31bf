/*
 * Describes one installable package and its download progress: remote address, package name, total
 * size, local file path, amount downloaded so far and a state code. It is a plain bean. Size and
 * downloaded are longs in the same unit, so progress is downloaded / size, computed by the caller.
 */
package com.weltano.yfl.entity;

/**
 * 安装包信息（下载地址、包名、大小、下载状态）
 */
public class PackageEntity extends Entity {

	private String url;// 安装包地址
	private String pkg;// 包名
	private long size;// 文件大小
	private String path;// 本地文件路径
	private long downloaded;// 已下载大小
	private int state;// 下载状态，见 Constants.STATUS_*

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getPkg() {
		return pkg;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
