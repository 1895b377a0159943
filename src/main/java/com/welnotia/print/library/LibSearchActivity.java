/*
 * Searches the document library by keyword or, when opened with a category name, lists that
 * category. A keyword can come from the search box's search key, from hot-search tags loaded from
 * the server, or from up to five recent searches saved as JSON in a file. search() records the
 * keyword, hides the records panel and calls refreshResults. refreshResults builds parameters from
 * the keyword or the category name, then creates the result adapter or gives the existing one the
 * new endpoint and parameters. The shared keyword and categoryName fields decide which endpoint is
 * queried.
 */
package com.welnotia.print.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.AdapterListView;
import com.welnotia.print.widget.FlowLayout;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LibSearchActivity extends BaseActivity {

	/**
	 * File under the storage root holding recent searches as a JSON string array; an empty file
	 * means no records.
	 */
	private final String	recordFilePath		= StorageUtil.getRootDir() + "/local_search_record";

	private final String	nameParamName		= "name";

	/**
	 * Whether the request holds this parameter decides between the search endpoint and the
	 * category endpoint in refreshResults.
	 */
	private final String	keyParamName		= "key";

	public static final String	CATEGROY_NAME = "categroy_name";

	@ViewInject(R.id.search_content)
	private EditText			mSearchEdit;

	@ViewInject(R.id.lib_search_record_scroll)
	private View				mViewRecord;

	@ViewInject(R.id.lib_hot_search_container)
	private FlowLayout			mHotSearchContainer;

	@ViewInject(R.id.lib_search_record_list)
	private AdapterListView		mListRecords;

	@ViewInject(R.id.lib_search_list)
	private PullToRefreshListView mList;

	/**
	 * Recent searches, newest first after saveSearchRecord; at most five entries once a new one is
	 * added.
	 */
	private List<String>		recordList;

	private TextListAdapter		recordAdapter;

	/**
	 * Current query; when empty, buildParams sends the category name instead.
	 */
	private String				keyword;

	/**
	 * Created on the first refreshResults call and reused after that.
	 */
	private RefreshBookListAdapter	resultAdapter;


	private void initListeners() {
		mSearchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping or focusing the box brings the records panel back after search() has
				// hidden it.
				if (mViewRecord.getVisibility() == View.GONE) {
					mViewRecord.setVisibility(View.VISIBLE);
				}
			}
		});
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mViewRecord.getVisibility() == View.GONE) {
					mViewRecord.setVisibility(View.VISIBLE);
				}
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 搜索按钮
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = v.getText().toString();
					if (!TextUtils.isEmpty(content.trim())) {
						// 隐藏软键盘
						DeviceUtils.hideKeyboard(LibSearchActivity.this, getCurrentFocus().getWindowToken());
						search(content);
						return false;
					} else {
						ToastUtils.showResToast(LibSearchActivity.this, R.string.search_toast);
					}
				}
				return true;
			}
		});

		loadSearchRecords();

		// Read after listeners are set. With a category and no keyword yet, the category list
		// loads at once and back replaces cancel.
		categoryName = getIntent().getStringExtra(CATEGROY_NAME);
		if (!TextUtils.isEmpty(categoryName) && TextUtils.isEmpty(keyword)) {
			search("");
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.cancel).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.GONE);
		}
	}

	private String categoryName;
	/**
	 * Empty content is not saved and sets no cursor, but still clears the box and refreshes.
	 * keyword is set before refreshResults because buildParams reads it.
	 */
	private void search(String content) {
		// record search
		if (!TextUtils.isEmpty(content)) {
			saveSearchRecord(content);
		}
		mSearchEdit.setText(content);
		if (!TextUtils.isEmpty(content)) {
			mSearchEdit.setSelection(content.length());
		}
		mViewRecord.setVisibility(View.GONE);

		keyword = content;
		refreshResults();
	}

	/**
	 * Holds its own copy of one hot-search word, so each tag searches its own text.
	 */
	class KeywordClickListener implements View.OnClickListener {

		private String	keyword;

		public KeywordClickListener(String key) {
			keyword = key;
		}

		@Override
		public void onClick(View v) {
			search(keyword);
		}
	}

	/**
	 * An empty list hides the whole hot-search section. Otherwise old tags are removed and one tag
	 * view is added for each word.
	 */
	private void showHotSearch(List<String> keywords) {
		if (keywords.size() > 0) {
			findViewById(R.id.lib_hot_search_big_container).setVisibility(View.VISIBLE);
			mHotSearchContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < keywords.size(); i ++) {
				// Inflated with no parent, so size and margins are set explicitly.
				TextView child = (TextView) inflater.inflate(R.layout.layout_hot_search_text, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						ResourceUtils.getDimensionPixelSize(R.dimen.px50));
				params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.px20);
				params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.px30);
				child.setLayoutParams(params);
				child.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.px20), 0, ResourceUtils.getDimensionPixelSize(R.dimen.px20), 0);
				child.setText(keywords.get(i));
				child.setOnClickListener(new KeywordClickListener(keywords.get(i)));
				mHotSearchContainer.addView(child);
			}
		} else {
			findViewById(R.id.lib_hot_search_big_container).setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the records from file and rebuilds the adapter. If parsing throws, recordList stays
	 * an empty list and the container's visibility is left as it was. The item listener reads
	 * recordList when clicked, so it uses the newest list.
	 */
	private void loadSearchRecords() {
		String recordString = StorageUtil.readFile(recordFilePath);
		recordList = new ArrayList<String>();
		if (!TextUtils.isEmpty(recordString)) {
			try {
				Gson gson = new Gson();
				recordList = gson.fromJson(recordString, new TypeToken<List<String>>() {
				}.getType());
				findViewById(R.id.lib_record_container).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			findViewById(R.id.lib_record_container).setVisibility(View.GONE);
		}

		recordAdapter = new TextListAdapter(this, recordList);
		mListRecords.setAdapter(recordAdapter);
		mListRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(recordList.get(position));
			}
		});
	}

	/**
	 * A null or empty list starts a new one with this entry. Otherwise a duplicate is ignored and
	 * keeps its old position. A new entry goes first and the list is cut to five; for example,
	 * five records plus one new gives six, and the oldest is dropped. Each change is written to
	 * file and then reloaded.
	 */
	private void saveSearchRecord(String content) {
		if (recordList == null || recordList.size() == 0) {
			recordList = new ArrayList<String>();
			recordList.add(content);
			StorageUtil.writeFile(new Gson().toJson(recordList), recordFilePath);
			loadSearchRecords();
		} else {
			boolean isContained = false;
			for (int i = 0; i < recordList.size(); i ++) {
				if (content.equals(recordList.get(i))) {
					isContained = true;
					break;
				}
			}
			if (!isContained) {
				recordList.add(0, content);
				if (recordList.size() > 5) {
					recordList = recordList.subList(0, 5);
				}
				StorageUtil.writeFile(new Gson().toJson(recordList), recordFilePath);
				loadSearchRecords();
			}
		}
	}

	/**
	 * 刷新所有结果
	 */
	private void refreshResults() {
		RequestParams params = buildParams();
		if (resultAdapter == null) {
			// The first call picks the endpoint from the key parameter when creating the adapter.
			// Later calls only change the URL and parameters, and the empty icon and title set
			// here carry over.
			if (params.has(keyParamName)) {
				resultAdapter = new RefreshBookListAdapter(this, mList,
						"http://apiv21.app-api.example/app/myFile/librarySearch", params);
			} else {
				resultAdapter = new RefreshBookListAdapter(this, mList,
						"http://apiv21.app-api.example/app/myFile/category", params);
			}

			mList.setAdapter(resultAdapter);
			resultAdapter.setEmptyIcon(R.drawable.img_no_order_logo);
			resultAdapter.setEmptyTitle(R.string.lib_search_no_data_tip);
		} else {
			if (params.has(keyParamName)) {
				resultAdapter.setUrlAndParam("http://apiv21.app-api.example/app/myFile/librarySearch", params);
			} else {
				resultAdapter.setUrlAndParam("http://apiv21.app-api.example/app/myFile/category", params);
			}
		}
	}

	/**
	 * Sends exactly one parameter: name with the category when the keyword is empty, otherwise key
	 * with the keyword.
	 */
	private RequestParams buildParams() {
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(keyword)) {
			params.put(nameParamName, categoryName);
		} else {
			params.put(keyParamName, keyword);
		}
		return params;
	}

	private void loadHotSearch() {
		showProgress(false);
		LibraryApi.fetchHotSearch(this, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Object response) {
				closeProgress();
				// The response JSON is passed as a string to parseTagList, and the words it
				// returns become the hot tags.
				showHotSearch(LibraryApi.parseTagList(((JSONObject) response).toString()));
			}

			@Override
			public void onFailed(int statusCode, Throwable throwable, Object response) {
				closeProgress();
				// On failure a failed view is shown whose retry calls this method again.
				showFailedView(new OnRetryListener() {

					@Override
					public void onRetry() {
						loadHotSearch();
					}
				});
			}
		});
	}

	private void closePage() {
		finish();
	}

	@OnClick({ R.id.back, R.id.cancel, R.id.lib_record_clear_all })
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			case R.id.cancel:
				closePage();
				break;

			case R.id.lib_record_clear_all:
				// Writing an empty string makes loadSearchRecords treat the file as having no
				// records.
				recordList.clear();
				StorageUtil.writeFile("", recordFilePath);
				recordAdapter.setTexts(recordList);
				findViewById(R.id.lib_record_container).setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_lib_seach);
		// The base header is turned off; back and cancel come from this layout and are shown or
		// hidden in initListeners.
		needHeader(false);
		initListeners();
		loadHotSearch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page directly and reports the key as not handled; other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
