/*
 * Holds the full detail of one circle as plain fields with accessors, including the current user's
 * favorite, join and sign-in flags. Unlike the other classes here, it implements Serializable
 * directly rather than extending Entity. Its fields are all Strings and ints, so instances can go
 * through Java serialization as long as that stays true.
 */
package com.weltano.yfl.entity;

import java.io.Serializable;

/**
 * @descri:社交圈
 */
public class CircleDetailEntity implements Serializable{

	private int id;// 圈子ID
	/**
	 * gameid and gameids are both Strings with separate accessors. The code does not derive one
	 * from the other, and it does not define how gameids separates several ids.
	 */
	private String gameid;// 游戏ID
	private String gameids;// 游戏ID
	private String serialid;
	private String title;// 标题
	private String notice;// 公告
	private String logo;
	private String banner;
	private String spokesman;
	private int level;// 等级
	/**
	 * These flags are ints, not booleans. A value other than 1 or 0 is stored as given, so callers
	 * compare against 1.
	 */
	private int isfavorite;// 是否收藏 1是0否
	private int isjoin;// 是否加入本圈 1是0否
	private int userid;// 发起人ID
	private String createdate;
	/**
	 * person, comment and review are separate counters, and no total is kept here, so any sum has
	 * to be computed by the caller.
	 */
	private int person;// 个人评论数
	private int comment;// 活动评论数
	private int review;// 游戏成就评论数
	private int reviewtype;
	private int isjoinother;// 是否加入其他圈 1是0否
	private int issign;// 是否已经签到 1是0否
	/**
	 * gamepics is a single String, and this class does not define how several pictures are packed
	 * into it.
	 */
	private String gamepics;

	public String getGameids() {
		return gameids;
	}

	public void setGameids(String gameids) {
		this.gameids = gameids;
	}

	public String getGamepics() {
		return gamepics;
	}

	public void setGamepics(String gamepics) {
		this.gamepics = gamepics;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setSerialid(String serialid) {
		this.serialid = serialid;
	}

	public String getSerialid() {
		return serialid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getNotice() {
		return notice;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getBanner() {
		return banner;
	}

	public void setSpokesman(String spokesman) {
		this.spokesman = spokesman;
	}

	public String getSpokesman() {
		return spokesman;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public int getPerson() {
		return person;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getComment() {
		return comment;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public int getReview() {
		return review;
	}

	public void setReviewtype(int reviewtype) {
		this.reviewtype = reviewtype;
	}

	public int getReviewtype() {
		return reviewtype;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setIsjoin(int isjoin) {
		this.isjoin = isjoin;
	}

	public int getIsjoin() {
		return isjoin;
	}

	public void setIsjoinother(int isjoinother) {
		this.isjoinother = isjoinother;
	}

	public int getIsjoinother() {
		return isjoinother;
	}

	public void setIssign(int issign) {
		this.issign = issign;
	}

	public int getIssign() {
		return issign;
	}

}
