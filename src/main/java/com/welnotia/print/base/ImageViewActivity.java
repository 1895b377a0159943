/*
 * Shows a swipeable list of images given in the intent and, on request, saves one.
 * addViewIntoContent reads the extras, creates one full-screen ImageView per URL as the pager
 * instantiates pages, and keeps the title showing the current position. onClick either finishes or
 * passes a URL to ImageUtils.downloadFile. For PDFs that URL is the separate file URL; otherwise
 * it is the current page's image URL.
 */
package com.welnotia.print.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welnotia.print.R;
import com.welnotia.print.image.DisplayOptions;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images (photos, or a document's page images) and saves them when asked: the
 * current image to the gallery, or for a PDF (filetypeKey 6) the original file, then shared.
 */
public class ImageViewActivity extends BaseActivity {

	private static final int FILE_TYPE_PDF = 6;

	@ViewInject(R.id.image_view_pager)
	private ViewPager mPager;

	@ViewInject(R.id.image_view_save)
	private Button mBtnSave;

	private final List<String> mUrls = new ArrayList<String>();
	private int mFileType;
	private String mFileUrl;

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_image_view);
		// The extra may be any serializable list. Each element becomes a string through
		// String.valueOf, so a null element becomes the text "null".
		List<?> paths = (List<?>) getIntent().getSerializableExtra("imagePathKey");
		if (paths != null) {
			for (Object path : paths) {
				mUrls.add(String.valueOf(path));
			}
		}
		mFileType = getIntent().getIntExtra("filetypeKey", 0);
		mFileUrl = getIntent().getStringExtra("filepathurlKey");
		long size = getIntent().getLongExtra("image_size", 0);
		// Without a positive image_size, the button keeps the label from its layout.
		if (getIntent().getBooleanExtra("isNeedSave", false)) {
			mBtnSave.setVisibility(View.VISIBLE);
			if (size > 0) {
				mBtnSave.setText(getString(R.string.image_view_save_size, StorageUtil.formatFileSize(this, size)));
			}
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Images are requested at the screen's pixel size, with the same placeholder and failure
		// drawables for every page.
		final DisplayOptions options = new DisplayOptions(R.drawable.image_placeholder, R.drawable.image_failed,
				metrics.widthPixels, metrics.heightPixels);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageViewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance(ImageViewActivity.this).display(mUrls.get(position), image, options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		int position = getIntent().getIntExtra("imagePositionKey", 0);
		// Position zero needs no move, and an out-of-range position leaves the pager on the first
		// page.
		if (position > 0 && position < mUrls.size()) {
			mPager.setCurrentItem(position, false);
		}
		showPosition(mPager.getCurrentItem());
	}

	private void showPosition(int position) {
		// Titles are one-based: page index 2 of 5 images reads "3/5". An empty list gives an empty
		// title.
		setTitle(mUrls.isEmpty() ? "" : (position + 1) + "/" + mUrls.size());
	}

	@OnClick({ R.id.left_view, R.id.image_view_save })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.image_view_save:
			// While a save is already under way, further taps do nothing.
			if (ImageUtils.isSaving) {
				break;
			}
			// A PDF with no filepathurlKey ignores the tap, and other types need at least one
			// image.
			if (mFileType == FILE_TYPE_PDF) {
				if (!TextUtils.isEmpty(mFileUrl)) {
					ImageUtils.downloadFile(this, mFileUrl, mFileType);
				}
			} else if (!mUrls.isEmpty()) {
				ImageUtils.downloadFile(this, mUrls.get(mPager.getCurrentItem()), mFileType);
			}
			break;
		}
	}
}
