/*
 * Supplies the download list rows for one display style. onCreateViewHolder inflates the shared
 * item_download_style2 layout into a DownloadViewHolder, which looks up its child views once and
 * sends button clicks to responseDownload. Each onBind fills in the logo, name, intro and a
 * comment-count label from the DownloadEntity. It also turns the entity's size and downloaded
 * bytes into a percentage for the button and picks the button label from the entity's state.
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

/**
 * 下载列表 - 样式3
 */
public class Style3DownloadAdapter extends DownloadAdapter {
	public Style3DownloadAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		// viewType is ignored, so every row uses the same layout and holder type.
		View itemView = inflater.inflate(R.layout.item_download_style2, parent, false);
		return new DownloadViewHolder(itemView);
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
			// Registered once per holder in the constructor, so rebinding a recycled holder never
			// stacks extra listeners.
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					responseDownload();
				}
			});
		}

		@Override
		public void onBind(DownloadEntity entity, int position) {
			// A null Uri for an empty logo clears any image a recycled view may still show.
			Uri logoUri = null;
			if (!TextUtils.isEmpty(entity.getLogo()))
				logoUri = Uri.parse(entity.getLogo());
			ivLogo.setImageURI(logoUri);
			tvName.setText(entity.getGamename());
			tvIntro.setText(entity.getIntro());
			// The int cast lets %d format the score whatever numeric type getScore returns, since
			// %d rejects float and double arguments.
			tvScore.setText(String.format("%d条吐槽与评论", (int) entity.getScore()));

			long size = entity.getSize();
			long downloaded = entity.getDownloaded();
			// Skipping the division when size is 0 avoids a divide-by-zero; downloaded 0 would
			// give 0 anyway.
			if (size == 0 || downloaded == 0) {
				btnDownload.setProgress(0);
			} else {
				// Multiplying by 100 before dividing keeps integer division from collapsing to 0:
				// downloaded 512 of size 2048 gives 51200 / 2048 = 25.
				int progress = (int) ((downloaded * 100) / size);
				btnDownload.setProgress(progress);
			}

			// Any unlisted state leaves the button text unchanged, so a recycled row keeps the
			// previous row's label.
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
