/*
 * Pairs two URL strings for one posted comment image.
 */
package com.weltano.yfl.entity;

/**
 * 发布评论图片实体类
 */
public class PictureEntity extends Entity{

    /**
     * Both fields are public, so callers can bypass the accessors, which add no logic anyway.
     */
    public String shoturl;
    public String shotsrcurl;

    public String getShoturl() {
        return shoturl;
    }

    public void setShoturl(String shoturl) {
        this.shoturl = shoturl;
    }

    public String getShotsrcurl() {
        return shotsrcurl;
    }

    public void setShotsrcurl(String shotsrcurl) {
        this.shotsrcurl = shotsrcurl;
    }
}
