/*
 * Holds the detail of one activity as plain fields, each with a setter and a getter: its creator,
 * linked game, content and recharge terms. No method derives one field from another.
 */
package com.weltano.yfl.entity;

/**
 * @descri:活动详情
 */
public class ActivityDetailEntity extends Entity {
	
	/**
	 * The accessors do not check this range, so other ints pass through unchanged.
	 */
	private int type;//模块类型，0：游戏模块，1：圈子模块，2：活动模块
	private String title;
	private String head;
	private String apkurl;
	private String banner;
	private String content;
	/**
	 * recharge and returnbft are ints while rechargereturn is a String. They are stored
	 * independently, and nothing here keeps them consistent with each other.
	 */
	private int recharge;
	private int returnbft;
	private String note;
	private int gameid;
	private String gamename;
	/**
	 * serverid and guildid are Strings while gameid is an int, so callers pass and compare them in
	 * different forms.
	 */
	private String serverid;
	private String logo;
	private String guildid;
	private String validitydate;
	private String createdate;
	/**
	 * createby is a String while createbyid below is an int. The two are independent fields, and
	 * nothing here keeps them in step.
	 */
	private String createby;
	private String rechargereturn;
	private int status;
	private int createbyid;// (0:后台)
	
	/**
	 * istop is a plain int, so values other than 0 and 1 are stored as given.
	 */
	private int istop;// 是否置顶（0:不置顶1:置顶）

	public int getCreatebyid() {
		return createbyid;
	}

	public void setCreatebyid(int createbyid) {
		this.createbyid = createbyid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServerid() {
		return serverid;
	}

	public void setGuildid(String guildid) {
		this.guildid = guildid;
	}

	public String getGuildid() {
		return guildid;
	}

	public String getValiditydate() {
		return validitydate;
	}

	public void setValiditydate(String validitydate) {
		this.validitydate = validitydate;
	}

	/**
	 * These fields are declared after some accessors, which has no effect because Java resolves
	 * fields regardless of their position. score is a float, so a rating such as 4.5 keeps its
	 * fraction.
	 */
	private String picurl;
	private String banner_pic;
	private float score;

	public void setRecharge(int recharge) {
		this.recharge = recharge;
	}

	public int getRecharge() {
		return recharge;
	}

	public void setReturnbft(int returnbft) {
		this.returnbft = returnbft;
	}

	public int getReturnbft() {
		return returnbft;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setBanner_pic(String banner_pic) {
		this.banner_pic = banner_pic;
	}

	public String getBanner_pic() {
		return banner_pic;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreateby(String createby) {
		this.createby = createby;
	}

	public String getCreateby() {
		return createby;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getGamename() {
		return gamename;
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

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setRechargereturn(String rechargereturn) {
		this.rechargereturn = rechargereturn;
	}

	public String getRechargereturn() {
		return rechargereturn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}
}
