/*
 * Code and name pair, both kept as strings, so leading zeros in a code are preserved.
 */
package com.weltano.yfl.entity;

/**
 * 省市区（code 为行政区划代码）
 */
public class AreaEntity extends Entity {

	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
