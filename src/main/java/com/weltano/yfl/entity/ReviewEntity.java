/*
 * Holds one reply message with two mirrored groups of user fields, one prefixed f and one prefixed
 * t. getFromName and getToName turn each group into a display label using the same precedence.
 * Every other member reads or writes one field, and no setter checks its argument.
 */
package com.weltano.yfl.entity;

import android.text.TextUtils;

/**
 *消息回复数据实体类
 */
public class ReviewEntity extends Entity{
    /**
     * commentsid and upid are plain ints with no link between them enforced here.
     */
    private int commentsid;
    private int upid;
    private String content;
    private String createdate;

    /**
     * The f-prefixed fields feed only getFromName; changing their meaning changes the sender
     * label.
     */
    private int fuserid;
    private String fusername;
    private String fnickname;
    private String fmobilephone;
    private String fhead;


    /**
     * The t-prefixed fields feed only getToName and mirror the f group field for field.
     */
    private int tuserid;
    private String tusername;
    private String tnickname;
    private String tmobilephone;
    private String thead;

    public void setUpid(int upid) {
        this.upid = upid;
    }
    public int getUpid() {
        return upid;
    }

    public void setCommentsid(int commentsid) {
        this.commentsid = commentsid;
    }
    public int getCommentsid() {
        return commentsid;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
    public String getCreatedate() {
        return createdate;
    }

    public void setFuserid(int fuserid) {
        this.fuserid = fuserid;
    }
    public int getFuserid() {
        return fuserid;
    }

    public void setFusername(String fusername) {
        this.fusername = fusername;
    }
    public String getFusername() {
        return fusername;
    }

    public String getFnickname() {
        return fnickname;
    }

    public void setFnickname(String fnickname) {
        this.fnickname = fnickname;
    }

    public String getFmobilephone() {
        return fmobilephone;
    }

    public void setFmobilephone(String fmobilephone) {
        this.fmobilephone = fmobilephone;
    }

    public void setFhead(String fhead) {
        this.fhead = fhead;
    }
    public String getFhead() {
        return fhead;
    }

    public void setTuserid(int tuserid) {
        this.tuserid = tuserid;
    }
    public int getTuserid() {
        return tuserid;
    }

    public void setTusername(String tusername) {
        this.tusername = tusername;
    }
    public String getTusername() {
        return tusername;
    }

    public String getTnickname() {
        return tnickname;
    }

    public void setTnickname(String tnickname) {
        this.tnickname = tnickname;
    }

    public String getTmobilephone() {
        return tmobilephone;
    }

    public void setTmobilephone(String tmobilephone) {
        this.tmobilephone = tmobilephone;
    }

    public void setThead(String thead) {
        this.thead = thead;
    }
    public String getThead() {
        return thead;
    }


    /**
     * Tries fnickname, then fmobilephone with each eleven-digit run masked to its first three and
     * last four digits, then fusername, then fuserid if it is above 0, else returns "". For
     * example, an empty nickname and phone "12345678901" give "123****8901".
     */
    public String getFromName(){
        return !TextUtils.isEmpty(this.fnickname) ? this.fnickname : !TextUtils.isEmpty(this.fmobilephone) ? this.fmobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(this.fusername) ? this.fusername : fuserid > 0 ? String.valueOf(fuserid) : "";
    }
    /**
     * Same precedence as getFromName but over the t fields; if every t field is empty and tuserid
     * is 0, the result is "".
     */
    public String getToName(){
        return !TextUtils.isEmpty(this.tnickname) ? this.tnickname : !TextUtils.isEmpty(this.tmobilephone) ? this.tmobilephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : !TextUtils.isEmpty(this.tusername) ? this.tusername : tuserid > 0 ? String.valueOf(tuserid) : "";
    }
}
