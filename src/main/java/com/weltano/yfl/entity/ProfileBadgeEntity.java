/*
 * Holds three unread-count badges as plain ints with getters and setters.
 */
package com.weltano.yfl.entity;

/**
 *个人信息角标数量
 */
public class ProfileBadgeEntity extends Entity{
    /** 消息图标未读数量 */
    private int userreplyview;
    /** 系统通知图标未读数量 */
    private int sysreplyview;
    /** 订单通知图标未读数量 */
    private int orderview;

    /**
     * Counts default to 0 and are never clamped, so a negative value passes through unchanged.
     */
    public int getUserreplyview() {
        return userreplyview;
    }

    public void setUserreplyview(int userreplyview) {
        this.userreplyview = userreplyview;
    }

    public int getSysreplyview() {
        return sysreplyview;
    }

    public void setSysreplyview(int sysreplyview) {
        this.sysreplyview = sysreplyview;
    }

    public int getOrderview() {
        return orderview;
    }

    public void setOrderview(int orderview) {
        this.orderview = orderview;
    }
}
