package com.welnotia.print.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotia.print.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A menu that drops down from an anchor over a dimmed screen. Each row is a text with the image of
 * the same position. A tap on a row or on the dimmed part closes it.
 */
public class PopupMenuAllScreenBg extends PopupWindow {
	private final Context mContext;
	private final List<String> mTexts = new ArrayList<String>();
	private final List<Integer> mImages = new ArrayList<Integer>();
	private final BaseAdapter mAdapter;
	private AdapterView.OnItemClickListener mListener;

	public PopupMenuAllScreenBg(Context context) {
		super(context);
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.layout_popmenu_all_screen, null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mTexts.size();
			}

			@Override
			public Object getItem(int position) {
				return mTexts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_popmenu_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.popmenu_item_text)).setText(mTexts.get(position));
				ImageView image = (ImageView) convertView.findViewById(R.id.popmenu_item_img);
				if (position < mImages.size()) {
					image.setImageResource(mImages.get(position));
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
				return convertView;
			}
		};
		ListView list = (ListView) root.findViewById(R.id.popmenu_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public void addTextItems(String[] texts) {
		mTexts.addAll(Arrays.asList(texts));
		mAdapter.notifyDataSetChanged();
	}

	public void addImgItems(Integer[] drawableIds) {
		mImages.addAll(Arrays.asList(drawableIds));
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}
}
