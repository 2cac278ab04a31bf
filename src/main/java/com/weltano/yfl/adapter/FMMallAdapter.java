/*
 * Lists FumiMallEntity items with the item_fm_mall layout. Each row shows the same fixed image,
 * the entity's type name, and a balance line built from getShengmibalance.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.FumiMallEntity;

/**
 * 福米商城
 */
public class FMMallAdapter extends BaseAdapter<FumiMallEntity> {

    public FMMallAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_fm_mall, parent, false);
        return new FumiMallViewHolder(itemView);
    }

    class FumiMallViewHolder extends ViewHolder {
        ImageView iv_welfare_mall_item;
        RelativeLayout layout_welfare_mall;
        TextView fumi_mall_name;
        TextView fumi_mall_shengmi;

        public FumiMallViewHolder(View itemView) {
            super(itemView);
            // All four views are looked up once per holder, so the item_fm_mall layout must
            // contain each of these ids.
            iv_welfare_mall_item = (ImageView) itemView.findViewById(R.id.iv_welfare_mall_item);
            layout_welfare_mall = (RelativeLayout) itemView.findViewById(R.id.layout_welfare_mall);
            fumi_mall_name = (TextView) itemView.findViewById(R.id.fumi_mall_name);
            fumi_mall_shengmi = (TextView) itemView.findViewById(R.id.fumi_mall_shengmi);
        }

        @Override
        public void onBind(FumiMallEntity entity, int position) {
            // The background is the same mipmap for every row and does not depend on the entity.
            iv_welfare_mall_item.setBackgroundResource(R.mipmap.iv_welfare_mall_duihuan);
            fumi_mall_name.setText(entity.getTypename());
            // The balance is placed between two fixed text fragments, so a value of 120 shows
            // "你还有120盛米".
            fumi_mall_shengmi.setText("你还有"+entity.getShengmibalance()+"盛米");

        }

    }

}
