/*
 * Shows OrderEntity items as rows of item_my_order with a goods picture and name, order number,
 * phone, cost, a time text and a badge. There is a single holder type. Its onBind formats the
 * number, phone and cost through string resources, builds the time from the server clock and the
 * order's creation date, and shows the badge only when the view state equals 1. No click handling
 * is attached here.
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
import com.weltano.yfl.entity.OrderEntity;
import com.weltano.yfl.net.ServerTime;
import com.weltano.yfl.utils.Utils;

public class MyOrderAdapter extends BaseAdapter<OrderEntity> {

    public MyOrderAdapter (Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent,
                                         int viewType) {
        View view = inflater.inflate(R.layout.item_my_order, parent, false);
        return new MyOrderViewHolder(view);
    }

    class MyOrderViewHolder extends ViewHolder {
        SimpleDraweeView ivLogo;
        TextView tvName;
        TextView tvNumber;
        TextView tvPhone;
        TextView tvCost;
        TextView tvTime;
        ImageView ivBadge;

        public MyOrderViewHolder(View itemView) {
            super(itemView);

            ivLogo = (SimpleDraweeView) itemView.findViewById(R.id.iv_my_order_goods_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_my_order_goods_name);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_my_order_number);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_my_order_phone);
            tvCost = (TextView) itemView.findViewById(R.id.tv_my_order_cost);
            tvTime = (TextView) itemView.findViewById(R.id.tv_my_order_time);
            ivBadge = (ImageView) itemView.findViewById(R.id.iv_my_order_badge);
        }

        @Override
        public void onBind(OrderEntity data, int position) {
            // Empty or null picture urls clear the image, so a recycled row never shows another
            // order's goods picture.
            if (!TextUtils.isEmpty(data.getPicurl())) {
                ivLogo.setImageURI(Uri.parse(data.getPicurl()));
            } else {
                ivLogo.setImageURI(null);
            }

            tvName.setText(data.getName());
            tvNumber.setText(context.getString(R.string.order_number, data.getSerialid()));
            tvPhone.setText(context.getString(R.string.phone_number_value, data.getMobilephone()));
            tvCost.setText(context.getString(R.string.cost_value, data.getBnftmoney()));
            // The time is computed against ServerTime, not the device clock. The text is fixed at
            // bind time and only changes when the row is bound again.
            tvTime.setText(Utils.getMessageTime(ServerTime.getTime(), data.getCreatedate()));

            // Both branches are needed because holders are reused: a row whose viewstate is not 1
            // must hide a badge left visible by an earlier row.
            if (data.getViewstate() == 1) {
                ivBadge.setVisibility(View.VISIBLE);
            } else {
                ivBadge.setVisibility(View.GONE);
            }
        }
    }
}
