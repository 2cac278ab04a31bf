/*
 * Holds one comment record as plain mutable fields, each with its own getter and setter, plus
 * getName, which builds a display name from the author fields. No setter checks or copies its
 * argument, so strings stay null and numbers stay 0 until they are set. Only getName reads more
 * than one field; every other accessor reads or writes a single field.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

public class MyCommentEntity extends Entity{
    /**
     * Read by getName as the last fallback, and only when it is above 0; a default of 0 gives an
     * empty name.
     */
    private int userid;
    private int type;
    private String username;
    private String nickname;
    /**
     * Stored unmasked here; only getName applies the digit mask, so getMobilephone returns the
     * full value.
     */
    private String mobilephone;
    private String head;
    private String content;
    /**
     * Like isjinghua and iszan, this is an int and not a boolean; nothing limits it to 0 or 1.
     */
    private int ispiccomment;
    /**
     * The three picimg fields and the three picimgsrc fields form numbered pairs with separate
     * setters, so nothing keeps picimg1 and picimgsrc1 in step or requires slots to be filled in
     * order.
     */
    private String picimg1;
    private String picimg2;
    private String picimg3;
    private String picimgsrc1;
    private String picimgsrc2;
    private String picimgsrc3;
    /**
     * Counters are plain ints with no bounds check; the setter accepts negative values unchanged.
     */
    private int zancount;
    private int isjinghua;
    /**
     * Kept as the raw string; no date parsing or formatting happens here.
     */
    private String createdate;
    private int iszan;
    private int linkid;
    private String linktitle;
    private String linklogo;
    private String linkcontent;
    private int replycount;
    /**
     * Both scores are floats that default to 0.0f, unlike the int counters around them.
     */
    private float gamescore;
    private float singlescore;


    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public float getSinglescore() {
        return singlescore;
    }

    public void setSinglescore(float singlescore) {
        this.singlescore = singlescore;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIspiccomment() {
        return ispiccomment;
    }

    public void setIspiccomment(int ispiccomment) {
        this.ispiccomment = ispiccomment;
    }

    public String getPicimg1() {
        return picimg1;
    }

    public void setPicimg1(String picimg1) {
        this.picimg1 = picimg1;
    }

    public String getPicimg2() {
        return picimg2;
    }

    public void setPicimg2(String picimg2) {
        this.picimg2 = picimg2;
    }

    public String getPicimg3() {
        return picimg3;
    }

    public void setPicimg3(String picimg3) {
        this.picimg3 = picimg3;
    }

    public String getPicimgsrc1() {
        return picimgsrc1;
    }

    public void setPicimgsrc1(String picimgsrc1) {
        this.picimgsrc1 = picimgsrc1;
    }

    public String getPicimgsrc2() {
        return picimgsrc2;
    }

    public void setPicimgsrc2(String picimgsrc2) {
        this.picimgsrc2 = picimgsrc2;
    }

    public String getPicimgsrc3() {
        return picimgsrc3;
    }

    public void setPicimgsrc3(String picimgsrc3) {
        this.picimgsrc3 = picimgsrc3;
    }

    public int getZancount() {
        return zancount;
    }

    public void setZancount(int zancount) {
        this.zancount = zancount;
    }

    public int getReplycount() {
        return replycount;
    }

    public void setReplycount(int replycount) {
        this.replycount = replycount;
    }

    public int getIsjinghua() {
        return isjinghua;
    }

    public void setIsjinghua(int isjinghua) {
        this.isjinghua = isjinghua;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public int getIszan() {
        return iszan;
    }

    public void setIszan(int iszan) {
        this.iszan = iszan;
    }

    public int getLinkid() {
        return linkid;
    }

    public void setLinkid(int linkid) {
        this.linkid = linkid;
    }

    public String getLinktitle() {
        return linktitle;
    }

    public void setLinktitle(String linktitle) {
        this.linktitle = linktitle;
    }

    public String getLinklogo() {
        return linklogo;
    }

    public void setLinklogo(String linklogo) {
        this.linklogo = linklogo;
    }

    public String getLinkcontent() {
        return linkcontent;
    }

    public void setLinkcontent(String linkcontent) {
        this.linkcontent = linkcontent;
    }

    public float getGamescore() {
        return gamescore;
    }

    public void setGamescore(float gamescore) {
        this.gamescore = gamescore;
    }

    /**
     * Returns the first usable author label: nickname if it is non-empty, else the masked mobile
     * phone, else username, else userid as text when it is positive, else an empty string.
     * TextUtils.isEmpty treats both null and "" as empty, so a whitespace-only nickname still wins
     * and is returned as is.
     */
    public String getName() {
        // replaceAll masks every run of eleven digits by keeping the first three and last four,
        // e.g. "12345678901" becomes "123****8901"; a ten-digit value such as "1234567890" has no
        // match and comes back unchanged.
        return !TextUtils.isEmpty(this.nickname) ? this.nickname : !TextUtils.isEmpty(this.mobilephone) ? this.mobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(this.username) ? this.username : userid > 0 ? String.valueOf(userid) : "";
    }
}
