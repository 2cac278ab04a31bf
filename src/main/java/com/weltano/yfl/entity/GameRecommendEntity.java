package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 游戏推荐
 */
public class GameRecommendEntity extends Entity {

	private int type;// 1:玩家推荐 2:小编推荐
	private int gameid;
	private String gamename;
	private String gamelogo;
	private float gamescore;
	private String bannerpic;
	private String content;
	private int iszan;
	private int zancount;
	private int replycount;
	private int userid;
	private String username;
	private String nickname;
	private String mobilephone;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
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

	public void setBannerpic(String bannerpic) {
		this.bannerpic = bannerpic;
	}

	public String getBannerpic() {
		return bannerpic;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public int getIszan() {
		return iszan;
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

	public void setUserid(int userid) {
		this.userid = userid;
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
		return !TextUtils.isEmpty(nickname) ? nickname : !TextUtils.isEmpty(mobilephone) ? mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(username) ? username : userid > 0 ? String.valueOf(userid) : "";
	}
}
