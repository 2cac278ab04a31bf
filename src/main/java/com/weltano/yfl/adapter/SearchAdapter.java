/*
 * Renders mixed search results, where each SearchEntity becomes a game, gift bag, news or circle
 * row. getItemViewType maps the entity's typeid to one of four view types, and onCreateViewHolder
 * builds the matching holder. The holders reuse the shared link fields for different meanings.
 * Controls those layouts use elsewhere, such as download and receive buttons or badges, are hidden
 * because results are display-only.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.SearchEntity;
import com.weltano.yfl.view.DownloadButton;

/**
 * 搜索列表适配器
 */
public class SearchAdapter extends BaseAdapter<SearchEntity> {
	/**
	 * View-type ids returned by getItemViewType and switched on in onCreateViewHolder. They must
	 * stay in step with both switches.
	 */
	public static final int ITEM_TYPE_GAME = 0;
	public static final int ITEM_TYPE_GIFTBAG = 1;
	public static final int ITEM_TYPE_NEWS = 2;
	public static final int ITEM_TYPE_CIRCLE = 3;

	public SearchAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		// Stays null for a view type outside 0 to 3. getItemViewType never produces such a value.
		ViewHolder holder = null;
		switch (viewType) {
		case ITEM_TYPE_GAME:
			View itemView = inflater.inflate(R.layout.item_common_download, parent, false);
			holder = new GameViewHolder(itemView);
			break;
		case ITEM_TYPE_GIFTBAG:
			itemView = inflater.inflate(R.layout.item_game_giftbag, parent, false);
			holder = new GiftBagViewHolder(itemView);
			break;
		case ITEM_TYPE_NEWS:
			itemView = inflater.inflate(R.layout.item_news_list, parent, false);
			holder = new NewsViewHolder(itemView);
			break;
		case ITEM_TYPE_CIRCLE:
			itemView = inflater.inflate(R.layout.item_circle_list, parent, false);
			holder = new CircleViewHolder(itemView);
			break;
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		SearchEntity entity = getData(position);
		// Defaults to the game type, so an unlisted typeid is rendered as a game row.
		int type = 0;
		// Server typeids 1 to 4 map to view types 0 to 3. For example, typeid 3 (news) becomes
		// ITEM_TYPE_NEWS, which is 2.
		switch (entity.getTypeid()) {
		case 1:// 游戏
			type = ITEM_TYPE_GAME;
			break;
		case 2:// 礼包
			type = ITEM_TYPE_GIFTBAG;
			break;
		case 3:// 新闻
			type = ITEM_TYPE_NEWS;
			break;
		case 4:// 圈子
			type = ITEM_TYPE_CIRCLE;
			break;
		}
		return type;
	}

	class GameViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvScore;
		DownloadButton btnDownload;

		public GameViewHolder(View v) {
			super(v);
			ivLogo = (SimpleDraweeView) v.findViewById(R.id.iv_download_logo);
			tvName = (TextView) v.findViewById(R.id.tv_download_name);
			tvScore = (TextView) v.findViewById(R.id.tv_download_score);
			btnDownload = (DownloadButton) v.findViewById(R.id.btn_download);
			// Hidden at construction and never shown again, since search results offer no download
			// here.
			btnDownload.setVisibility(View.GONE);
		}

		@Override
		public void onBind(SearchEntity data, int position) {
			Uri logoUri = null;
			if (!TextUtils.isEmpty(data.getLinkpicurl())) {
				logoUri = Uri.parse(data.getLinkpicurl());
			}
			ivLogo.setImageURI(logoUri);
			tvName.setText(data.getLinkname());
			tvScore.setText(context.getString(R.string.game_score, data.getGamescore()));
		}
	}

	class GiftBagViewHolder extends ViewHolder {
		SimpleDraweeView ivGameLogo;
		TextView tvGameName;
		TextView tvPrice;
		TextView tvContent;
		Button btnRecev;
		ImageView ivBadge;

		public GiftBagViewHolder(View v) {
			super(v);
			ivGameLogo = (SimpleDraweeView) v.findViewById(R.id.iv_game_giftbag_logo);
			tvGameName = (TextView) v.findViewById(R.id.tv_game_giftbag_name);
			tvPrice = (TextView) v.findViewById(R.id.tv_game_giftbag_price);
			tvContent = (TextView) v.findViewById(R.id.tv_game_giftbag_content);
			btnRecev = (Button) v.findViewById(R.id.btn_game_giftbag);
			ivBadge = (ImageView) v.findViewById(R.id.iv_game_giftbag_badge);
			ivBadge.setVisibility(View.GONE);
			btnRecev.setVisibility(View.GONE);
		}

		@Override
		public void onBind(SearchEntity data, int position) {
			Uri logoUri = null;
			if (!TextUtils.isEmpty(data.getLinkpicurl())) {
				logoUri = Uri.parse(data.getLinkpicurl());
			}
			ivGameLogo.setImageURI(logoUri);
			tvGameName.setText(data.getLinkname());
			tvContent.setText(data.getLinkcontent());
			CharSequence price = null;
			// A balance of 0 shows the free string. Any other value is shown through the
			// HTML-formatted gift_bag_price.
			if (data.getGiftbalance() == 0) {
				price = context.getString(R.string.free);
			} else {
				price = Html.fromHtml(context.getString(R.string.gift_bag_price, data.getGiftbalance()));
			}
			// For example, 3 of 10 remaining appends " 当前还剩3/10" after the price on the same line.
			String remain = String.format(" 当前还剩%d/%d", data.getRemaincount(), data.getLinkcount());
			tvPrice.setText(price);
			tvPrice.append(remain);
		}

	}

	class NewsViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvTitle;
		TextView tvLabel;
		TextView tvTucaos;
		ImageView ivBadget;

		public NewsViewHolder(View v) {
			super(v);
			ivLogo = (SimpleDraweeView) v.findViewById(R.id.iv_news_logo);
			tvTitle = (TextView) v.findViewById(R.id.tv_news_title);
			tvLabel = (TextView) v.findViewById(R.id.tv_news_label);
			tvTucaos = (TextView) v.findViewById(R.id.tv_news_tucaos);
			ivBadget = (ImageView) v.findViewById(R.id.iv_news_badget);
			// Unlike the news list adapter, this holder hides the badge permanently and onBind
			// never shows it.
			ivBadget.setVisibility(View.GONE);
		}

		@Override
		public void onBind(SearchEntity data, int position) {
			if (!TextUtils.isEmpty(data.getLinkpicurl())) {
				ivLogo.setImageURI(Uri.parse(data.getLinkpicurl()));
			} else {
				ivLogo.setImageURI(null);
			}
			tvTitle.setText(data.getLinkname());
			final String[] labels = context.getResources().getStringArray(R.array.news_labels);
			// Uses getTypes rather than a news type field, wrapped modulo 5 into the label array.
			// For example, 6 selects labels[1].
			tvLabel.setText(String.format("[%s]", labels[data.getTypes() % 5]));
			tvTucaos.setText(context.getString(R.string.tucao_count, data.getShitsnum()));
		}
	}

	class CircleViewHolder extends ViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvTitle;
		TextView tvInfo;
		TextView tvIntro;

		public CircleViewHolder(View v) {
			super(v);
			ivLogo = (SimpleDraweeView) v.findViewById(R.id.iv_circle_icon);
			tvTitle = (TextView) v.findViewById(R.id.tv_circle_title);
			tvInfo = (TextView) v.findViewById(R.id.tv_circle_info);
			tvIntro = (TextView) v.findViewById(R.id.tv_circle_intro);
		}

		@Override
		public void onBind(SearchEntity data, int position) {
			if (!TextUtils.isEmpty(data.getLinkpicurl())) {
				ivLogo.setImageURI(Uri.parse(data.getLinkpicurl()));
			} else {
				ivLogo.setImageURI(null);
			}
			tvTitle.setText(data.getLinkname());
			// For circles, linkcount holds the member count and remaincount the post count, the
			// same fields the gift bag row reads as total and remaining.
			String info = String.format("%d人，%d个帖子", data.getLinkcount(), data.getRemaincount());
			tvInfo.setText(info);
			tvIntro.setText(data.getLinkcontent());
		}
	}

}
