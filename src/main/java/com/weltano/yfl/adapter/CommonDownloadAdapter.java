/*
 * Shows download entries as full rows with a logo, game name, star rating, score text and a
 * DownloadButton. onCreateViewHolder inflates item_common_download into a
 * CommonDownloadViewHolder. onBind fills each view from the DownloadEntity, turns its downloaded
 * and total sizes into a percentage and maps its state to a button label. Button clicks go to the
 * inherited responseDownload, and the score string uses the context field held by DownloadAdapter.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.Utils;
import com.weltano.yfl.view.DownloadButton;

public class CommonDownloadAdapter extends DownloadAdapter {

    public CommonDownloadAdapter(Context context) {
        super(context);
    }

    @Override
    public DownloadAdapter.BaseViewHolder onCreateViewHolder(
     LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_common_download, parent, false);
        return new CommonDownloadViewHolder(itemView);
    }

    class CommonDownloadViewHolder extends DownloadAdapter.BaseViewHolder{
        SimpleDraweeView ivLogo;
        TextView tvName;
        RatingBar rbScore;
        TextView tvScore;
        DownloadButton btnDownload;

        /**
         * The listener is attached once, when the holder is created, so rebinding never adds a
         * second one.
         */
        public CommonDownloadViewHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_download_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_download_name);
            rbScore = (RatingBar) itemView.findViewById(R.id.rb_download_score);
            tvScore = (TextView) itemView.findViewById(R.id.tv_download_score);
            btnDownload = (DownloadButton) itemView.findViewById(R.id.btn_download);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    responseDownload();
                }
            });
        }

        @Override
        public void onBind(DownloadEntity item, int position) {
            // uri stays null when the logo is empty, which clears any image left from a recycled
            // row.
            Uri uri = null;
            if (!TextUtils.isEmpty(item.getLogo())) {
                uri = Uri.parse(item.getLogo());
            }
            ivLogo.setImageURI(uri);
            tvName.setText(item.getGamename());
            // The same score feeds both the rating bar, after conversion by Utils.Rating, and the
            // game_score format string as its argument.
            rbScore.setRating(Utils.Rating(item.getScore()));
            tvScore.setText(context.getString(R.string.game_score, item.getScore()));
            long fileSize = item.getSize();
            long downSize = item.getDownloaded();
            // A zero size or a zero downloaded count shows 0 without dividing, which avoids a
            // division by zero.
            if (fileSize == 0 || downSize == 0) {
                btnDownload.setProgress(0);
            } else {
                // Computed in long and truncated: 750 of 3,000 bytes gives 75,000 / 3,000 = 25,
                // and 2,999 of 3,000 gives 99 rather than 100.
                int progress = (int) (downSize * 100 / fileSize);
                btnDownload.setProgress(progress);
            }
            // Any unlisted value leaves the button text untouched, so a recycled row can keep a
            // stale label.
            switch (item.getState()) {
                // The label depends on the state: downloading shows the pause string and a paused
                // entry the resume string, while the install and installed states show the install
                // and open strings.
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
