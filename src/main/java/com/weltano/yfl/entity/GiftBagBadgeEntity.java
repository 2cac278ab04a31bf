/*
 * Holds two integer view indicators, one for free and one for paid gift bags, each with a plain
 * setter and getter.
 */
package com.weltano.yfl.entity;

public class GiftBagBadgeEntity extends Entity {
	private int freegiftbagview;
	private int paygiftbagview;

	public int getFreegiftbagview() {
		return freegiftbagview;
	}

	public void setFreegiftbagview(int freegiftbagview) {
		this.freegiftbagview = freegiftbagview;
	}

	public int getPaygiftbagview() {
		return paygiftbagview;
	}

	public void setPaygiftbagview(int paygiftbagview) {
		this.paygiftbagview = paygiftbagview;
	}
}
