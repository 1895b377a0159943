/*
 * Shows the image paths of one folder, passed in as a FileTraversalBean extra, in a grid where
 * each cell can be checked. After every tap the adapter reports the checked list, which sets
 * whether the upload button is enabled and the count on its label. Upload returns the checked
 * paths as a JSON array string under RootChooseActivity.PATHS with RESULT_OK.
 */
package com.welnotia.print.widget.choosepics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.CommonChooseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** 类描述： 选择图片Activity */
public class ChoosePicsActivity extends BaseActivity {
	public static final String FILE_DATA = "file_data";
	@ViewInject(R.id.choose_pics_gridview)
	private GridView mGridView;
	@ViewInject(R.id.choose_pics_upload)
	private Button mBtnUpload;
	private FileTraversalBean mFileBean;
	private List<CommonChooseBean> mChoosedBeans;

	private void finishChoose() {
		// mChoosedBeans is first set by the adapter callback, and the button stays disabled until
		// a callback reports at least one item; with nothing checked no result is set and the
		// screen stays open.
		if (mChoosedBeans.size() > 0) {
			JSONArray pathsArray = new JSONArray();
			for (int i = 0; i < mChoosedBeans.size(); i++) {
				// Paths follow the adapter's list order, so checking the third image and then the
				// first gives [first, third].
				pathsArray.put(mChoosedBeans.get(i).chooseName);
			}
			Intent intent = new Intent();
			intent.putExtra(RootChooseActivity.PATHS, pathsArray.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private List<CommonChooseBean> getChooseData() {
		List<CommonChooseBean> beans = new ArrayList<CommonChooseBean>();
		for (int i = 0; i < mFileBean.filecontent.size(); i++) {
			CommonChooseBean bean = new CommonChooseBean();
			bean.chooseName = mFileBean.filecontent.get(i);
			beans.add(bean);
		}
		return beans;
	}

	private void init() {
		super.setTitle(R.string.all_photos);
		mFileBean = (FileTraversalBean) getIntent().getSerializableExtra(FILE_DATA);
		// The label starts at a count of 0 with the button disabled.
		mBtnUpload.setText(ResourceUtils.getFormattedString(R.string.upload_with_count, 0));
		mBtnUpload.setEnabled(false);
		mGridView.setAdapter(new ChoosePicsAdapter(this, getChooseData(), new ChoosePicsAdapter.OnCheckListener() {

			@Override
			public void check(List<CommonChooseBean> beans) {
				mChoosedBeans = beans;
				if (mChoosedBeans.size() > 0) {
					mBtnUpload.setEnabled(true);
				} else {
					mBtnUpload.setEnabled(false);
				}
				mBtnUpload.setText(ResourceUtils.getFormattedString(R.string.upload_with_count, beans.size()));
			}
		}));
	}

	@OnClick({ R.id.choose_pics_upload, R.id.left_view })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.choose_pics_upload:
			finishChoose();
			break;
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_choose_pics);
		// Runs after addView so the grid and button of this layout exist when init uses them.
		init();
	}

}
