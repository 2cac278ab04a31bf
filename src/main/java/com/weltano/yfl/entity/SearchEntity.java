/*
 * Holds one search result with a type code, name, picture, summary, score and several int counts.
 * Each field has a getter and setter with no validation, and no member combines fields.
 */
package com.weltano.yfl.entity;

public class SearchEntity extends Entity{
    /**关键词id**/
    private int typeid;
    /**1：游戏:2：攻略 3：表情包 4：壁纸 5：铃声**/
    private int types;
    /**关键词名称**/
    private String linkname;
    /**关键词图片**/
    private String linkpicurl;
    /**关键词获得金额**/
    private int giftbalance;
    /** 关键词人数*/
    private int linkcount;
    /** 关键词简介*/
    private String linkcontent;
    /** 关键词评分*/
    private float gamescore;
    /**关键词总量**/
    private int remaincount;
    /**下载或点赞量等**/
    private int shitsnum;

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    /**
     * The setter accepts any int; codes outside the listed 1 to 5 are not rejected.
     */
    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public String getLinkname() {
        return linkname;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public String getLinkpicurl() {
        return linkpicurl;
    }

    public void setLinkpicurl(String linkpicurl) {
        this.linkpicurl = linkpicurl;
    }

    public String getLinkcontent() {
        return linkcontent;
    }

    public void setLinkcontent(String linkcontent) {
        this.linkcontent = linkcontent;
    }

    /**
     * A float that defaults to 0.0f; no range is enforced.
     */
    public float getGamescore() {
        return gamescore;
    }

    public void setGamescore(float gamescore) {
        this.gamescore = gamescore;
    }

    public int getGiftbalance() {
        return giftbalance;
    }

    public void setGiftbalance(int giftbalance) {
        this.giftbalance = giftbalance;
    }

    public int getLinkcount() {
        return linkcount;
    }

    public void setLinkcount(int linkcount) {
        this.linkcount = linkcount;
    }

    /**
     * remaincount, linkcount and shitsnum are separate ints; nothing keeps them consistent with
     * each other.
     */
    public int getRemaincount() {
        return remaincount;
    }

    public void setRemaincount(int remaincount) {
        this.remaincount = remaincount;
    }

    public int getShitsnum() {
        return shitsnum;
    }

    public void setShitsnum(int shitsnum) {
        this.shitsnum = shitsnum;
    }
}
