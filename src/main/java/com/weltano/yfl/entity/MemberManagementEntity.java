/*
 * Member holder: ids, levels and status codes as plain ints, plus username, nickname and
 * mobilephone, which have setters only and are read only through getName.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 圈子成员
 */
public class MemberManagementEntity extends Entity {

	private int userid;
	private String head;
	private int level;// 1:会长 2:副会长
	private int userlevel;// 当前用户在圈子的等级
	private int status;// 0:未关注
	private int speakstatus;// 0:可发言 1:禁言
	private String username;
	private String nickname;
	private String mobilephone;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setSpeakstatus(int speakstatus) {
		this.speakstatus = speakstatus;
	}

	public int getSpeakstatus() {
		return speakstatus;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	/**
	 * 显示名：昵称、手机号（中间四位打码）、用户名、用户id，依次取第一个非空的
	 */
	public String getName() {
		// Example: with an empty nickname and mobilephone "12345678901", the regex keeps 123 and
		// 8901 and gives "123****8901". A phone without eleven consecutive digits comes back
		// unchanged. With every name empty and userid 0 or below, the result is "".
		return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(mobilephone) ? mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(username) ? username : userid > 0 ? String.valueOf(userid) : "";
	}
}
