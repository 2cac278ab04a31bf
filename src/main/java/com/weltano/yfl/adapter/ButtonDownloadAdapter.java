/*
 * Shows each download entry as a single DownloadButton row. onCreateViewHolder inflates
 * item_button_download into a ButtonDownloadViewHolder, and its onBind turns the entity's byte
 * counts into a percentage and its state into a button label. Clicks go to the inherited
 * responseDownload, so the holder keeps no download state of its own and everything it shows comes
 * from the DownloadEntity on each bind.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.view.DownloadButton;

public class ButtonDownloadAdapter extends DownloadAdapter {

    public ButtonDownloadAdapter(Context context) {
        super(context);
    }

    @Override
    public DownloadAdapter.BaseViewHolder onCreateViewHolder(
     LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_button_download, parent, false);
        return new ButtonDownloadViewHolder(itemView);
    }

    class ButtonDownloadViewHolder extends DownloadAdapter.BaseViewHolder{
        DownloadButton btnDownload;

        /**
         * The click listener is attached once, when the holder is created, so rebinding a recycled
         * holder never stacks a second listener.
         */
        public ButtonDownloadViewHolder(View itemView) {
            super(itemView);
            btnDownload = (DownloadButton)itemView.findViewById(R.id.btn_download);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    responseDownload();
                }
            });
        }

        @Override
        public void onBind(DownloadEntity item, int position) {
            long fileSize = item.getSize();
            long downSize = item.getDownloaded();
            // If either count is zero, the progress is set to 0 directly, which also keeps the
            // division below from running with a zero size.
            if (fileSize == 0 || downSize == 0) {
                btnDownload.setProgress(0);
            } else {
                // The multiply happens in long before the divide, so large sizes don't overflow
                // int, and the result is truncated: 1,999 of 4,000 bytes gives 199,900 / 4,000 =
                // 49.
                int progress = (int) (downSize * 100 / fileSize);
                btnDownload.setProgress(progress);
            }
            // Any unlisted value leaves the text unchanged, so a recycled row keeps its previous
            // label.
            switch (item.getState()) {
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
