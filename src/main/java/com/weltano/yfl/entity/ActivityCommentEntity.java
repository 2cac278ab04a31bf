/*
 * Carries one comment record as plain fields with accessors: its author, up to three image pairs
 * and the related activity. It adds getName, which builds a display label from whichever author
 * field is present. Per the field notes, some int flags are filled only in certain lists, so in
 * other lists they hold whatever was set, or 0 if nothing was set.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

public class ActivityCommentEntity extends Entity {
	
	private int userid;
	private String username;
	private String nickname;
	private String mobilephone;
	private String head;
	private String content;
	/**
	 * Images sit in three fixed numbered slots rather than a list, and a comment with fewer images
	 * leaves the unused slots unset.
	 */
	private String picimg1;
	private String picimg2;
	private String picimg3;
	/**
	 * Each picimgsrc field pairs with the picimg field of the same number, but the accessors keep
	 * no link between a pair, so each one is set and read on its own.
	 */
	private String picimgsrc1;
	private String picimgsrc2;
	private String picimgsrc3;
	private int zancount;
	private int replycount;
	private int giftbalance;
	private int iszan;//0=不显示；1=显示空心；2=显示实心 ;(只在我的收藏、我的点赞里有此项)
	private String createdate;
	/**
	 * The setter accepts any int, so a value outside the listed ones is stored as given.
	 */
	private int status;//此项值只会为0或2;0：正常;2：审核失败;(只在我的收藏、我的评论、我的点赞里有此项)
	private int isjinghua;//(只在话题评论列表里有此项)(0:普通1、精华)
	private int createby;
	private int actid;
	private String actname;
	private String actlogo;
	private String validitydate;
	private int ispiccomment;//(只在我的收藏、我的评论里有此项)(0-网页1-图片)
	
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
	public void setHead(String head) {
		this.head = head;
	}
	public String getHead() {
		return head;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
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
	public void setZancount(int zancount) {
		this.zancount = zancount;
	}
	public int getZancount() {
		return zancount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setIsjinghua(int isjinghua) {
		this.isjinghua = isjinghua;
	}
	public int getIsjinghua() {
		return isjinghua;
	}
	public void setGiftbalance(int giftbalance) {
		this.giftbalance = giftbalance;
	}
	public int getGiftbalance() {
		return giftbalance;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setIszan(int iszan) {
		this.iszan = iszan;
	}
	public int getIszan() {
		return iszan;
	}
	public int getCreateby() {
		return createby;
	}
	public void setCreateby(int createby) {
		this.createby = createby;
	}
	public int getActid() {
		return actid;
	}
	public void setActid(int actid) {
		this.actid = actid;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	public String getActlogo() {
		return actlogo;
	}
	public void setActlogo(String actlogo) {
		this.actlogo = actlogo;
	}
	public String getValiditydate() {
		return validitydate;
	}
	public void setValiditydate(String validitydate) {
		this.validitydate = validitydate;
	}
	public int getIspiccomment() {
		return ispiccomment;
	}
	public void setIspiccomment(int ispiccomment) {
		this.ispiccomment = ispiccomment;
	}
	
	/**
	 * Returns the first non-empty source in a fixed order: nickname, then mobilephone with its
	 * middle digits masked, then username, then userid if positive. TextUtils.isEmpty treats null
	 * and "" alike, so a null field simply falls through. The method never returns null, and it
	 * returns "" when all four sources are absent.
	 */
	public String getName(){
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}else if (!TextUtils.isEmpty(mobilephone)) {
			// The pattern matches three digits, then four, then four, so "13812345678" becomes
			// "138****5678". A number shorter than eleven digits has no match and is shown
			// unmasked.
			return mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		}else if (!TextUtils.isEmpty(username)) {
			return username;
		}else if (userid > 0) {
			return String.valueOf(userid);
		}
		return "";
	}
	
}
