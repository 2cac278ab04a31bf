/*
 * Holds one game category as three Strings: name, note and image. Each has a plain setter and
 * getter with no checks.
 */
package com.weltano.yfl.entity;

public class GameClassifyEntity extends Entity {
	private String typename;
	private String typenote;
	private String typeimg;
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypenote(String typenote) {
		this.typenote = typenote;
	}
	public String getTypenote() {
		return typenote;
	}
	public void setTypeimg(String typeimg) {
		this.typeimg = typeimg;
	}
	public String getTypeimg() {
		return typeimg;
	}


}
