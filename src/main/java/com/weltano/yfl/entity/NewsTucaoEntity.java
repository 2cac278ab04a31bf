package com.weltano.yfl.entity;

/**
 * 资讯吐槽（弹幕）
 */
public class NewsTucaoEntity extends GameTucaoEntity {
}
