/*
 * Holds one mall gift listing with a name, picture, int cost and int status, all behind plain
 * accessors.
 */
package com.weltano.yfl.entity;

public class RealMallEntity extends Entity{
    /** 礼品名称 */
    private String name;
    /** 礼品图片 */
    private String picurl;
    /** 所需游币 */
    private int bnftmoney;
    /** 兑换状态 1:可兑换 */
    private int viewstate;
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
    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
    public String getPicurl() {
        return picurl;
    }
    /**
     * Stored without a check; values other than 1 are accepted as they are.
     */
    public void setViewstate(int viewstate) {
        this.viewstate = viewstate;
    }
    public int getViewstate() {
        return viewstate;
    }

}
