/*
 * Lists every image folder from ImageUtils.getImageFolders as a row with name, count and cover.
 * Tapping a row starts ChoosePicsActivity for that folder and waits for its result. An OK result
 * with data is passed up unchanged, so the caller gets the PATHS extra, and this screen closes.
 */
package com.welnotia.print.widget.choosepics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.refresh.PullToRefreshBase;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** 类描述： 选择图片第一级Activity */
public class RootChooseActivity extends BaseActivity {
	public static final String PATHS = "paths";
	private final int CHOOSE_DETAIL = 1051;
	private List<RootBean> mBeans;
	private List<FileTraversalBean> mFileBeans;
	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshListView mListView;

	private void init() {
		// Pull-to-refresh is turned off; the list is built only once, here.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mFileBeans = ImageUtils.getImageFolders();
		buildRootBeans();
		mListView.setAdapter(new RootAdapter(this, mBeans));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mFileBeans directly, which works because buildRootBeans makes
				// rows in the same order as the folders.
				startActivityForResult(new Intent(RootChooseActivity.this,
						ChoosePicsActivity.class).putExtra(
						ChoosePicsActivity.FILE_DATA,
						mFileBeans.get(position)), CHOOSE_DETAIL);
			}
		});
	}

	@OnClick({ R.id.left_view })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		}
	}

	private void buildRootBeans() {
		mBeans = new ArrayList<RootBean>();
		for (int i = 0; i < mFileBeans.size(); i++) {
			RootBean bean = new RootBean();
			FileTraversalBean fileBean = mFileBeans.get(i);
			bean.name = fileBean.filename;
			// A folder with 12 entries gets "12" followed by the R.string.zhang text.
			bean.count = fileBean.filecontent.size() + ResourceUtils.getString(R.string.zhang);
			// The first entry is read without a check, so each folder needs at least one; an empty
			// first path becomes "", which the adapter shows as no image.
			bean.imgPath = TextUtils.isEmpty(fileBean.filecontent.get(0)) ? ""
					: fileBean.filecontent.get(0);
			mBeans.add(bean);
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_list);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (resultCode == RESULT_OK && requestCode == CHOOSE_DETAIL) {
			// A cancelled child or a result without data leaves this screen open.
			if (data != null) {
				setResult(RESULT_OK, data);// 设置回传
				finish();
			}
		}
	}
}
