package com.umeng.socialize.bean;

/* Stands in for Umeng share's SHARE_MEDIA: the platforms a share is offered to. */
public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE
}
