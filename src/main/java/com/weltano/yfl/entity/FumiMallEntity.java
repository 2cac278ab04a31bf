/*
 * Holds one mall item as plain fields with accessors: its prices, type, audit fields and two float
 * balances. No method computes or checks a value.
 */
package com.weltano.yfl.entity;

/**
 * @descri: 伏米商城
 */
public class FumiMallEntity extends Entity {
	
	private String name;
	/**
	 * bnftmoney and gamemoney are ints, while balance, shengmibalance and typemoney are floats.
	 * The float fields can hold fractions but are subject to float rounding; for example, 0.1f is
	 * not exactly one tenth.
	 */
	private int bnftmoney;
	private int gamemoney;
	private float balance; //资产提现
	private float shengmibalance; //伏觅提示
	
	public float getShengmibalance() {
		return shengmibalance;
	}

	public void setShengmibalance(float shengmibalance) {
		this.shengmibalance = shengmibalance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public float getBalance() {
		return balance;
	}

	/**
	 * typemoney is declared further down, and Java lets methods use a field declared later in the
	 * class, so this accessor works regardless of order.
	 */
	public void setTypemoney(float typemoney) {
		this.typemoney = typemoney;
	}

	public float getTypemoney() {
		return typemoney;
	}

	private String note;
	private String picurl;
	private String createdate;
	private String createby;
	/**
	 * modifydate and modifyby, like createdate and createby, are plain Strings with no format
	 * check.
	 */
	private String modifydate;
	private String modifyby;
	private int status;
	/**
	 * type and typename are set separately, and nothing here keeps the name matching the number.
	 */
	private int type;

	private float typemoney;

	private String typename;

	public void setGamemoney(int gamemoney) {
		this.gamemoney = gamemoney;
	}

	public int getGamemoney() {
		return gamemoney;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBnftmoney(int bnftmoney) {
		this.bnftmoney = bnftmoney;
	}

	public int getBnftmoney() {
		return bnftmoney;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreateby(String createby) {
		this.createby = createby;
	}

	public String getCreateby() {
		return createby;
	}

	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}

	public String getModifydate() {
		return modifydate;
	}

	public void setModifyby(String modifyby) {
		this.modifyby = modifyby;
	}

	public String getModifyby() {
		return modifyby;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTypename() {
		return typename;
	}

}
