/*
 * Ban state holder; the status code is stored as given and is not interpreted here.
 */
package com.weltano.yfl.entity;

/**
 * 封号状态
 */
public class BannedEntity extends Entity {

	private int status;
	private String reason;
	private int banmins;// 剩余封禁分钟数

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	public void setBanmins(int banmins) {
		this.banmins = banmins;
	}

	public int getBanmins() {
		return banmins;
	}
}
