/*
 * Shows games whose download earns a reward. It reuses the download machinery of DownloadAdapter
 * and renders an item_reward_download row per DownloadEntity. Binding shows the reward text, a
 * view-state dot, a progress percentage and a button label chosen from the download state. Tapping
 * the button calls responseDownload on the holder.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.view.DownloadButton;

/**
 * 奖励游戏下载
 */
public class RewardDownloadAdapter extends DownloadAdapter {

	public RewardDownloadAdapter(Context context) {
		super(context);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_reward_download, parent, false);
		return new RewardDownloadViewHolder(v);
	}

	class RewardDownloadViewHolder extends BaseViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvPrizes;
		ImageView iv_download_dot;
		DownloadButton btnDownload;

		public RewardDownloadViewHolder(View v) {
			super(v);
			ivLogo = (SimpleDraweeView) v.findViewById(R.id.iv_download_logo);
			tvName = (TextView) v.findViewById(R.id.tv_download_name);
			tvPrizes = (TextView) v.findViewById(R.id.tv_download_prizes);
			iv_download_dot = (ImageView) v.findViewById(R.id.iv_download_dot);
			btnDownload = (DownloadButton) v.findViewById(R.id.btn_download);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegates to the inherited responseDownload, so this adapter holds no
					// download logic of its own.
					responseDownload();
				}
			});
		}

		@Override
		public void onBind(DownloadEntity data, int position) {
			Uri logoUri = null;
			if (!TextUtils.isEmpty(data.getLogo())) {
				logoUri = Uri.parse(data.getLogo());
			}
			ivLogo.setImageURI(logoUri);
			tvName.setText(data.getGamename());
			// Once a reward has been paid (rewardmoney > 0) the row shows the amount earned.
			// Otherwise it offers the downmoney value through fumi_get_value.
			if (data.getRewardmoney() > 0) {
				tvPrizes.setText("已获得奖励 福米+" + data.getRewardmoney());
			} else {
				tvPrizes.setText(context.getString(R.string.fumi_get_value, data.getDownmoney()));
			}
			if (data.getViewstate() == 1) {
				iv_download_dot.setVisibility(View.VISIBLE);
			} else {
				iv_download_dot.setVisibility(View.GONE);
			}
			long totalSize = data.getSize();
			long downloaded = data.getDownloaded();
			// The zero checks avoid dividing by a zero total size and show an empty bar before any
			// bytes arrive.
			if (totalSize == 0 || downloaded == 0) {
				btnDownload.setProgress(0);
			} else {
				// Multiplying before dividing keeps integer precision in long arithmetic. For
				// example, 30 of 120 units gives 3000 / 120 = 25 percent.
				int progress = (int) (downloaded * 100 / totalSize);
				btnDownload.setProgress(progress);
			}
			// Any unlisted value leaves the button text unchanged, so a recycled holder may keep
			// the previous row's label.
			switch (data.getState()) {
			case Constants.STATUS_DOWNLOAD:
				btnDownload.setText(R.string.download);
				break;
			case Constants.STATUS_PAUSE:
				btnDownload.setText(R.string.resume);
				break;
			case Constants.STATUS_WAITING:
				btnDownload.setText(R.string.waitting);
				break;
			case Constants.STATUS_DOWNLOADING:
				btnDownload.setText(R.string.pause);
				break;
			case Constants.STATUS_INSTALL:
				btnDownload.setText(R.string.install);
				break;
			case Constants.STATUS_INSTALLED:
				btnDownload.setText(R.string.open);
				break;
			case Constants.STATUS_ERROR:
				btnDownload.setText(R.string.error);
				break;
			}
		}

	}

}
