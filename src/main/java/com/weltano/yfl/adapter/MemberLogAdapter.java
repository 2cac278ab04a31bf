/*
 * Lists MemberLogEntity records in one row layout, showing each entry's createdate and content as
 * plain text.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltano.yfl.R;
import com.weltano.yfl.entity.MemberLogEntity;

public class MemberLogAdapter extends BaseAdapter<MemberLogEntity> {

	public MemberLogAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater layoutInflater,
			ViewGroup viewGroup, int viewType) {
		
		// viewType is ignored, so every row uses item_member_log.
		View view = layoutInflater.inflate(R.layout.item_member_log, viewGroup,false);
		return new RecordViewHolder(view);
	}
	
	class RecordViewHolder extends ViewHolder{
		TextView circle_operation_record_time,circle_operation_record_content;
		public RecordViewHolder(View itemView) {
			super(itemView);
			circle_operation_record_time = (TextView) itemView.findViewById(R.id.circle_operation_record_time);
			circle_operation_record_content = (TextView) itemView.findViewById(R.id.circle_operation_record_content);
		}

		@Override
		public void onBind(MemberLogEntity entity, int position) {
			// createdate is shown as the entity holds it, without the Utils time formatting the
			// other adapters apply.
			circle_operation_record_time.setText(entity.getCreatedate());
			circle_operation_record_content.setText(entity.getContent());
		}
		
	}

}
