/*
 * Binds balance detail records into timeline rows with a date, an amount, a note and a connector
 * image. A record without signtime is shown as a payment line. A record with signtime is shown as
 * a sign-in line with a time and the person's name. In both cases, the connector image and its
 * gravity depend on whether the row is first, last or in between.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.PaymentsDetails;

public class BalanceDetailAdapter extends BaseAdapter<PaymentsDetails> {

    public BalanceDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_balance_detail, parent, false);
        return new PaymentsDetailsViewHolder(itemView);
    }

    class PaymentsDetailsViewHolder extends ViewHolder {
        TextView tv_details_data;
        LinearLayout ll_details_img;
        ImageView iv_details_img;
        TextView tv_details_num;
        TextView tv_details_content;


        public PaymentsDetailsViewHolder(View itemView) {
            super(itemView);
            tv_details_data= (TextView) itemView.findViewById(R.id.tv_details_data);
            ll_details_img= (LinearLayout) itemView.findViewById(R.id.ll_details_img);
            iv_details_img= (ImageView) itemView.findViewById(R.id.iv_details_img);
            tv_details_num= (TextView) itemView.findViewById(R.id.tv_details_num);
            tv_details_content= (TextView) itemView.findViewById(R.id.tv_details_content);
        }

        @Override
        public void onBind(PaymentsDetails entity, int position) {

            // The first ten characters of createdate become the date label; a shorter string would
            // throw StringIndexOutOfBoundsException.
            if(TextUtils.isEmpty(entity.getSigntime())){
                tv_details_data.setText(entity.getCreatedate().substring(0,10));
                // Only positive amounts get a plus sign: 5 shows as +5, while 0 shows as 0 and -3
                // as -3.
                if(entity.getMoney() > 0){
                    tv_details_num.setText("+" + entity.getMoney());
                }else{
                    tv_details_num.setText(String.valueOf(entity.getMoney()));
                }
                tv_details_content.setText(entity.getNote());

                // Position 0 is checked first, so a one-row list shows the up image even though
                // that row is also the last.
                if(position == 0){
                    ll_details_img.setGravity(Gravity.BOTTOM);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_up);
                }else if(position == getDataSize() - 1){
                    ll_details_img.setGravity(Gravity.TOP);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_down);
                }else{
                    // Middle rows take the layout's centre gravity back from a recycled end row.
                    ll_details_img.setGravity(Gravity.CENTER);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_center);
                }
            }else{
                tv_details_data.setGravity(Gravity.CENTER);
                // Characters 11 through 18 of signtime are shown, so it must be at least 19
                // characters long.
                tv_details_data.setText(entity.getSigntime().substring(11,19));
                tv_details_num.setVisibility(View.GONE);

                // The name falls back from nickname to username to mobilephone, taking the first
                // that is not empty.
                if(!TextUtils.isEmpty(entity.getNickname())){
                    tv_details_content.setText(entity.getNickname());

                }else if(!TextUtils.isEmpty(entity.getUsername())){
                    tv_details_content.setText(entity.getUsername());
                }else{
                    tv_details_content.setText(entity.getMobilephone());
                }

                // Same first, last and middle choice as the payment branch. In a five-row list,
                // row 0 gets the up image with bottom gravity, row 4 the down image with top
                // gravity, and rows 1 to 3 the centre image.
                if(position == 0){
                    ll_details_img.setGravity(Gravity.BOTTOM);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_up);
                }else if(position == getDataSize() - 1){
                    ll_details_img.setGravity(Gravity.TOP);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_down);
                }else{
                    ll_details_img.setGravity(Gravity.CENTER);
                    iv_details_img.setBackgroundResource(R.mipmap.iv_details_img_center);
                }
            }
        }
    }


}
