/*
 * Holds one order row as independent fields with getters and setters and no validation or derived
 * values. Two separate money amounts, two int status codes and contact strings are kept side by
 * side, and nothing ties any of them together. Fields read 0 or null until a setter runs.
 */
package com.weltano.yfl.entity;

public class OrderEntity extends Entity{
    private String serialid;
    /**
     * bnftmoney and gamemoney are separate ints; neither setter changes the other, and no total is
     * computed from them.
     */
    private int bnftmoney;
    private String picurl;
    private String qq;
    /**
     * Kept in full, unlike the masked form produced by getName in the comment and profile classes.
     */
    private String mobilephone;
    /**
     * A plain string, so any ordering or comparison of orders by date must parse it elsewhere.
     */
    private String createdate;
    /**
     * state and viewstate are two separate codes with their own setters; no rule here links one to
     * the other.
     */
    private int state;
    private int viewstate;
    private String name;
    private int gamemoney;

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

    public String getSerialid() {
        return serialid;
    }

    public void setSerialid(String serialid) {
        this.serialid = serialid;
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

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public int getViewstate() {
        return viewstate;
    }

    public void setViewstate(int viewstate) {
        this.viewstate = viewstate;
    }
}
