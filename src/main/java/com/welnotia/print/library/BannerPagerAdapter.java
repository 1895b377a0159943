/*
 * Supplies banner pages to a ViewPager from a JSON array. Each page is a rounded image view
 * inflated per position and loaded from the item's "img" URL. Tapping a page launches the item's
 * target and logs an analytics event chosen by the type code. With more than one banner, getCount
 * reports Integer.MAX_VALUE and positions wrap modulo the array length, so paging seems endless.
 * destroyItem removes the same view that instantiateItem added and returned.
 */
package com.welnotia.print.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welnotia.print.R;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.web.IntentLauncher;
import com.welnotia.print.widget.RoundedImageView;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter {
	private Context context;
	private JSONArray banners;
	private int type;
	private ImageLoader imageLoader;
	private int cornerRadius;

	public BannerPagerAdapter(Context context, JSONArray banners, int type) {
		super();
		this.context = context;
		this.banners = banners;
		this.type = type;
		imageLoader = ImageLoader.getInstance(context);
		// -1 means no radius was given, so instantiateItem keeps the radius from the layout.
		cornerRadius = -1;
	}
	
	public BannerPagerAdapter(Context context, JSONArray banners, int type, int cornerRadiusInPixel) {
		super();
		this.context = context;
		this.banners = banners;
		this.type = type;
		imageLoader = ImageLoader.getInstance(context);
		cornerRadius = cornerRadiusInPixel;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = View.inflate(context, R.layout.layout_library_banner, null);
		final RoundedImageView img = (RoundedImageView) view;
		if(cornerRadius != -1)
			img.setCornerRadius(cornerRadius);
		img.setBorderWidth(Float.valueOf("0"));
		
		// Positions wrap onto the array: with 3 banners, position 7 maps to item 1. getCount is 0
		// for a null or empty array, so no page is requested in that case.
		final JSONObject item = banners.optJSONObject(position	% banners.length());
		imageLoader.display(item.optString("img"), img, ImageOptions.create(103));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentLauncher.launchFromJson(context, item);
				// banner position: 9 library, 7 points mall, 3 pay success, 5 order submitted
				switch (type) {
				case 9:
					// The event suffix is the 1-based banner index: position 7 with 3 banners logs
					// "library_banner2".
					TCAgent.onEvent(context, "library_banner"+(position%banners.length()+1));
					break;
				case 7:
					TCAgent.onEvent(context, "points_mall_banner"+(position%banners.length()+1));
					break;
				case 3:
					// These two types log a fixed name whichever banner was tapped.
					TCAgent.onEvent(context, "pay_success_banner1");
					break;
				case 5:
					TCAgent.onEvent(context, "order_submit_success_banner1");
					break;
				default:
					break;
				}
			}
		});
		container.addView(img);
		// The view is both added and returned, because isViewFromObject matches pages by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// A single banner gives a count of 1, so it does not scroll. Two or more give
		// Integer.MAX_VALUE so that positions wrap.
		return banners != null && banners.length() > 1 ? Integer.MAX_VALUE : (banners == null? 0: banners.length());
	}

}
