/*
 * Shows at most the first five strings of a list, one text row each. setTexts swaps the list and
 * redraws. Rows are recycled through the view's tag, and getItem returns null and getItemId 0 for
 * every position.
 */
package com.welnotia.print.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotia.print.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

	private Context context;
	private List<String> texts;

	public TextListAdapter(Context context, List<String> texts) {
		super();
		this.context = context;
		this.texts = texts;
	}

	public void setTexts(List<String> texts) {
		this.texts = texts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is capped at five: a list of 8 shows 5 rows, and a list of 3 shows all 3.
		return texts.size() < 5 ? texts.size() : 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView tv;
		if (convertView == null) {
			LayoutInflater infalter = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalter.inflate(R.layout.layout_text, null);
			tv = (TextView) convertView;
			// The inflated root is itself the TextView, so the tag simply stores that same view
			// for reuse.
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(texts.get(position));
		return convertView;
	}

}
