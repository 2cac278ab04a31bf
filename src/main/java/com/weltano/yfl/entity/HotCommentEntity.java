/*
 * Holds one featured comment that may point at a linked item: the author's identity, the text,
 * three picture slots, counters and flags, and a link id, title, logo and text. Apart from
 * getName, every method just stores or returns a field. getName builds a display label with the
 * same precedence and masking as GameCommentEntity.getName. Changing one without the other makes
 * the two kinds of comment name their authors differently.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

public class HotCommentEntity extends Entity {
	private int userid;
	private int type;// 0:无2：关联游戏、4：关联礼包、5：关联活动
	private String username;
	private String nickname;
	private String mobilephone;
	private String head;
	private String content;
	private int ispiccomment;
	private String picimg1;
	private String picimg2;
	private String picimg3;
	private String picimgsrc1;
	private String picimgsrc2;
	private String picimgsrc3;
	private int zancount;
	private int replycount;
	private int isjinghua;
	private String createdate;
	private int iszan;
	/**
	 * linkid and the link title, logo and content below describe whatever type selects; nothing
	 * here checks that they agree with type.
	 */
	private int linkid;// 评论对应关联id
	private String linktitle;
	private String linklogo;
	private String linkcontent;
	/**
	 * Unlike the int replycount, this count is kept as a String, so a caller that needs a number
	 * must parse it and handle null or non-digit text.
	 */
	private String actreplycount;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIspiccomment() {
		return ispiccomment;
	}

	public void setIspiccomment(int ispiccomment) {
		this.ispiccomment = ispiccomment;
	}

	public String getPicimg1() {
		return picimg1;
	}

	public void setPicimg1(String picimg1) {
		this.picimg1 = picimg1;
	}

	public String getPicimg2() {
		return picimg2;
	}

	public void setPicimg2(String picimg2) {
		this.picimg2 = picimg2;
	}

	public String getPicimg3() {
		return picimg3;
	}

	public void setPicimg3(String picimg3) {
		this.picimg3 = picimg3;
	}

	public String getPicimgsrc1() {
		return picimgsrc1;
	}

	public void setPicimgsrc1(String picimgsrc1) {
		this.picimgsrc1 = picimgsrc1;
	}

	public String getPicimgsrc2() {
		return picimgsrc2;
	}

	public void setPicimgsrc2(String picimgsrc2) {
		this.picimgsrc2 = picimgsrc2;
	}

	public String getPicimgsrc3() {
		return picimgsrc3;
	}

	public void setPicimgsrc3(String picimgsrc3) {
		this.picimgsrc3 = picimgsrc3;
	}

	public int getZancount() {
		return zancount;
	}

	public void setZancount(int zancount) {
		this.zancount = zancount;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}

	public int getIsjinghua() {
		return isjinghua;
	}

	public void setIsjinghua(int isjinghua) {
		this.isjinghua = isjinghua;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getIszan() {
		return iszan;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public int getLinkid() {
		return linkid;
	}

	public void setLinkid(int linkid) {
		this.linkid = linkid;
	}

	public String getLinktitle() {
		return linktitle;
	}

	public void setLinktitle(String linktitle) {
		this.linktitle = linktitle;
	}

	public String getLinklogo() {
		return linklogo;
	}

	public void setLinklogo(String linklogo) {
		this.linklogo = linklogo;
	}

	public String getLinkcontent() {
		return linkcontent;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public String getActreplycount() {
		return actreplycount;
	}

	public void setActreplycount(String actreplycount) {
		this.actreplycount = actreplycount;
	}

	/**
	 * Returns nickname if it is non-empty, else the masked mobilephone, else username, else userid
	 * when it is above 0, else an empty string. TextUtils.isEmpty skips both null and "".
	 */
	public String getName() {
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		} else {
			if (!TextUtils.isEmpty(mobilephone)) {
				// Every run of eleven digits keeps its first three and last four digits with four
				// stars between them, e.g. 12345678901 gives 123****8901; text without such a run
				// passes through unmasked.
				return mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
						"$1****$2");
			} else {
				if (!TextUtils.isEmpty(username)) {
					return username;
				} else if (userid > 0) {
					return String.valueOf(userid);
				}
			}
		}
		// Falls back to an empty string, so no path returns null and callers can display the
		// result directly.
		return "";
	}
}
