/*
 * Holds one short remark on a game: the author id, the text, the creation time as a string, a
 * status code, and the game's id, name, logo and score. Each method only stores or returns one
 * field.
 */
package com.weltano.yfl.entity;

public class GameTucaoEntity extends Entity {
	private int userid;
	private String content;
	private String createdate;
	private int status;
	private int gameid;
	private String gamename;
	private String gamelogo;
	/**
	 * This score is a double, whereas GameCommentEntity keeps its gamescore as a float.
	 */
	private double gamescore;

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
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

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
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

	public void setGamescore(double gamescore) {
		this.gamescore = gamescore;
	}

	public double getGamescore() {
		return gamescore;
	}
}
