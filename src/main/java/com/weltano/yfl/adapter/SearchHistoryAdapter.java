/*
 * Shows past search queries as plain strings, one TextView per row, inflated from
 * item_search_history.
 */
package com.weltano.yfl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltano.yfl.R;

public class SearchHistoryAdapter extends BaseAdapter<String> {

	public SearchHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_search_history, parent, false);
		return new HistoryViewHolder(v);
	}

	class HistoryViewHolder extends ViewHolder {
		TextView tvText;

		public HistoryViewHolder(View v) {
			super(v);
			tvText = (TextView) v.findViewById(R.id.text);
		}

		@Override
		public void onBind(String data, int position) {
			// The stored query string is shown as is, with no formatting or trimming.
			tvText.setText(data);
		}
	}

}
