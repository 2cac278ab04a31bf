/*
 * Binds achievement entries into list rows. Each row shows a name, a reward amount, a note, a star
 * rating, and either a progress bar or a claim button. Rows come from BaseAdapter's data list.
 * Clicks on the claim button go from each holder through notifyRecevButtonListener to the
 * OnRecevButtonListener that was set, which is separate from BaseAdapter's whole-row click
 * listener.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.AchievementEntity;
import com.weltano.yfl.view.MyProgressbar;

public class AchievementAdapter extends BaseAdapter<AchievementEntity> {

    public AchievementAdapter(Context context) {
        super(context);
    }

    /**
     * Callback for the claim button only. It receives this adapter, the clicked button and the
     * row's position, so a handler can call getData(position) to find the entry.
     */
    public interface OnRecevButtonListener {
        void onClick(AchievementAdapter adapter, View view, int position);
    }

    private OnRecevButtonListener mOnRecevButtonListener;

    public void setOnRecevButtonListener(OnRecevButtonListener listener) {
        mOnRecevButtonListener = listener;
    }

    /**
     * Does nothing while no listener is set, so button clicks before setOnRecevButtonListener are
     * dropped.
     */
    void notifyRecevButtonListener(View view, int position) {
        if (mOnRecevButtonListener != null) {
            mOnRecevButtonListener.onClick(this, view, position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_achievement, parent, false);
        return new AchievementViewHolder(itemView);
    }

    class AchievementViewHolder extends ViewHolder {
        TextView tv_achievement_rewards_content;
        TextView tv_achievement_rewards_num;
        TextView tv_achievement_rewards_note;
        MyProgressbar pb_achievement_rewards;
        RatingBar rb_achievement_rewards;
        Button btn_achievement_rewards;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            tv_achievement_rewards_content = (TextView) itemView.findViewById(R.id.tv_achievement_rewards_content);
            tv_achievement_rewards_num = (TextView) itemView.findViewById(R.id.tv_achievement_rewards_num);
            tv_achievement_rewards_note = (TextView) itemView.findViewById(R.id.tv_achievement_rewards_note);
            pb_achievement_rewards = (MyProgressbar) itemView.findViewById(R.id.pb_achievement_rewards);
            rb_achievement_rewards = (RatingBar) itemView.findViewById(R.id.rb_achievement_rewards);
            btn_achievement_rewards = (Button) itemView.findViewById(R.id.btn_achievement_rewards);
            // Attached once per holder, and the position is read at click time, so a recycled row
            // reports the entry it currently shows.
            btn_achievement_rewards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRecevButtonListener(v, getPosition());
                }
            });
        }

        @Override
        public void onBind(AchievementEntity entity, int position) {
            tv_achievement_rewards_content.setText(entity.getName());
            tv_achievement_rewards_num.setText("福米+" + entity.getMoney());
            tv_achievement_rewards_note.setText(entity.getNote());
            rb_achievement_rewards.setRating(entity.getLevels());
            // An isreceive of 1 swaps the progress bar for the button; any other value, including
            // 0, hides the button. Both branches set both views, so a recycled row never keeps the
            // other state.
            if (entity.getIsreceive() == 1) {
                pb_achievement_rewards.setVisibility(View.GONE);
                btn_achievement_rewards.setVisibility(View.VISIBLE);
            } else {
                pb_achievement_rewards.setVisibility(View.VISIBLE);
                btn_achievement_rewards.setVisibility(View.GONE);
            }
            // Progress is passed as counts out of times, e.g. 3 of 10, even when the bar is
            // hidden.
            int value = entity.getCounts();
            int max = entity.getTimes();
            pb_achievement_rewards.setProgress(value,max);
        }
    }

}
