/*
 * Eight string fields for the game detail view, each with a plain getter and setter.
 */
package com.weltano.yfl.entity;

/**
 * 游戏详情-信息
 */
public class GameInfoEntity extends Entity {

	/**
	 * gametypes and subjects are single strings; nothing here splits them.
	 */
	private String gametypes;
	private String subjects;
	/**
	 * modifydate and version are kept as received strings, so no date or version comparison
	 * happens here.
	 */
	private String modifydate;
	private String version;
	private String environment;
	private String developer;
	private String source;
	private String docno;

	public void setGametypes(String gametypes) {
		this.gametypes = gametypes;
	}

	public String getGametypes() {
		return gametypes;
	}

	public void setSubjects(String subjects) {
		this.subjects = subjects;
	}

	public String getSubjects() {
		return subjects;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setDocno(String docno) {
		this.docno = docno;
	}

	public String getDocno() {
		return docno;
	}
}
