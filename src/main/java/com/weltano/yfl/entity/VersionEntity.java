/*
 * Result of an update check. It holds a status where 0 means already current, the new version
 * string, APK address, release notes, package size and a flag where 1 means the update is forced.
 * It is a plain bean; any decision about whether to update is made by the caller from status and
 * forced.
 */
package com.weltano.yfl.entity;

/**
 * 版本更新信息
 */
public class VersionEntity extends Entity {

	private int status;// 0:已是最新
	private String version;
	private String apkurl;
	private String note;
	private long size;
	/**
	 * Compared as an int, so only the value 1 has the documented forced meaning.
	 */
	private int forced;// 1:强制更新

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setForced(int forced) {
		this.forced = forced;
	}

	public int getForced() {
		return forced;
	}
}
