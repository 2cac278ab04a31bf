/*
 * Holds a user profile: identity strings, image URLs, several int counters, guild data and flags,
 * each behind a getter and setter with no checks. getName is the only member that combines fields,
 * building a display label from nickname, phone, username and userid in that order. Ints read 0
 * and strings read null until they are set.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 * 个人信息实体类
 */
public class ProfileEntity extends Entity{
    /**
     * Read by getName as the last fallback, and only when it is positive.
     */
    private int userid;
    private String username;
    private String nickname;
    /**
     * Returned in full by getMobilephone; only getName masks it.
     */
    private String mobilephone;
    private String head;
    private String coverimg;
    /**
     * The counters from levels through ordercount are independent ints; none is computed from
     * another, and setters accept any value, including negatives.
     */
    private int levels;
    private int commentscount;
    private int shitscount;
    private int downloadcount;
    private int replycount;
    private int favoritecount;
    private int ordercount;
    /**
     * guildid and guildname are set separately, so one can be filled while the other stays 0 or
     * null.
     */
    private int guildid;
    private String guildname;
    private String invitecode;
    private int fstatus;
    /**
     * review and fstatus are int codes with no range check.
     */
    private int review;

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
    public int getUserid() {
        return userid;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setHead(String head) {
        this.head = head;
    }
    public String getHead() {
        return head;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }
    public int getLevels() {
        return levels;
    }
    public void setCommentscount(int commentscount) {
        this.commentscount = commentscount;
    }
    public int getCommentscount() {
        return commentscount;
    }
    public void setShitscount(int shitscount) {
        this.shitscount = shitscount;
    }
    public int getShitscount() {
        return shitscount;
    }
    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }
    public int getDownloadcount() {
        return downloadcount;
    }
    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }
    public int getReplycount() {
        return replycount;
    }
    public void setFavoritecount(int favoritecount) {
        this.favoritecount = favoritecount;
    }
    public int getFavoritecount() {
        return favoritecount;
    }

    public int getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(int ordercount) {
        this.ordercount = ordercount;
    }

    public int getGuildid() {
        return guildid;
    }

    public void setGuildid(int guildid) {
        this.guildid = guildid;
    }

    public String getGuildname() {
        return guildname;
    }

    public void setGuildname(String guildname) {
        this.guildname = guildname;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getFstatus() {
        return fstatus;
    }

    public void setFstatus(int fstatus) {
        this.fstatus = fstatus;
    }

    /**
     * Uses the same precedence as the comment class: a non-empty nickname first, then the phone
     * with each run of eleven digits masked (e.g. "12345678901" becomes "123****8901", while
     * shorter numbers stay unchanged), then username, then userid when it is above 0, otherwise
     * "". Null and empty strings are both skipped because TextUtils.isEmpty covers both.
     */
    public String getName() {
        return !TextUtils.isEmpty(this.nickname) ? this.nickname : !TextUtils.isEmpty(this.mobilephone) ? this.mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(this.username) ? this.username : userid > 0 ? String.valueOf(userid) : "";
    }
}
