/*
 * Extends PackageEntity with a game's listing data: name, intro, score, logo, banner, money
 * amounts, state, date and a hot flag. Each value is set and read as given.
 */
package com.weltano.yfl.entity;

public class DownloadEntity extends PackageEntity {
	
	private String gamename;
	private String intro;
	/**
	 * score is a float, so fractional ratings keep their fraction.
	 */
	private float score;
	private String logo;
	/**
	 * downmoney and rewardmoney are separate ints, and neither is derived from the other.
	 */
	private int downmoney;//下载补贴伏米
	private String banner;
	private int viewstate;
	private String createdate;
	/**
	 * The setter does not check ishot, so 0 or any unlisted value is stored as given, and an
	 * object whose ishot was never set holds 0.
	 */
	private int ishot;//1:新游 2：最热
	private int rewardmoney;
	
	public int getRewardmoney() {
		return rewardmoney;
	}
	public void setRewardmoney(int rewardmoney) {
		this.rewardmoney = rewardmoney;
	}
	public void setDownmoney(int downmoney) {
		this.downmoney = downmoney;
	}
	public int getDownmoney() {
		return downmoney;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public String getGamename() {
		return gamename;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public float getScore() {
		return score;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLogo() {
		return logo;
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public void setViewstate(int viewstate) {
		this.viewstate = viewstate;
	}
	public int getViewstate() {
		return viewstate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setIshot(int ishot) {
		this.ishot = ishot;
	}
	public int getIshot() {
		return ishot;
	}
	

}
