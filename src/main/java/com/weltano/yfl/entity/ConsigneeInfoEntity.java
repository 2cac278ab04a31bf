/*
 * String holder for a delivery address: recipient, phone, province, city, area, street detail and
 * postal code. Nothing is validated or combined, so callers must join the parts for display.
 */
package com.weltano.yfl.entity;

/**
 * 收货人信息
 */
public class ConsigneeInfoEntity extends Entity {

	private String receivename;
	/**
	 * Phone and postal code are strings, so leading zeros and separators are kept exactly as set.
	 */
	private String tel;
	private String province;
	private String city;
	private String area;
	private String detailaddress;
	private String zipcode;

	public void setReceivename(String receivename) {
		this.receivename = receivename;
	}

	public String getReceivename() {
		return receivename;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}

	public String getDetailaddress() {
		return detailaddress;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getZipcode() {
		return zipcode;
	}
}
