/*
 * Plain string holder with getter and setter pairs; the id comes from Entity and no value is
 * validated.
 */
package com.weltano.yfl.entity;

/**
 * 关于我们：客服QQ、QQ群、官网及二维码内容
 */
public class AboutEntity extends Entity {

	private String qq;
	private String qqgroup;
	private String url;
	private String qrcode;// 二维码内容

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getQq() {
		return qq;
	}

	public void setQqgroup(String qqgroup) {
		this.qqgroup = qqgroup;
	}

	public String getQqgroup() {
		return qqgroup;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getQrcode() {
		return qrcode;
	}
}
