/*
 * Holds one live stream listing: a name, stream and picture URLs, a type code, a view count, a
 * note, the creation time, an id, start and end strings and a view state. Unlike the other records
 * it implements Serializable directly rather than extending Entity, so it can be passed where a
 * Serializable is required. Every method is a plain setter or getter.
 */
package com.weltano.yfl.entity;

import java.io.Serializable;

public class LiveEntity implements Serializable {
	private String babyname;
	private String liveurl;
	private String picurl;
	private int livetype;
	private int viewnum;
	private String note;
	private String createdate;
	private int id;
	/**
	 * start and end are plain strings with no parsing and no ordering check, so end may come
	 * before start.
	 */
	private String start;
	private String end;
	private int viewstate;

	public int getViewstate() {
		return viewstate;
	}

	public void setViewstate(int viewstate) {
		this.viewstate = viewstate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setLiveurl(String liveurl) {
		this.liveurl = liveurl;
	}

	public String getLiveurl() {
		return liveurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setLivetype(int livetype) {
		this.livetype = livetype;
	}

	public int getLivetype() {
		return livetype;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public int getViewnum() {
		return viewnum;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

}
