/*
 * Describes one carousel item as a title, a linked id, a picture and a type. These values are
 * stored and returned without checks.
 */
package com.weltano.yfl.entity;

/**
 * @descri: 广告轮播(social)
 */
public class BannerEntity extends Entity {

	private String title; // 资讯名
	private int linkid; // 资讯id
	private String banner_pic; // 资讯图片
	/**
	 * The setter accepts any int, so a type outside the listed three is kept as given.
	 */
	private int banner_type; // 类型 1:首页轮播 2社交圈轮播 3活动轮播
	

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}


	public int getLinkid() {
		return linkid;
	}

	public void setLinkid(int linkid) {
		this.linkid = linkid;
	}

	public void setBanner_pic(String banner_pic) {
		this.banner_pic = banner_pic;
	}

	public String getBanner_pic() {
		return banner_pic;
	}

	public void setBanner_type(int banner_type) {
		this.banner_type = banner_type;
	}

	public int getBanner_type() {
		return banner_type;
	}
	
}
