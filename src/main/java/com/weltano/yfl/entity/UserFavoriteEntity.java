/*
 * A followed user whose inherited id is the user's id, with avatar, a popularity count and the
 * name fields. The names are only readable through getName.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 关注的用户（id 为用户id）
 */
public class UserFavoriteEntity extends Entity {

	private String head;
	private int star;// 人气
	private String username;
	private String nickname;
	private String mobilephone;

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getStar() {
		return star;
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
		// Same fallback order as the other name getters here, but the last step uses the inherited
		// getId(), so an id of 0 or below yields "". For example, phone 13900001111 gives
		// 139****1111.
		return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(mobilephone) ? mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(username) ? username : getId() > 0 ? String.valueOf(getId()) : "";
	}
}
