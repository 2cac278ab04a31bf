/*
 * Album holder with a picture, a note, a head image, a user name, a creation date and a count, all
 * stored with no checks.
 */
package com.weltano.yfl.entity;

/**
 * 游戏专辑
 */
public class GameAlbumEntity extends Entity {

	private String img;
	private String note;
	private String head;
	private String username;
	/**
	 * The creation date is kept as the string received and is not parsed.
	 */
	private String createdate;
	private int shitcount;// 吐槽数

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setShitcount(int shitcount) {
		this.shitcount = shitcount;
	}

	public int getShitcount() {
		return shitcount;
	}
}
