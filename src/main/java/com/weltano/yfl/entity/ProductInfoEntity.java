/*
 * Describes one gift product with id, name, money amount, note, picture and stock figures behind
 * plain accessors. Unlike the other classes here, it implements Serializable directly and does not
 * extend Entity, so it has none of Entity's members. With no serialVersionUID declared, Java
 * derives one from the class shape, so adding or removing fields changes it.
 */
package com.weltano.yfl.entity;

import java.io.Serializable;

/**
 * 真实礼包商品详情实体类
 */
public class ProductInfoEntity implements Serializable{
    /** 产品id */
    private int id;
    /** 产品名称 */
    private String name;
    /** 返利金额 */
    private int bnftmoney;
    /** 产品详情 */
    private String note;
    /** 产品图片 */
    private String picurl;
    /** 总量 */
    private int total;
    /** 库存 */
    private int stock;
    /** 1：提交订单，2：查看剩余库存 */
    private int addressstate;

    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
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
    /**
     * total and stock are unrelated to each other here; nothing stops stock from going above total
     * or below 0.
     */
    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return total;
    }
    public void setStock(int stock) {
        this.stock = stock;
    }
    public int getStock() {
        return stock;
    }
    /**
     * Values other than 1 and 2 are accepted without a check.
     */
    public void setAddressstate(int addressstate) {
        this.addressstate = addressstate;
    }
    public int getAddressstate() {
        return addressstate;
    }
}
