/*
 * Lists received gift codes using the gift-bag row layout. The row's price and content text views
 * hold the code and validity date, and its button acts as a copy button. Logo taps and copy taps
 * go through two private notify methods to two separate listeners. These pass the adapter, the
 * view and the position, and ignore a tap when that listener is unset.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltano.yfl.R;
import com.weltano.yfl.entity.GiftCodeEntity;

public class GiftCodeAdapter extends BaseAdapter<GiftCodeEntity> {

    /**
     * The adapter keeps its own copy of the context, also passed to super, for the string lookups
     * in onBind.
     */
    private Context context;

    OnLogoItemClickListener mOnLogoItemClickListener;
    OnCopyButtonClickListener mOnCopyButtonClickListener;

    public GiftCodeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnLogoItemClickListener(OnLogoItemClickListener listener) {
        this.mOnLogoItemClickListener = listener;
    }
    public void setOnCopyButtonClickListener(OnCopyButtonClickListener listener) {
        this.mOnCopyButtonClickListener = listener;
    }

    private void notifyLogoItemClickListener(View itemView, int position){

        if(mOnLogoItemClickListener!=null)
            mOnLogoItemClickListener.onItemClick(this, itemView, position);
    }

    private void notifyCopyButtonClickListener(View v, int position){
        if(mOnCopyButtonClickListener != null)
            mOnCopyButtonClickListener.onItemClick(this,v,position);
    }

    @Override
    public GiftCodeViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        // This reuses the gift-bag row layout, so the holder below reads the giftbag ids under
        // different field names.
        View v = inflater.inflate(R.layout.item_game_giftbag, parent, false);
        return new GiftCodeViewHolder(v);
    }

    public class GiftCodeViewHolder extends ViewHolder {

        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        TextView tvCode;
        Button btnCopy;
        TextView tvValidity;

        public GiftCodeViewHolder(View itemView) {
            super(itemView);

            ivGameLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_giftbag_logo);
            tvGameName = (TextView) itemView.findViewById(R.id.tv_game_giftbag_name);
            // The code goes into the view that the gift-bag list uses for price, and the validity
            // date into its content view. The badge view is never looked up, so it keeps whatever
            // visibility the layout gives it.
            tvCode= (TextView) itemView.findViewById(R.id.tv_game_giftbag_price);
            tvValidity = (TextView) itemView.findViewById(R.id.tv_game_giftbag_content);
            btnCopy = (Button) itemView.findViewById(R.id.btn_game_giftbag);

            ivGameLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it follows the holder after recycling.
                    notifyLogoItemClickListener(view, getPosition());
                }
            });
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyCopyButtonClickListener(view,getPosition());
                }
            });
        }

        @Override
        public void onBind(GiftCodeEntity entity, int position) {

            // An empty logo gives a null uri, which clears any image left in a recycled row.
            ivGameLogo.setImageURI(TextUtils.isEmpty(entity.getGamelogo()) ? null : Uri.parse(entity.getGamelogo()));
            tvGameName.setText(entity.getTitle());
            // The code is formatted into gift_bag_code and parsed as HTML, so markup in that
            // resource is styled around the code.
            tvCode.setText(Html.fromHtml(context.getString(R.string.gift_bag_code,entity.getActivecode())));
            // The label is set on every bind rather than once at creation, though it does not
            // depend on the entity.
            btnCopy.setText(context.getString(R.string.copy));
            tvValidity.setText(entity.getValiditydate());
        }
    }

    /**
     * Both interfaces pass the adapter with the tapped view and position; the copy listener
     * decides what is copied, since this adapter only reports the tap.
     */
    public interface OnLogoItemClickListener{
        public void onItemClick(GiftCodeAdapter adapter, View v, int pos);
    }
    public interface OnCopyButtonClickListener{
        public void onItemClick(GiftCodeAdapter adapter, View v, int position);
    }
}
