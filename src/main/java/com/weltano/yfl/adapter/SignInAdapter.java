/*
 * Shows one row per sign-in reward, with its day label, the reward amount and a mark on days
 * already reached. A single days count set by the caller decides which rows get the mark, by
 * comparing it with each entity's sign-in day during bind.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.SignInEntity;

public class SignInAdapter extends BaseAdapter<SignInEntity> {

    /**
     * Count of days reached. It starts at 0, so before setDays no row is marked unless an entity's
     * day is 0 or less.
     */
    private int days;

    public SignInAdapter(Context context) {
        super(context);
    }

    /**
     * Only rows bound after this call see the new count; rows already on screen keep their mark
     * until they are rebound.
     */
    public void setDays(int days) {
        this.days = days;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(
                R.layout.item_sign_in,
                parent,
                false
        );
        return new SignInViewHolder(itemView);
    }

    class SignInViewHolder extends ViewHolder {

        TextView welfare_signin_data;
        TextView iv_signin_num;
        ImageView iv_signin_enter;

        public SignInViewHolder(View itemView) {
            super(itemView);
            welfare_signin_data = (TextView) itemView.findViewById(R.id.welfare_signin_data);
            iv_signin_num = (TextView) itemView.findViewById(R.id.iv_signin_num);
            iv_signin_enter = (ImageView) itemView.findViewById(R.id.iv_signin_enter);
        }

        @Override
        public void onBind(SignInEntity entity, int position) {
            welfare_signin_data.setText(String.format("第%d天", entity.getSigndays()));
            // The amount gets a leading plus sign, so 5 is shown as +5.
            iv_signin_num.setText("+" + entity.getMoney());
            // An unreached day clears the mark a recycled row may still carry.
            if (days >= entity.getSigndays()) {
                // The comparison is inclusive: with days 3, the day-3 row is marked and the day-4
                // row is not.
                iv_signin_enter.setBackgroundResource(R.mipmap.ic_signin_enter);
            } else {
                iv_signin_enter.setBackgroundResource(0);
            }
        }
    }
}
