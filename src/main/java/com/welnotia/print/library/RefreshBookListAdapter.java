/*
 * Lists library documents from a caller-supplied URL and request parameters through
 * AbsRefreshAdapter. Rows use the same layout and fields as the library home list. The base class
 * calls createItem, initHolder and setViewContent to build and fill rows, and onSuccess with each
 * raw response body. It calls onDataItemClick when a row is tapped, which opens the detail screen
 * for that document's id. onSuccess parses the body with Gson into Item lists and hands them to
 * addListData. It passes null instead when the body is empty or cannot be parsed.
 */
package com.welnotia.print.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseReponseList;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.library.LibraryMainItemBean.Item;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.widget.FlowLayout;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.lang.reflect.Type;

public class RefreshBookListAdapter extends AbsRefreshAdapter {

	public RefreshBookListAdapter(Context context, PullToRefreshListView listView, String url, RequestParams params) {
		// The URL and parameters are handed to the base class.
		super(context, listView, url, params, 0);
	}

	protected RefreshItemHolder findViews(View itemView) {
		RefreshItemHolder holder = new RefreshItemHolder();
		holder.tagLayout = (FlowLayout) itemView.findViewById(R.id.library_item_flowlayout);
		holder.image = (ImageView) itemView.findViewById(R.id.library_item_img);
		holder.name = (TextView) itemView.findViewById(R.id.library_item_name);
		holder.author = (TextView) itemView.findViewById(R.id.library_item_author);
		holder.size = (TextView) itemView.findViewById(R.id.library_item_size);
		holder.point = (TextView) itemView.findViewById(R.id.library_item_point);
		holder.unit = itemView.findViewById(R.id.library_item_unit);
		holder.originPoint = (TextView) itemView.findViewById(R.id.library_item_orgin_point);
		return holder;
	}

	protected void openBookDetail(int position, Item item) {
		// Opens the detail screen keyed only by the item's id.
		mContext.startActivity(new Intent(mContext, LibBookDetailActivity.class).putExtra(LibBookDetailActivity.ID, item.id));
	}

	protected void fillHolder(RefreshItemHolder holder, Item item, int position) {
		ImageLoader.getInstance(mContext).display(item.img, holder.image, ImageOptions.create(102));
		holder.name.setText(item.fileName);

		holder.author.setText(item.author);
		//文件的size ， 若小1kb 则显示kb 否则显示M GB
		String sizeStr = item.fileSize < 1024 ? BaseUtils.formatTwoDecimals(item.fileSize / 1024.0) + "kb" : StorageUtil
				.formatFileSize(mContext, item.fileSize);
		//购买次数
		String numstr = item.number < 10000 ? item.number + "" : BaseUtils.formatTwoDecimals(item.number / 10000.0)
				+ ResourceUtils.getString(R.string.wan);
		// Worked example: fileSize 512 becomes 512/1024.0 = 0.5, formatted with two decimals, plus
		// "kb", and larger sizes go to StorageUtil.formatFileSize. A number of 25000 becomes 2.5
		// followed by the wan string. The two parts are joined by "|" inside the lib_buy_times
		// text.
		sizeStr += "|" + ResourceUtils.getFormattedString(R.string.lib_buy_times, numstr);

		holder.size.setText(sizeStr);

		// Only free == 1 shows the limited-free label. Unlike LibraryItemListAdapter, the point
		// text size is not changed in either branch.
		if (item.free == 1) {
			holder.point.setText(ResourceUtils.getString(R.string.lib_limited_free));
			holder.unit.setVisibility(View.GONE);
			holder.originPoint.setVisibility(View.VISIBLE);
			// setFlags replaces all paint flags with strike-through, so anti-aliasing is enabled
			// again right after.
			holder.originPoint.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originPoint.getPaint().setAntiAlias(true);
			holder.originPoint.setText(item.point + ResourceUtils.getString(R.string.integration));

		} else {
			holder.point.setText(item.point + "");
			holder.unit.setVisibility(View.VISIBLE);
			// Recycled rows need the visibility from the free branch undone here. INVISIBLE keeps
			// the original price's space reserved.
			holder.originPoint.setVisibility(View.INVISIBLE);
		}
		
		// Tags from the row's previous item are cleared before the early return for items without
		// tags.
		holder.tagLayout.removeAllViews();
		if (item.tag == null || item.tag.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < item.tag.size(); i++) {
			TextView tag = (TextView) inflater.inflate(R.layout.layout_tag_grey, null);
			// Each tag has a fixed height of px30 and a right margin of px10, with padding of px10
			// on the left and px20 on the right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils
					.getDimensionPixelOffset(R.dimen.px30));
			lp.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px10);
			tag.setLayoutParams(lp);
			tag.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.px10), 0, ResourceUtils
					.getDimensionPixelOffset(R.dimen.px20), 0);
			tag.setText(item.tag.get(i));
			holder.tagLayout.addView(tag);
		}
	}

	@Override
	protected View createItem(int position) {
		return LayoutInflater.from(mContext).inflate(R.layout.layout_library_main_item, null);
	}

	@Override
	protected Object initHolder(View convertView) {
		return findViews(convertView);
	}

	@Override
	protected void onDataItemClick(int index, Object data) {
		Item item = (Item) data;
		openBookDetail(index, item);
	}

	@Override
	protected void onSuccess(String responseBody) {
		try {
			// The TypeToken keeps the generic arguments, so Gson builds Item objects in the list.
			Type type = new TypeToken<BaseReponseList<Item, String>>() {
			}.getType();
			BaseReponseList<Item, String> response = new Gson().fromJson(responseBody, type);
			if (response != null) {
				// A null list inside a non-null response is passed through unchanged.
				addListData(response.list);
			} else {
				addListData(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse failure the base class still receives an addListData call, with null.
			addListData(null);
		}
	}

	@Override
	protected void setViewContent(Object holder, Object data, int index) {
		fillHolder((RefreshItemHolder) holder, (Item) data, index);
	}

	/**
	 * Caches one row's child views between createItem and setViewContent.
	 */
	class RefreshItemHolder {
		FlowLayout tagLayout;
		ImageView image;
		TextView name;
		TextView author;
		TextView size;
		TextView point;
		View unit;
		TextView originPoint;
	}
}
