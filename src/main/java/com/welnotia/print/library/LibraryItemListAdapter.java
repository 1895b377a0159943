/*
 * Renders library document items as rows of a ListView through BaseAdapter2's hooks. createItem
 * inflates a row, initHolder caches its child views in an ItemHolder, and setViewContent fills
 * them for each item. The constructor also installs a click listener on the same list that opens
 * the detail screen with the tapped item's id. Each row shows the cover, name and author, a size
 * and purchase-count line, and the point price or a limited-free label with the struck-through
 * original price. It ends with a row of tag labels.
 */
package com.welnotia.print.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseAdapter2;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.library.LibraryMainItemBean.Item;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.widget.FlowLayout;

import java.util.List;

public class LibraryItemListAdapter extends BaseAdapter2 {
	private Context context;
	private List<LibraryMainItemBean.Item> items;
	
	
	public LibraryItemListAdapter(Context context, List<Item> items,
			ListView listView) {
		super(context, listView, items);
		this.context = context;
		this.items = items;
		// The listener indexes the items list directly by the click position, so the list must
		// show no header rows ahead of the items.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The fields are qualified with the outer class because this code runs inside the
				// anonymous listener.
				LibraryItemListAdapter.this.context.startActivity(new Intent(LibraryItemListAdapter.this.context, LibBookDetailActivity.class)
				.putExtra(LibBookDetailActivity.ID, LibraryItemListAdapter.this.items.get(position).id));
			}
		});
	}
	
	/**
	 * Looks up each child view once per inflated row, so that refilling a recycled row skips
	 * findViewById.
	 */
	protected ItemHolder findViews(View itemView) {
		ItemHolder holder = new ItemHolder();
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

	protected void fillHolder(ItemHolder holder, Item item, int position) {
		ImageLoader.getInstance(context).display(item.img, holder.image, ImageOptions.create(102));
		holder.name.setText(item.fileName);

		holder.author.setText(item.author);
		//文件的size ， 若小1kb 则显示kb 否则显示M GB
		String sizeStr = item.fileSize < 1024 ? BaseUtils.formatTwoDecimals(item.fileSize / 1024.0) + "kb" : StorageUtil
				.formatFileSize(context, item.fileSize);
		//购买次数
		String numstr = item.number < 10000 ? item.number + "" : BaseUtils.formatTwoDecimals(item.number / 10000.0)
				+ ResourceUtils.getString(R.string.wan);
		// Joins size and purchase count. fileSize 512 is below 1024, so it becomes 512/1024.0 =
		// 0.5, formatted with two decimals, plus "kb". Sizes of 1024 and up go to
		// StorageUtil.formatFileSize. A number of 12500 becomes 1.25 followed by the wan string,
		// while counts below 10000 are shown as they are. The two parts are separated by "|".
		sizeStr += "|" + ResourceUtils.getFormattedString(R.string.lib_buy_times, numstr);

		holder.size.setText(sizeStr);

		// Only free == 1 selects the limited-free layout; any other value shows the point price.
		if (item.free == 1) {
			holder.point.setText(ResourceUtils.getString(R.string.lib_limited_free));
			holder.point.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils
					.getDimensionPixelSize(R.dimen.font_28px));
			holder.unit.setVisibility(View.GONE);
			holder.originPoint.setVisibility(View.VISIBLE);
			holder.originPoint.setText(item.point + ResourceUtils.getString(R.string.integration));
			// setFlags replaces every paint flag with strike-through alone, so the next line has
			// to turn anti-aliasing back on.
			holder.originPoint.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.originPoint.getPaint().setAntiAlias(true);

		} else {
			holder.point.setText(item.point + "");
			holder.point.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils
					.getDimensionPixelSize(R.dimen.font_24px));
			holder.unit.setVisibility(View.VISIBLE);
			// Rows are recycled, so each branch resets the text size and the visibility that the
			// other branch changes. INVISIBLE keeps the space of the original price, while GONE on
			// the unit frees its space.
			holder.originPoint.setVisibility(View.INVISIBLE);

		}
		// A recycled row may still hold the previous item's tags, so they are cleared before the
		// early return for items without tags.
		holder.tagLayout.removeAllViews();
		if (item.tag == null || item.tag.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < item.tag.size(); i++) {
			TextView tag = (TextView) inflater.inflate(R.layout.layout_tag_grey, null);
			// Each tag has a fixed height of px30, a right margin of px10, and uneven padding of
			// px10 on the left and px20 on the right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils
					.getDimensionPixelOffset(R.dimen.px30));
			lp.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px10);
			tag.setLayoutParams(lp);
			tag.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.px10), 0, ResourceUtils
					.getDimensionPixelOffset(R.dimen.px20), 0);
			tag.setText(item.tag.get(i));
			// Dropping the font's extra top and bottom padding keeps the text centred within the
			// fixed tag height.
			tag.setIncludeFontPadding(false);
			holder.tagLayout.addView(tag);
		}
	}

	@Override
	protected View createItem(int position) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.layout_library_main_item, null);
	}

	@Override
	protected Object initHolder(View convertView) {
		return findViews(convertView);
	}

	@Override
	protected void setViewContent(Object holder, Object item, int position) {
		fillHolder((ItemHolder) holder, (Item)item, position);
	}
	
	/**
	 * Holds the child views of one row; it is created in findViews and passed back to fillHolder.
	 */
	class ItemHolder {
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
