/*
 * Binds DownloadEntity records into download list rows showing logo, name, intro, either a score
 * block or a progress block, a DownloadButton, and a cancel icon. Taps on the button go to
 * responseDownload. The cancel icon opens a confirmation dialog, and only its positive button
 * calls cancelDownloadTask. Both of these are inherited from DownloadAdapter's BaseViewHolder,
 * whose onBind is overridden here. The button label is chosen from the entity's download state
 * each time the row is bound.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talrinex.material.ui.MaterialDialog;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.DownloadButton;

public class MyDownloadAdapter extends DownloadAdapter {

	public MyDownloadAdapter(Context context) {
		super(context);
	}
	
	@Override
	public BaseViewHolder onCreateViewHolder(LayoutInflater inflater,
			ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_my_download, parent, false);
		return new MyDownloadViewHolder(v);
	}
	
	class MyDownloadViewHolder extends BaseViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvIntro;
		//下载进度
		LinearLayout llProgress;
		ProgressBar pbDownload;
		TextView tvProgress;
		//游戏评分
		LinearLayout llScore;
		RatingBar rbScore;
		TextView tvScore;
		
		ImageView ivCancel;
		DownloadButton btnDownload;
		
		public MyDownloadViewHolder(View itemView) {
			super(itemView);
			ivLogo = (SimpleDraweeView)itemView.findViewById(R.id.iv_download_logo);
			tvName = (TextView)itemView.findViewById(R.id.tv_download_name);
			tvIntro = (TextView)itemView.findViewById(R.id.tv_download_intro);
			llProgress = (LinearLayout)itemView.findViewById(R.id.ll_download_progress);
			pbDownload = (ProgressBar)llProgress.findViewById(R.id.pb_download_progress);
			tvProgress = (TextView)llProgress.findViewById(R.id.tv_download_progress);
			llScore = (LinearLayout)itemView.findViewById(R.id.ll_download_score);
			rbScore = (RatingBar)llScore.findViewById(R.id.rb_download_score);
			tvScore = (TextView)llScore.findViewById(R.id.tv_download_score);
			ivCancel = (ImageView)itemView.findViewById(R.id.iv_download_cancel);
			btnDownload = (DownloadButton)itemView.findViewById(R.id.btn_download);
			
			btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's text is only a label; what happens on a tap is decided by
					// responseDownload.
					responseDownload();
				}
			});
			
			ivCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is built on every tap. Tapping outside it or pressing the
					// negative button only dismisses it, leaving the download untouched.
					final MaterialDialog m = new MaterialDialog(context);
					m.setCanceledOnTouchOutside(true)
					.setTitle(R.string.cancel_download)
					.setMessage(R.string.determine_cancel_download)
					.setPositiveButton(R.string.ensure, new MaterialDialog.OnClickListener() {

						@Override
						public void onClick(MaterialDialog dialog, View v) {
							cancelDownloadTask();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel, new MaterialDialog.OnClickListener() {

						@Override
						public void onClick(MaterialDialog dialog, View v) {
							dialog.dismiss();
						}
					});
					m.show();
				}
			});

		}
		
		@Override
		public void onBind(DownloadEntity de, int pos) {
			Uri uri = null;
			if(!TextUtils.isEmpty(de.getLogo())) {
				uri = Uri.parse(de.getLogo());
			}
			ivLogo.setImageURI(uri);
			tvName.setText(de.getGamename());
			tvIntro.setText(de.getIntro());
			rbScore.setRating(Utils.Rating(de.getScore()));
			tvScore.setText(context.getString(R.string.game_score, de.getScore()));
			
			int state = de.getState();
			long fileSize = de.getSize();
			long downloaded = de.getDownloaded();
			// This branch guards the division below against a zero file size. When nothing has
			// been downloaded, the bar and text are made INVISIBLE so they keep their space, and
			// both are reset for the recycled row.
			if(fileSize == 0 || downloaded == 0) {
				tvProgress.setVisibility(View.INVISIBLE);
				pbDownload.setVisibility(View.INVISIBLE);
				pbDownload.setProgress(0);
				tvProgress.setText("");
			}else {
				// The multiplication is done in long before dividing. For example, 30 MB of 120 MB
				// gives 30 * 100 / 120 = 25.
				int progress = (int)(downloaded * 100 / fileSize);
				tvProgress.setVisibility(View.VISIBLE);
				pbDownload.setVisibility(View.VISIBLE);
				tvProgress.setText(Utils.formatFileSize(downloaded) + "/" + Utils.formatFileSize(fileSize));
				pbDownload.setProgress(progress);
			}
			// The label names the action a tap offers in that state, such as pause while
			// downloading and resume while paused.
			switch(state) {
			case Constants.STATUS_DOWNLOAD: btnDownload.setText(R.string.download); break;
			case Constants.STATUS_WAITING: btnDownload.setText(R.string.waitting); break;
			case Constants.STATUS_DOWNLOADING: btnDownload.setText(R.string.pause); break;
			case Constants.STATUS_PAUSE: btnDownload.setText(R.string.resume); break;
			case Constants.STATUS_ERROR: btnDownload.setText(R.string.error); break;
			case Constants.STATUS_INSTALL: btnDownload.setText(R.string.install); break;
			case Constants.STATUS_INSTALLED: btnDownload.setText(R.string.open); break;
			}

			// The progress block replaces the score only while a download is partial. At 0 bytes,
			// at the full size, or when the size is 0, the score is shown instead.
			if(downloaded > 0 && downloaded < fileSize) {
		    	llProgress.setVisibility(View.VISIBLE);
		    	llScore.setVisibility(View.GONE);
		    }else {
		    	llProgress.setVisibility(View.GONE);
		    	llScore.setVisibility(View.VISIBLE);
		    }
		}
		
		
	}

}
