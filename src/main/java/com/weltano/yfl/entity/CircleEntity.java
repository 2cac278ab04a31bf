/*
 * Holds one circle as shown in lists: title, notice, logo, counters, owner, status, state and
 * level. Each field has a plain setter and getter.
 */
package com.weltano.yfl.entity;

/**
 * @descri:圈子
 */
public class CircleEntity extends Entity {

	private String title;
	private String notice;
	private String logo;
	/**
	 * These counters match those in CircleDetailEntity by name but are stored separately, and
	 * nothing links the two classes.
	 */
	private int person;
	private int comment;
	private int review;
	private int userid;
	private int status;
	private String createdate;
	private int viewstate;
	
	/**
	 * The setter does not restrict level to the listed values, so any int is stored.
	 */
	private int level;//	圈子等级 5，19，29，39
	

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

	/**
	 * id is declared after its accessors. Java resolves fields regardless of position, so moving
	 * this line changes nothing.
	 */
	private int id;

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

	public void setViewstate(int viewstate) {
		this.viewstate = viewstate;
	}

	public int getViewstate() {
		return viewstate;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserid() {
		return userid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

}
