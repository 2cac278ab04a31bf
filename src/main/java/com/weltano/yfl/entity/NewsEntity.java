/*
 * Carries a title, two int codes, a count and a banner URL, each behind a getter and setter with
 * no checks. Ints read 0 and strings read null until they are set.
 */
package com.weltano.yfl.entity;

/**
 * 资讯、活动实体类
 */
public class NewsEntity extends Entity{
    private String title;
    private int newstype;
    private int shitsnum;
    private int viewstate;
    /**
     * Stored exactly as given; nothing here checks that it is non-empty or well formed.
     */
    private String bannerurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNewstype() {
        return newstype;
    }

    public void setNewstype(int newstype) {
        this.newstype = newstype;
    }

    public int getShitsnum() {
        return shitsnum;
    }

    public void setShitsnum(int shitsnum) {
        this.shitsnum = shitsnum;
    }

    public int getViewstate() {
        return viewstate;
    }

    public void setViewstate(int viewstate) {
        this.viewstate = viewstate;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }
}
