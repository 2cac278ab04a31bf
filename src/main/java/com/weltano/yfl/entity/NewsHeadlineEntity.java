package com.weltano.yfl.entity;

/**
 * 资讯头条，bannerurl 为以 ; 分隔的多张图片
 */
public class NewsHeadlineEntity extends NewsEntity {
}
