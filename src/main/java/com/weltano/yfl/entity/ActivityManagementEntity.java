/*
 * Holds one activity summary as plain fields, each with a setter and a getter and no checks: id,
 * title, validity date, logo and two int states.
 */
package com.weltano.yfl.entity;

public class ActivityManagementEntity extends Entity {
	
	private int id;
	private String title;
	private String validitydate;
	private String logo;
	/**
	 * reviewtype and viewstate are raw ints with no range defined here, so any value is stored and
	 * returned as given.
	 */
	private int reviewtype;
	private int viewstate;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setValiditydate(String validitydate) {
		this.validitydate = validitydate;
	}
	public String getValiditydate() {
		return validitydate;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLogo() {
		return logo;
	}
	public void setReviewtype(int reviewtype) {
		this.reviewtype = reviewtype;
	}
	public int getReviewtype() {
		return reviewtype;
	}
	public void setViewstate(int viewstate) {
		this.viewstate = viewstate;
	}
	public int getViewstate() {
		return viewstate;
	}
	
	

}
