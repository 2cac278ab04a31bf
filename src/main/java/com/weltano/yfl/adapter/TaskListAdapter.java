/*
 * Shows reward tasks as rows of item_task_list. Each holder finds its three text views once.
 * onBind writes the task note, the reward amount through the fumi_get_value format string, and a
 * completion label whose color depends on the task state.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.RewardTask;

/**
 * 任务列表
 *
 */
public class TaskListAdapter extends BaseAdapter<RewardTask> {
	public TaskListAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_task_list, parent, false);
		return new RewardTaskViewHolder(itemView);
	}

	class RewardTaskViewHolder extends ViewHolder {
		TextView everyday_quest_content;
		TextView everyday_shengmi_num;
		TextView everyday_finish_type;
		public RewardTaskViewHolder(View itemView) {
			super(itemView);
			everyday_quest_content = (TextView) itemView.findViewById(R.id.everyday_quest_content);
			everyday_shengmi_num = (TextView) itemView.findViewById(R.id.everyday_shengmi_num);
			everyday_finish_type = (TextView) itemView.findViewById(R.id.everyday_finish_type);
		}

		@Override
		public void onBind(RewardTask entity, int position) {
			everyday_quest_content.setText(entity.getNote());
			// getString substitutes getMoney into the placeholder of the fumi_get_value template.
			everyday_shengmi_num.setText(context.getString(R.string.fumi_get_value, entity.getMoney()));

			// Only state 0 counts as not done. Every other value, including unknown ones, shows
			// 已完成 in the green_num color.
			if (entity.getState() == 0) {
				everyday_finish_type.setText("未完成");
				everyday_finish_type.setTextColor(context.getResources().getColor(R.color.badgeview_color));
			} else {
				everyday_finish_type.setText("已完成");
				everyday_finish_type.setTextColor(context.getResources().getColor(R.color.green_num));
			}
		}
	}
}
