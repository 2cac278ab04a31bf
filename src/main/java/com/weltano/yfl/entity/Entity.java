/*
 * Base entity with an int id; because it is Serializable, subclasses can be put into Intents and
 * Bundles.
 */
package com.weltano.yfl.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class Entity implements Serializable {

	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
