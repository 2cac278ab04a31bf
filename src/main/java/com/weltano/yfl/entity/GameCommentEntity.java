/*
 * Holds one player's comment on a game as plain mutable fields: the author's identity, the comment
 * text, three picture slots, counters and flags, the game it concerns and the score given. Every
 * member except getName only stores or returns its field with no checks, so unset values stay 0 or
 * null. getName derives a display label from the identity fields. Its result therefore depends on
 * which of nickname, mobilephone, username and userid were filled before it is called.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

public class GameCommentEntity extends Entity {
	private int userid;
	private String username;
	private String nickname;
	private String mobilephone;
	private String head;
	private String content;
	/**
	 * Pictures are kept as three numbered pairs, picimgN and picimgsrcN; nothing here links the
	 * two fields of a pair or requires slot 1 to be filled before slot 2.
	 */
	private String picimg1;
	private String picimg2;
	private String picimg3;
	private String picimgsrc1;
	private String picimgsrc2;
	private String picimgsrc3;
	private int zancount;
	private int replycount;
	private int isjinghua;
	private int giftbalance;
	private String createdate;
	private int status;
	private int iszan;
	private int type;
	private int gameid;
	private String gamename;
	private String gamelogo;
	private float gamescore;// 评论时，玩家对游戏打分
	private float singlescore;// 评论时，玩家对游戏单项打分
	private int ispiccomment;
	/**
	 * scoretype tells which of gamescore or singlescore applies, but neither setter clears or
	 * checks the other field, so both can hold values at once.
	 */
	private int scoretype;// 评论用户评论游戏时给游戏评分的类型1=对游戏进行单项评分2=对游戏进行整体评分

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

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamelogo(String gamelogo) {
		this.gamelogo = gamelogo;
	}

	public String getGamelogo() {
		return gamelogo;
	}

	public void setGamescore(float gamescore) {
		this.gamescore = gamescore;
	}

	public float getGamescore() {
		return gamescore;
	}

	public void setSinglescore(float singlescore) {
		this.singlescore = singlescore;
	}

	public float getSinglescore() {
		return singlescore;
	}

	public void setScoretype(int scoretype) {
		this.scoretype = scoretype;
	}

	public int getScoretype() {
		return scoretype;
	}

	public int getIspiccomment() {
		return ispiccomment;
	}

	public void setIspiccomment(int ispiccomment) {
		this.ispiccomment = ispiccomment;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Picks a display name in a fixed order: a non-empty nickname, then a masked mobilephone, then
	 * username, then the numeric userid. TextUtils.isEmpty treats both null and "" as empty, so
	 * either falls through to the next choice.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		} else {
			if (!TextUtils.isEmpty(mobilephone)) {
				// replaceAll keeps the first three and last four digits of every eleven-digit run
				// and puts four stars in between, e.g. 12345678901 becomes 123****8901; a phone
				// with no such run, such as a ten-digit one, comes back unchanged.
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
		// Reached only when every text source is empty and userid is not positive, so the caller
		// gets an empty label rather than null.
		return "";
	}
}
