/*
 * Binds downloadable games into rows with a logo, name, intro, star rating, score text and a
 * download button. A click on the button goes to responseDownload from the parent class. onBind
 * turns the entity's sizes into a progress percentage on the button, and its state code into the
 * button label. Style1BillboardAdapter reuses DownloadViewHolder for its ranked rows.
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

public class Style1DownloadAdapter extends DownloadAdapter {

    public Style1DownloadAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(
                R.layout.item_download_style1,
                parent,
                false
        );
        return new DownloadViewHolder(itemView);
    }

    /**
     * Looks up its views once; onBind only pushes values into them.
     */
    class DownloadViewHolder extends BaseViewHolder {

        SimpleDraweeView ivLogo;

        TextView tvName;
        RatingBar rbScore;
        TextView tvScore;

        TextView tvIntro;

        DownloadButton btnDownload;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_download_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_download_name);
            rbScore = (RatingBar) itemView.findViewById(R.id.rb_download_score);
            tvScore = (TextView) itemView.findViewById(R.id.tv_download_score);
            tvIntro = (TextView) itemView.findViewById(R.id.tv_download_intro);
            btnDownload = (DownloadButton) itemView.findViewById(R.id.btn_download);
            // The listener is set once per holder, not on each bind, and calls responseDownload
            // with no arguments, so the parent holder decides which row it acts on.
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
            if (!TextUtils.isEmpty(entity.getLogo())) {
                logoUri = Uri.parse(entity.getLogo());
            }
            // When the logo is empty the URI stays null, which clears the image on a recycled row.
            ivLogo.setImageURI(logoUri);
            tvName.setText(entity.getGamename());
            tvIntro.setText(entity.getIntro());
            // The star count comes from Utils.Rating applied to the score, while the text beside
            // it formats the raw score through the game_score string.
            rbScore.setRating(Utils.Rating(entity.getScore()));
            tvScore.setText(context.getString(R.string.game_score, entity.getScore()));

            long fileSize = entity.getSize();
            long downloadedSize = entity.getDownloaded();
            // Both sizes must be non-zero: a zero total would divide by zero, and nothing
            // downloaded simply means 0 percent.
            if(fileSize != 0 && downloadedSize != 0){
                // Multiplying in long before the int cast keeps downloaded*100 from overflowing.
                // The division truncates, so 2,500 of 10,000 gives 25 and 9,999 of 10,000 gives
                // 99.
                int progress = (int)(downloadedSize * 100 / fileSize);
                btnDownload.setProgress(progress);
            }else{
                btnDownload.setProgress(0);
            }
            // download state codes
            switch (entity.getState()){
                case Constants.STATUS_DOWNLOAD:
                    btnDownload.setText(R.string.download);
                    break;
                case Constants.STATUS_WAITING:
                    btnDownload.setText(R.string.waitting);
                    break;
                case Constants.STATUS_DOWNLOADING:
                    // The label names the next action: a running download offers pause, and a
                    // paused one offers resume.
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
