package com.weltano.yfl.utils;

public class Constants {

	// 评论、吐槽来源类型
	public final static int TYPE_GAME_COMMENT = 1; // 游戏
	public final static int TYPE_ACTIVITY_COMMENT = 2; // 活动
	public final static int TYPE_ALBUM_TUCAO = 3; // 专辑
	public final static int TYPE_NEWS_TUCAO = 2; // 新闻
	public final static int TYPE_GAME_TUCAO = 1; // 游戏
	public final static int TYPE_CIRCLE_COMMENT = 3; // 圈子帖子
	public final static int TYPE_CIRCLE_TUCAO = 4; // 圈子
	public final static int TYPE_TEAHOUSE_COMMENT = 4; // 茶馆咨询
	public final static int TYPE_OFFICIAL_COMMENT = 5; // 茶馆官攻
	/**
	 * Download button states, 0 to 6 in the order a download moves through.
	 */
	public static final int STATUS_DOWNLOAD = 0; // 点击下载
	public static final int STATUS_WAITING = 1; // 等待
	public static final int STATUS_DOWNLOADING = 2; // 下载中
	public static final int STATUS_PAUSE = 3; // 暂停
	public static final int STATUS_ERROR = 4; // 下载失败
	public static final int STATUS_INSTALL = 5; // 安装
	public static final int STATUS_INSTALLED = 6; // 已安装
}
