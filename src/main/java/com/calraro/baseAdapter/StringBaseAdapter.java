/*
 * Shows a list of strings, one per row, reusing the row_invite layout but filling only its name
 * text view. The list is held by reference, and a null list counts as zero rows.
 */
package com.calraro.baseAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calraro.R;

import java.util.List;

public class StringBaseAdapter extends BaseAdapter {

	private List<String> listReviews = null;
	private Activity activity;
	public StringBaseAdapter(Activity act, List<String> list) {
		activity = act;
		listReviews = list;
	}

	@Override
	public int getCount() {
		return listReviews == null ? 0 : listReviews.size();
	}

	@Override
	public Object getItem(int position) {
		return listReviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal strings share the first occurrence's id: for ["x", "y", "x"], position 2 gets id
		// 0.
		return listReviews.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = activity.getLayoutInflater().inflate(R.layout.row_invite, null);
			holder = new ViewHolder();
			
			holder.adp_stringList_textView = (TextView) v.findViewById(R.id.name_row_invite);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

	
		holder.adp_stringList_textView.setText(listReviews.get(position));
		
		return v;
	}

	private class ViewHolder {
		TextView adp_stringList_textView;
	}
}
