/*
 * Supplies download list rows in a variant that shares item_download_style2 with the other
 * download style but labels each row with a download count instead of a comment count.
 * getDownloadAmount turns the entity's score into a count string in 亿 or 万 units. The holder's
 * onBind combines that string with the logo, name, intro, a progress percentage and a state-driven
 * button label. Button clicks go to responseDownload.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.view.DownloadButton;

import java.math.BigDecimal;

/**
 * 下载列表 - 样式4
 */
public class Style4DownloadAdapter extends DownloadAdapter {
	public Style4DownloadAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_download_style2, parent, false);
		return new DownloadViewHolder(itemView);
	}

	/**
	 * Tries the 亿 unit (100,000,000) first, then 万 (10,000). Each step divides to one decimal with
	 * ROUND_UP and keeps only the integer part through intValue. So 150,000,000 gives 1.5, shown
	 * as 1亿次下载, and 12,345 gives 1.3, shown as 1万次下载. An amount of 5 gives 0.1, intValue 0, and
	 * falls through to 5次下载. ROUND_UP lifts 9,001 to 1.0, so it already reads 1万次下载.
	 */
	String getDownloadAmount(int amount) {
		BigDecimal ge = new BigDecimal(amount);
		BigDecimal yi = new BigDecimal(100000000);

		int returnValue = ge.divide(yi, 1, BigDecimal.ROUND_UP).intValue();
		if (returnValue > 0)
			return returnValue + "亿次下载";

		BigDecimal wan = new BigDecimal(10000);
		returnValue = ge.divide(wan, 1, BigDecimal.ROUND_UP).intValue();
		if (returnValue > 0)
			return returnValue + "万次下载";
		return amount + "次下载";
	}

	class DownloadViewHolder extends BaseViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvScore;
		TextView tvIntro;
		DownloadButton btnDownload;

		public DownloadViewHolder(View itemView) {
			super(itemView);
			ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_download_logo);
			tvName = (TextView) itemView.findViewById(R.id.tv_download_name);
			tvScore = (TextView) itemView.findViewById(R.id.tv_download_score);
			tvIntro = (TextView) itemView.findViewById(R.id.tv_download_intro);
			btnDownload = (DownloadButton) itemView.findViewById(R.id.btn_download);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					responseDownload();
				}
			});
		}

		@Override
		public void onBind(DownloadEntity entity, int position) {
			Uri logoUri = null;
			if (!TextUtils.isEmpty(entity.getLogo()))
				logoUri = Uri.parse(entity.getLogo());
			ivLogo.setImageURI(logoUri);
			tvName.setText(entity.getGamename());
			tvIntro.setText(entity.getIntro());
			// Here the score feeds a download-count label, where the style-3 adapter shows the
			// same field as a comment count.
			tvScore.setText(getDownloadAmount((int) entity.getScore()));

			long size = entity.getSize();
			long downloaded = entity.getDownloaded();
			if (size == 0 || downloaded == 0) {
				btnDownload.setProgress(0);
			} else {
				// Computed in long with the multiply first, so 300 of 1200 bytes gives 30000 /
				// 1200 = 25; the branch above keeps size 0 from reaching the division.
				int progress = (int) ((downloaded * 100) / size);
				btnDownload.setProgress(progress);
			}

			// States without a case keep whatever text the recycled button last had.
			switch (entity.getState()) {
				case Constants.STATUS_DOWNLOAD:
					btnDownload.setText(R.string.download);
					break;
				case Constants.STATUS_WAITING:
					btnDownload.setText(R.string.waitting);
					break;
				case Constants.STATUS_DOWNLOADING:
					btnDownload.setText(R.string.pause);
					break;
				case Constants.STATUS_PAUSE:
					btnDownload.setText(R.string.resume);
					break;
				case Constants.STATUS_ERROR:
					btnDownload.setText(R.string.error);
					break;
				case Constants.STATUS_INSTALL:
					btnDownload.setText(R.string.install);
					break;
				case Constants.STATUS_INSTALLED:
					btnDownload.setText(R.string.open);
					break;
			}
		}
	}
}
