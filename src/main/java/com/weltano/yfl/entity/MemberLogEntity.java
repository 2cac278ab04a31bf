/*
 * Log entry holder: the content text and its creation date as strings, plus the id from Entity.
 */
package com.weltano.yfl.entity;

/**
 * 圈子成员日志
 */
public class MemberLogEntity extends Entity {

	private String content;
	private String createdate;

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}
}
