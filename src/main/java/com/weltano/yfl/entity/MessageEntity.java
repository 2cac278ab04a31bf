/*
 * Message holder: type, comment id and validity flags as ints, and sender data, content and date
 * as strings. Nickname and phone have setters only and feed getName.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 我的消息
 */
public class MessageEntity extends Entity {

	/**
	 * type and isvalid are stored as received and are not interpreted here.
	 */
	private int type;
	private int commentsid;
	private int isvalid;
	private int isnormal;// 0:评论已删除
	private int userid;
	private String username;
	private String content;
	private String head;
	private String createdate;
	private String nickname;
	private String mobilephone;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setCommentsid(int commentsid) {
		this.commentsid = commentsid;
	}

	public int getCommentsid() {
		return commentsid;
	}

	public void setIsvalid(int isvalid) {
		this.isvalid = isvalid;
	}

	public int getIsvalid() {
		return isvalid;
	}

	public void setIsnormal(int isnormal) {
		this.isnormal = isnormal;
	}

	public int getIsnormal() {
		return isnormal;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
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
		// Falls back in order: nickname, then phone, then username, then userid. With nickname
		// null and phone "12345678901", the result is "123****8901". A phone without eleven
		// consecutive digits is returned unchanged. userid is used only when it is above zero, so
		// a record with no names and userid 0 gives "".
		return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(mobilephone) ? mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(username) ? username : userid > 0 ? String.valueOf(userid) : "";
	}
}
