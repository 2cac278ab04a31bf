/*
 * Lists gift bags. Each row shows a logo, title, price with stock, content, an optional badge and
 * a receive button whose label and enabled state follow the entity's status. Logo taps and button
 * taps go through two private notify methods to two separate listeners. These pass the adapter
 * itself, the tapped view and the position, and do nothing when that listener is unset.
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
import com.weltano.yfl.entity.GiftBagEntity;

public class GiftBagAdapter extends BaseAdapter<GiftBagEntity> {

    /**
     * The adapter keeps its own copy of the context, which it also passes to super, and uses it
     * for the string lookups in onBind.
     */
    private Context context;

    OnLogoItemClickListener mOnLogoItemClickListener;
    OnRecevButtonClickListener mOnRecevButtonClickListener;

    public GiftBagAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Each setter replaces its listener; passing null turns that kind of click off.
     */
    public void setOnLogoItemClickListener(OnLogoItemClickListener listener) {
        this.mOnLogoItemClickListener = listener;
    }
    public void setOnRecevButtonClickListener(OnRecevButtonClickListener listener) {
        this.mOnRecevButtonClickListener = listener;
    }

    private void notifyLogoItemClickListener(View itemView, int position){

        if(mOnLogoItemClickListener!=null)
            mOnLogoItemClickListener.onItemClick(this, itemView, position);
    }

    private void notifyRecevButtonClickListener(View v,int position){
        if(mOnRecevButtonClickListener != null)
            mOnRecevButtonClickListener.onItemClick(this,v,position);
    }

    @Override
    public GiftBagViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.item_game_giftbag, parent, false);
        return new GiftBagViewHolder(v);
    }

    class GiftBagViewHolder extends ViewHolder {

        SimpleDraweeView ivGameLogo;
        TextView tvGameName;
        TextView tvPrice;
        TextView tvContent;
        Button btnRecev;
        ImageView ivBadge;

        public GiftBagViewHolder(View itemView) {
            super(itemView);

            ivGameLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_game_giftbag_logo);
            tvGameName = (TextView) itemView.findViewById(R.id.tv_game_giftbag_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_game_giftbag_price);
            tvContent = (TextView) itemView.findViewById(R.id.tv_game_giftbag_content);
            btnRecev = (Button) itemView.findViewById(R.id.btn_game_giftbag);
            ivBadge = (ImageView) itemView.findViewById(R.id.iv_game_giftbag_badge);

            ivGameLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the view is tapped, so it follows the holder after
                    // recycling.
                    notifyLogoItemClickListener(view, getPosition());
                }
            });
            btnRecev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyRecevButtonClickListener(view, getPosition());
                }
            });
        }

        @Override
        public void onBind(GiftBagEntity entity, int position) {
            Uri gameLogo = null;
            if (!TextUtils.isEmpty(entity.getGamelogo())) {
                gameLogo = Uri.parse(entity.getGamelogo());
            }

            // The logo uses the empty-to-null rule, so a recycled row with no logo shows no image
            // instead of the previous one.
            ivGameLogo.setImageURI(gameLogo);
            tvGameName.setText(entity.getTitle());
            tvContent.setText(entity.getContent());

            // Only viewstate 1 shows the badge. Both branches set visibility, so the badge from a
            // recycled row does not linger.
            if (entity.getViewstate() == 1) {
                ivBadge.setVisibility(View.VISIBLE);
            } else {
                ivBadge.setVisibility(View.GONE);
            }

            // A balance of 0 shows the plain "free" string. Any other value, negative included, is
            // formatted into gift_bag_price and parsed as HTML so markup in that resource is
            // styled.
            CharSequence price;
            if (entity.getGiftbalance() == 0) {
                price = context.getString(R.string.free);
            } else {
                price = Html.fromHtml(context.getString(R.string.gift_bag_price, entity.getGiftbalance()));
            }

            // Stock is shown as remaining over total, for example remaincount 5 and giftbagcount
            // 20 give " (5/20)".
            String stock = String.format(" (%d/%d)", entity.getRemaincount(), entity.getGiftbagcount());
            tvPrice.setText(price);
            // append runs after setText so the stock follows the price; calling setText afterwards
            // would wipe it.
            tvPrice.append(stock);

            // Status 0 enables the button with "receive", and 1 disables it with "received". Any
            // other value also disables it but shows the "unreceived" string.
            switch (entity.getStatus()) {
                case 0: //未领取
                    btnRecev.setEnabled(true);
                    btnRecev.setText(R.string.receive);
                    break;
                case 1: // 已领取
                    btnRecev.setEnabled(false);
                    btnRecev.setText(R.string.received);
                    break;
                default:
                    btnRecev.setEnabled(false);
                    btnRecev.setText(R.string.unreceived);
                    break;
            }
        }
    }

    /**
     * Both interfaces pass the adapter, so one handler object can tell adapters apart or call back
     * into them.
     */
    public interface OnLogoItemClickListener{
        public void onItemClick(GiftBagAdapter adapter, View v, int pos);
    }
    public interface OnRecevButtonClickListener{
        public void onItemClick(GiftBagAdapter adapter, View v, int position);
    }
}
