package com.weltano.yfl.entity;

/**
 * 关注的圈子
 */
public class CircleFavoriteEntity extends CircleEntity {
}
