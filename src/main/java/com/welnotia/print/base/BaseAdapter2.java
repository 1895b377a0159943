/*
 * Gives ListView adapters a shared skeleton over a bean list. getCount, getItem and getView all
 * read mBeanList. getView creates a row and its holder only when no recycled row is passed in, so
 * setViewContent fills every row on every call. The ListView constructor sends row clicks back to
 * onDataItemClick with header rows taken off the position.
 */
package com.welnotia.print.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over beans B with view holders H: a row is made by createItem, its holder by
 * initHolder (kept as the row's tag) and filled by setViewContent.
 */
public abstract class BaseAdapter2<B, H> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	// never null
	protected List<B> mBeanList;

	public BaseAdapter2(Context context) {
		this(context, null, null);
	}

	/**
	 * The list's row clicks go to onDataItemClick (header rows left out).
	 */
	public BaseAdapter2(Context context, final ListView listView, List<B> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBeanList = list != null ? list : new ArrayList<B>();
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions from the ListView count header rows, so subtracting them gives the
					// bean index; with one header, a click at position 3 is bean 2. The bounds
					// check drops clicks on headers and footers.
					int index = position - listView.getHeaderViewsCount();
					if (index >= 0 && index < mBeanList.size()) {
						onDataItemClick(index, mBeanList.get(index));
					}
				}
			});
		}
	}

	protected abstract View createItem(int position);

	protected abstract H initHolder(View convertView);

	protected abstract void setViewContent(H holder, B bean, int position);

	protected void onDataItemClick(int position, B bean) {
	}

	public void removeItem(int position) {
		if (position >= 0 && position < mBeanList.size()) {
			mBeanList.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mBeanList.size();
	}

	@Override
	public B getItem(int position) {
		return mBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = createItem(position);
			holder = initHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder tagged on creation, since every row this
			// adapter hands out went through the branch above.
			holder = (H) convertView.getTag();
		}
		setViewContent(holder, mBeanList.get(position), position);
		return convertView;
	}
}
