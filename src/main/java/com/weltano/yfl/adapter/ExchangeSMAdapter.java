/*
 * Lists FumiMallEntity items using the item_exchange_sm layout. Each row shows the entity name
 * followed by the formatted exchange_fumi string in parentheses.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.FumiMallEntity;

/**
 * 兑换盛米
 */
public class ExchangeSMAdapter extends BaseAdapter<FumiMallEntity> {

    public ExchangeSMAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_exchange_sm, parent, false);
        return new ExchangeViewHolder(itemView);
    }

    class ExchangeViewHolder extends ViewHolder {
        RelativeLayout rl_btn_layout;
        TextView tv_shengmi_num;

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            rl_btn_layout = (RelativeLayout) itemView.findViewById(R.id.rl_btn_layout);
            tv_shengmi_num = (TextView) itemView.findViewById(R.id.tv_shengmi_num);
        }

        @Override
        public void onBind(FumiMallEntity entity, int position) {
            String fuminum = String.valueOf(entity.getBnftmoney());
            // The bnftmoney value is formatted into exchange_fumi and parsed by Html.fromHtml; the
            // + join keeps only its characters. For example, name "Card" with bnftmoney 50 gives
            // "Card(" + the formatted text with 50 + ")".
            tv_shengmi_num.setText(entity.getName()+"("+Html.fromHtml(context.getResources().getString(R.string.exchange_fumi,fuminum))+")");
        }


    }
}
