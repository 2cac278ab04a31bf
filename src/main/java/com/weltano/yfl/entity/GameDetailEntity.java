/*
 * Holds the detail record for one game on top of PackageEntity: display text, artwork URLs,
 * counters, an overall score and six category scores. Every method here only sets or returns its
 * own field, with no validation and no derived value. Keeping the overall score consistent with
 * the category scores is left to whoever fills the object.
 */
package com.weltano.yfl.entity;

public class GameDetailEntity extends PackageEntity {
	private String gamename;// 游戏名称
	/**
	 * The overall score is a float while the six category scores are double, so copying between
	 * them changes precision.
	 */
	private float score;// 游戏评分
	private String shoturl;// 游戏背景URL
	private String coverurl;
	private String subtitle;
	/**
	 * Any int is stored as given; the code does not limit this flag to two values.
	 */
	private int isfavorite;// 是否关注
	private int downloadcount;// 游戏下载次数
	private String gamenote;// 游戏简介
	private String logo;// 游戏LOGO地址
	private String source;// 游戏来源
	private String version;// 游戏版本
	private int favoritecount;
	/**
	 * Each of the six category scores has its own setter and getter; no method averages or
	 * combines them into score.
	 */
	private double operate_score;
	private double experience_score;
	private double gamespy_score;
	private double gameplay_score;
	private double gamemusic_score;
	private double gamepay_score;
	private String docno;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setIsfavorite(int isfavorite) {
		this.isfavorite = isfavorite;
	}

	public int getIsfavorite() {
		return isfavorite;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamenote(String gamenote) {
		this.gamenote = gamenote;
	}

	public String getGamenote() {
		return gamenote;
	}

	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}

	public int getFavoritecount() {
		return favoritecount;
	}

	public void setDownloadcount(int downloadcount) {
		this.downloadcount = downloadcount;
	}

	public int getDownloadcount() {
		return downloadcount;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getModifydate() {
		return modifydate;
	}

	/**
	 * Declared after its accessors; Java allows fields anywhere in the class body, so the position
	 * has no effect on how it is set or read.
	 */
	private String modifydate;

	public void setScore(float score) {
		this.score = score;
	}

	public float getScore() {
		return score;
	}

	public void setOperate_score(double operate_score) {
		this.operate_score = operate_score;
	}

	public double getOperate_score() {
		return operate_score;
	}

	public void setExperience_score(double experience_score) {
		this.experience_score = experience_score;
	}

	public double getExperience_score() {
		return experience_score;
	}

	public void setGamespy_score(double gamespy_score) {
		this.gamespy_score = gamespy_score;
	}

	public double getGamespy_score() {
		return gamespy_score;
	}

	public void setGameplay_score(double gameplay_score) {
		this.gameplay_score = gameplay_score;
	}

	public double getGameplay_score() {
		return gameplay_score;
	}

	public void setGamemusic_score(double gamemusic_score) {
		this.gamemusic_score = gamemusic_score;
	}

	public double getGamemusic_score() {
		return gamemusic_score;
	}

	public void setGamepay_score(double gamepay_score) {
		this.gamepay_score = gamepay_score;
	}

	public double getGamepay_score() {
		return gamepay_score;
	}

	public void setShoturl(String shoturl) {
		this.shoturl = shoturl;
	}

	public String getShoturl() {
		return shoturl;
	}

	public String getDocno() {
		return docno;
	}

	public void setDocno(String docno) {
		this.docno = docno;
	}
}
