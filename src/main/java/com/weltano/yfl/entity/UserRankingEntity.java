/*
 * One row of a user ranking: the user's id, rank position, cover image, avatar, a ranked value, a
 * follow status and the name fields. getName builds the display name from the first non-empty of
 * nickname, masked phone, username and id.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 用户排行
 */
public class UserRankingEntity extends Entity {

	private int userid;
	/**
	 * Taken from the response as given; nothing here checks that positions are unique or in order.
	 */
	private int position;// 名次
	private String coverimg;
	private String head;
	private int val;
	/**
	 * Only 0 is documented (not followed); the meaning of any non-zero value is not defined in
	 * this class.
	 */
	private int status;// 0:未关注
	private String username;
	private String nickname;
	private String mobilephone;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setCoverimg(String coverimg) {
		this.coverimg = coverimg;
	}

	public String getCoverimg() {
		return coverimg;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setVal(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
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
		// The last fallback uses the userid field, not the inherited id, so userid 0 gives "" even
		// when the base id is set.
		return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(mobilephone) ? mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(username) ? username : userid > 0 ? String.valueOf(userid) : "";
	}
}
