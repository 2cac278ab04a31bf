/*
 * Adds only a banner picture string to the fields of GameCommentEntity.
 */
package com.weltano.yfl.entity;

/**
 * 游戏推荐：点评的各项，加推荐横幅；type 1:玩家推荐 2:小编推荐
 */
public class GameRecommendEntity extends GameCommentEntity {

	private String bannerpic;

	public void setBannerpic(String bannerpic) {
		this.bannerpic = bannerpic;
	}

	public String getBannerpic() {
		return bannerpic;
	}
}
