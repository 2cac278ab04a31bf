/*
 * Displays PictureEntity thumbnails and reports taps on them. Each AlbumViewHolder loads the
 * entity's shoturl into a Fresco SimpleDraweeView. Its click handler goes through
 * notifyAlbumItemClickListener to whichever OnItemViewClickListener was registered last.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.PictureEntity;

public class CircleDetailAlbumAdapter extends BaseAdapter<PictureEntity> {

    private OnItemViewClickListener onItemViewClickListener;

    public CircleDetailAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseAdapter<PictureEntity>.ViewHolder onCreateViewHolder(
            LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_circle_detail_album, parent, false);
        return new AlbumViewHolder(itemView);
    }

    class AlbumViewHolder extends BaseAdapter<PictureEntity>.ViewHolder {
        SimpleDraweeView album_item;

        /**
         * The click reads the position at click time with getLayoutPosition rather than keeping
         * the bind position, so it still matches after items shift.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            album_item = (SimpleDraweeView) itemView.findViewById(R.id.album_item);

            album_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAlbumItemClickListener(v, getLayoutPosition());
                }
            });
        }

        @Override
        public void onBind(PictureEntity item, int position) {
            // An empty URL passes null, which clears any picture left from the item this view
            // showed before.
            if (TextUtils.isEmpty(item.getShoturl())) {
                album_item.setImageURI(null);
            } else {
                album_item.setImageURI(Uri.parse(item.getShoturl()));
            }
        }
    }

    public interface OnItemViewClickListener {
        void onItemClick(PictureEntity data, View view, int position);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    /**
     * With no listener set, the tap is dropped. Otherwise the listener receives the entity from
     * getData, the tapped view and the same position.
     */
    private void notifyAlbumItemClickListener(View view, int position) {
        if (onItemViewClickListener != null) {
            onItemViewClickListener.onItemClick(getData(position), view, position);
        }
    }
}
