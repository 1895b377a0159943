/*
 * Lists files in a personal or team view from a paged server query and lets the user filter, sort,
 * search, delete and upload them. Every filter change goes through buildRequestParams, which reads
 * sortMode, fileType, orderBy and the search text and hands fresh params to ChooseFileAdapter2;
 * the adapter reloads and calls updateEmptyView when data arrives. The visibility of left_view
 * doubles as mode state: VISIBLE is normal browsing, GONE is search mode and INVISIBLE is delete
 * mode, and handleBack, the right button and toggleSearchMode all branch on it. Uploads from a
 * shared Uri, the camera or the gallery pass size and type checks, then go through uploadFile,
 * which first sends an MD5 query and sends file content only when the answer is neither 0 nor 2.
 * topPopup is the single slot for whichever dropdown is open and is dismissed and cleared before
 * another opens.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.FileSizeUtil;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.OnCompoundButtonCheckedChange;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.library.LibraryMainActivity;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.widget.CommonChooseAdapter;
import com.welnotia.print.widget.CommonChooseBean;
import com.welnotia.print.widget.EditTextDel;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.PopupMenuAllScreenBg;
import com.welnotia.print.widget.refresh.PullToRefreshAdapterViewBase;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MyFileActivity extends BaseActivity {

    /**
     * Intent extra key read in addViewIntoContent; its int value picks the personal or team view.
     */
    public static final String SORT = "sort";

    public static final int SORT_PERSONAL = 0;
    public static final int SORT_TEAM = 1;
    /**
     * Sent as the sort request param; addViewIntoContent maps any extra value other than SORT_TEAM
     * to SORT_PERSONAL, and onChecked only ever sets one of the two constants.
     */
    private int sortMode = SORT_PERSONAL;//0 个人 1 团队

    @ViewInject(R.id.middle_search)
    private EditTextDel mEditSearch;//搜索栏
    @ViewInject(R.id.bottom_delete_btn)
    private Button mBtnDelete;
    @ViewInject(R.id.bottom_delete_check_box)
    private CheckBox mBottomCheckBox;
    @ViewInject(R.id.list)
    private PullToRefreshAdapterViewBase<ListView> mListView;
    @ViewInject(R.id.file_top_text1)
    private TextView mTvTop1;//上方筛选文档类型
    @ViewInject(R.id.file_top_text2)
    private TextView mTvTop2;


    private ChooseFileAdapter2 fileAdapter;
    private Button emptyButton;
    private TextView emptyTitle;
    /**
     * Starts false and is set by the first toggleSearchPopup call; nothing in this class sets it
     * back, so from then on every call opens the search popup.
     */
    private boolean searchShown;
    /**
     * Holds the open type or order dropdown; code that dismisses it also nulls it, and handleBack
     * treats a non-null value as "a dropdown needs closing first".
     */
    private PopupWindow topPopup;
    /**
     * Index into the file_types array chosen in the first dropdown and sent as the type param; 0
     * is the default and makes the tab show the generic file_format label.
     */
    private int fileType;
    /**
     * Index into the file_order array chosen in the second dropdown; buildRequestParams sends it
     * inverted as 2 - orderBy.
     */
    private int orderBy;
    /**
     * Name of the camera output file, built in captureImage and read back in onActivityResult to
     * locate the photo.
     */
    private String photoFileName;


    private final int requestCodePickFile = 1001;
    private final int requestCodeCapture = 1051;
    private final int requestCodeReserved = 1052;
    private final int requestCodePickImage = 1053;
    private final int maxOrderBy = 2;
    /**
     * Trimmed search text stored by the latest buildRequestParams call, so updateEmptyView judges
     * the text that produced the current list.
     */
    private String searchKeyword;
    /**
     * Created lazily on the first real toggleSearchPopup call and reused afterwards.
     */
    private PopupWindow searchPopup;

    public MyFileActivity() {
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // The layout is added before either init method runs, because both reach into its views
        // and initListView reads the search text through buildRequestParams.
        addView(R.layout.activity_my_file);
        initSearchBar();
        initListView();
        Intent intent = getIntent();
        // An extra value other than SORT_TEAM, for example 5, falls back to SORT_PERSONAL; team
        // mode is reflected in the UI by checking the second bottom radio button.
        if (intent.hasExtra(SORT)) {
            sortMode = intent.getIntExtra(SORT, SORT_PERSONAL);
            if (sortMode == SORT_TEAM) {
                ((RadioButton) findViewById(R.id.choose_file_bottom2)).setChecked(true);
            } else {
                sortMode = SORT_PERSONAL;
            }
        }
        // A data Uri means another app handed a file to this screen; the user confirms before
        // anything is uploaded.
        Uri uri = intent.getData();
        if (uri != null) {
            askUploadSharedFile(uri);
        }
    }

    private void initSearchBar() {
        mEditSearch.setVisibility(View.VISIBLE);

        // A click and a gain of focus both route to toggleSearchPopup, whose searchShown flag
        // keeps the very first trigger from opening the popup.
        mEditSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearchPopup();
            }
        });
        mEditSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    toggleSearchPopup();
                }
            }
        });
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; a blank or whitespace-only query shows a
                // toast and returns true so the action is consumed without reloading.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        // toggleSearchMode flips the current mode, so pressing search while in
                        // search mode leaves it, restores left_view and hides the keyboard before
                        // the list reloads.
                        toggleSearchMode();
                        fileAdapter.setRequestParam(buildRequestParams());
                        return false;
                    } else {
                        ToastUtils.showResToast(MyFileActivity.this, R.string.search_toast);
                    }
                }
                return true;


            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the params, so the list follows the text as it is typed,
                // including when it is cleared back to empty.
                fileAdapter.setRequestParams(buildRequestParams());
            }
        });
        setRightTxt(R.string.more);
        // The bottom personal/team radio row is shown only when a login exists with a teamId above
        // 0; otherwise the team option cannot be reached from this screen.
        if (AppConfig.currentLogin != null && AppConfig.currentLogin.teamId > 0) {
            findViewById(R.id.bottom_radio_container).setVisibility(View.VISIBLE);
            findViewById(R.id.choose_file_bottom2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_radio_container).setVisibility(View.GONE);
            findViewById(R.id.choose_file_bottom2).setVisibility(View.GONE);
        }
    }

    /**
     * Single-button info dialog whose only action dismisses it; used for the size-limit messages.
     */
    private void showTipDialog(int titleRes, int contentRes) {
        final NormalDialog dialog = new NormalDialog(this, titleRes, contentRes);
        dialog.setPositiveButton(R.string.i_know, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void askUploadSharedFile(final Uri uri) {
        final ChooseFileBean bean = PrintFileUtils.buildChooseFileBean(this, uri);
        try {
            // Decodes percent-escapes for display, e.g. a%20b.pdf becomes a b.pdf, and URLDecoder
            // also turns '+' into a space; on a malformed escape the exception is logged and the
            // raw name is kept.
            bean.name = URLDecoder.decode(bean.name, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        final NormalDialog dialog = new NormalDialog(this, R.string.my_file_from_other_tip, ResourceUtils.getFormattedString(R.string.my_file_from_other_confirm, bean.name));
        dialog.setPositiveButton(R.string.go_upload, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // uploadFromUri rebuilds the bean from the Uri instead of reusing the decoded one,
                // so the decoded name only feeds this prompt.
                uploadFromUri(uri);
            }
        });
        dialog.setNegativeButton(R.string.my_file_wait, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void checkAndUpload(ChooseFileBean bean) {
        // Type -1 marks an unrecognised format and stops here with a toast, before any size
        // lookup.
        if (bean.type == -1) {
            ToastUtils.showResToast(this, R.string.file_format_error);
        } else {
            bean.size = (long) FileSizeUtil.getFileSize(bean.localPath, 1);
            // Type 7 has a 1024 * 1024 = 1,048,576 limit and every other type 10 * 1024 * 1024 =
            // 10,485,760, both compared against the value getFileSize returns for unit 1.
            if (bean.type == 7 && bean.size > 1024 * 1024) {
                showTipDialog(R.string.can_not_upload_tip1, R.string.can_not_upload);
            } else if (bean.size > 10 * 1024 * 1024) {
                showTipDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
            } else {
                try {
                    String filePath = bean.localPath;
                    // Drops everything up to and including the first "mnt", e.g. /mnt/sdcard/a.doc
                    // becomes /sdcard/a.doc.
                    if (filePath.contains("mnt")) {
                        filePath = filePath.substring(filePath.indexOf("mnt") + 3, filePath.length());
                    }
                    File file = new File(filePath);
                    // Files that resolve inside this app's own data directory are refused with the
                    // same format-error toast as an unknown type.
                    if (isInAppDataDir(file)) {
                        ToastUtils.showResToast(this, R.string.file_format_error);
                        return;
                    }
                    uploadFile(file, bean.type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, so symlinks and ".." are resolved first; appending the separator
     * keeps a sibling such as /data/data/app2 from matching a data dir of /data/data/app.
     */
    private boolean isInAppDataDir(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    private void uploadFile(final File file, final int type) {
        // Types outside 0..9 return silently, with no dialog and no toast.
        if (type < 0 || type > 9) {
            return;
        }
        // The progress dialog opened here is closed on every branch of both response handlers.
        ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        RequestParams params = new RequestParams();
        params.put("fileName", file.getName());
        // The first request carries only name, MD5 and type; the server's data field decides what
        // happens next.
        params.put("md5", PrintFileUtils.getFileMd5(file));
        params.put("type", type);
        HttpClient.getInstance().request(MyFileActivity.this, "http://api.example/app/myFile/md5", params,
                new JsonResponseHandler<JSONObject>() {
                    @Override
                    public void onFailed(int statusCode, Throwable throwable, JSONObject errorRes) {
                        ProgressDialogHelper.dismiss();
                        ToastUtils.showToast(MyFileActivity.this, BaseUtils.getErrorMessage(errorRes));
                    }

                    @Override
                    public void onSuccess(int statusCode, final JSONObject res) {
                        // data 0 counts as a finished upload without sending any content; the list
                        // reloads to show the file.
                        if (res.optInt("data") == 0) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showResToast(MyFileActivity.this, R.string.upload_success);
                            if (fileAdapter != null) {
                                fileAdapter.doRefresh();
                            }
                        } else if (res.optInt("data") == 2) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showResToast(MyFileActivity.this, R.string.upload_fail);
                        } else {
                            // Any other data value, including a missing field (optInt gives 0 only
                            // when absent or unparseable, which lands on the first branch), leads
                            // to the real upload with progress reporting.
                            PrintFileUtils.uploadFile(MyFileActivity.this, file, type, new JsonResponseHandler<JSONObject>() {
                                @Override
                                public void onProgress(long current, long total) {
                                    super.onProgress(current, total);
                                    // Progress is a percentage capped at 80, e.g. 3 of 4 bytes
                                    // gives 75 while 9 of 10 gives 90 and is shown as 80; only
                                    // onSuccess closes the dialog.
                                    int progress = (int) ((1.0 * current / total) * 100);
                                    if (progress > 80) {
                                        progress = 80;
                                    }
                                    ProgressDialogHelper.setProgress(progress);
                                }

                                @Override
                                public void onFailed(int statusCode, Throwable throwable, JSONObject errorRes) {
                                    ProgressDialogHelper.dismiss();
                                    ToastUtils.showToast(MyFileActivity.this, BaseUtils.getErrorMessage(errorRes));
                                }

                                @Override
                                public void onSuccess(int statusCode, JSONObject res) {
                                    ProgressDialogHelper.dismiss();
                                    ToastUtils.showResToast(MyFileActivity.this, R.string.upload_success);
                                    if (fileAdapter != null) {
                                        fileAdapter.doRefresh();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Builds the dropdown for either the file-type list (true) or the order list (false); both
     * share topPopup and the same layout.
     */
    private void showChoosePopup(final boolean isFileType) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_file_pop_win, null);

        ListView listView = (ListView) contentView.findViewById(R.id.file_pop_win_list);
        listView.setVisibility(View.VISIBLE);
        // The list takes half the screen width; the popup itself is full screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getScreenWidth() / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A tap on the content view dismisses the dropdown and clears the slot.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topPopup != null && topPopup.isShowing()) {
                    topPopup.dismiss();
                    topPopup = null;
                }
            }
        });

        // The order list is pushed to the right half so it sits under the second tab.
        if (!isFileType) {
            params.gravity = Gravity.RIGHT;
        }


        listView.setLayoutParams(params);
        CommonChooseAdapter adapter = new CommonChooseAdapter(this, buildChooseItems(isFileType), listView, CommonChooseAdapter.TYPE_MY_FILE, new CommonChooseAdapter.OnSingleChooseListener() {
            @Override
            public void onChoose(CommonChooseBean item) {
                if (topPopup != null && topPopup.isShowing()) {
                    topPopup.dismiss();
                    topPopup = null;
                }
                // Saves the picked index into fileType or orderBy, updates the matching tab label,
                // then reloads the list with rebuilt params.
                if (isFileType) {
                    fileType = item.id;
                    if (item.id == 0) {
                        mTvTop1.setText(ResourceUtils.getString(R.string.file_format));
                    } else {
                        mTvTop1.setText(item.chooseName);
                    }
                } else {
                    orderBy = item.id;
                    // The order tab shows only the last four characters of the chosen name, e.g. a
                    // 10-character name shows characters 6 to 9.
                    mTvTop2.setText(item.chooseName.substring(item.chooseName.length() - 4, item.chooseName.length()));
                }
                fileAdapter.setRequestParam(buildRequestParams());
            }
        });
        listView.setAdapter(adapter);
        topPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topPopup.setOutsideTouchable(true);
        topPopup.setFocusable(true);
        // Puts both tabs back to gray with down arrows, undoing the red highlight set in
        // showFileTypePopup or showOrderPopup, but only while topPopup is still set.
        topPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (topPopup != null) {
                    mTvTop1.setTextColor(ResourceUtils.getColor(R.color.black_large));
                    mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
                    mTvTop2.setTextColor(ResourceUtils.getColor(R.color.black_large));
                    mTvTop2.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
                }
            }
        });
        // Both dropdowns anchor under file_top_item1; the order list lines up with its tab through
        // the right gravity set above.
        topPopup.showAsDropDown(findViewById(R.id.file_top_item1));
    }

    /**
     * Same 10,485,760 cap as checkAndUpload, used for photos where no type-specific limit applies;
     * shows the tip dialog and returns false when exceeded.
     */
    private boolean isFileSizeAllowed(File file) {
        if ((long) FileSizeUtil.getFileSize(file.getAbsolutePath(), 1) > 10 * 1024 * 1024) {
            showTipDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
            return false;
        }
        return true;
    }

    /**
     * Each item's id is its array index, so fileType and orderBy are plain positions in the string
     * arrays, and isCheck marks the entry matching the current selection.
     */
    private List<CommonChooseBean> buildChooseItems(final boolean isFileType) {
        List<CommonChooseBean> beans = new ArrayList<CommonChooseBean>();
        String[] strings;
        if (isFileType) {
            strings = ResourceUtils.getStringArray(R.array.file_types);
        } else {
            strings = ResourceUtils.getStringArray(R.array.file_order);
        }
        for (int i = 0; i < strings.length; i++) {
            CommonChooseBean bean = new CommonChooseBean();
            bean.chooseName = strings[i];
            bean.id = i;
            if (isFileType) {
                if (bean.id == fileType) {
                    bean.isCheck = true;
                } else {
                    bean.isCheck = false;
                }
            } else {
                if (bean.id == orderBy) {
                    bean.isCheck = true;
                } else {
                    bean.isCheck = false;
                }
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Acts only when browsing (left_view VISIBLE) and the flag is armed; the first qualifying call
     * just arms searchShown.
     */
    private void toggleSearchPopup() {
        if (findViewById(R.id.left_view).getVisibility() == View.VISIBLE && searchShown) {
            if (searchPopup == null) {
                View popupView = LayoutInflater.from(this).inflate(R.layout.layout_file_pop_win, null);
                // Tapping the popup's content leaves search mode through toggleSearchMode, which
                // also dismisses this popup.
                popupView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchPopup != null) {
                            toggleSearchMode();
                        }
                    }
                });
                searchPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Lets the keyboard stay up while the popup is showing and resize the window
                // around it.
                searchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                searchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            // The popup is shown before the mode flips so it drops below the header as search mode
            // begins.
            searchPopup.showAsDropDown(findViewById(R.id.head));
            toggleSearchMode();
        } else {
            searchShown = true;
        }
    }

    private void uploadFromUri(Uri uri) {
        ChooseFileBean bean = PrintFileUtils.buildChooseFileBean(this, uri);
        checkAndUpload(bean);
    }

    /**
     * Flips between browsing and search mode using left_view visibility as the state, and is also
     * reused by setDeleteMode to swap the right button between cancel and more.
     */
    private void toggleSearchMode() {
        if (topPopup != null) {
            topPopup.dismiss();
            topPopup = null;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.px60));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px100);
        // VISIBLE means browsing, so this branch enters search mode; GONE or INVISIBLE (delete
        // mode) take the else branch and return to browsing.
        if (findViewById(R.id.left_view).getVisibility() == View.VISIBLE) {
            findViewById(R.id.left_view).setVisibility(View.GONE);
            params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px30);
            mEditSearch.setLayoutParams(params);
            // In team mode the right button is otherwise hidden, so it is shown here to offer
            // cancel and hidden again on leaving.
            if (sortMode == SORT_TEAM) {
                setRightVisibility(View.VISIBLE);
            }
            setRightTxt(R.string.cancel);
        } else {
            findViewById(R.id.left_view).setVisibility(View.VISIBLE);
            params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px100);
            mEditSearch.setLayoutParams(params);
            // Leaving search mode hides the keyboard and the search popup so the list is fully
            // visible again.
            DeviceUtils.hideKeyboard(this, mEditSearch.getWindowToken());
            if (sortMode == SORT_TEAM) {
                setRightVisibility(View.INVISIBLE);
            }
            setRightTxt(R.string.more);
            if (searchPopup != null && searchPopup.isShowing()) {
                searchPopup.dismiss();
            }
        }
    }

    /**
     * Enters (true) or leaves (false) multi-select delete mode, toggling swipe, the bottom delete
     * bar, the header and the title.
     */
    private void setDeleteMode(boolean show) {
        // The delete button starts disabled on entry; the adapter received this button at
        // construction.
        mBtnDelete.setEnabled(!show);
        fileAdapter.setEnableSwip(!show);
        if (show) {
            fileAdapter.setEditMode(show);
            findViewById(R.id.bottom_delete_container).setVisibility(View.VISIBLE);
            // With nothing deletable the select-all box is disabled and unchecked so it cannot
            // trigger a selection.
            if (fileAdapter.hasDeletableItem()) {
                mBottomCheckBox.setEnabled(true);
            } else {
                mBottomCheckBox.setEnabled(false);
                mBottomCheckBox.setChecked(false);
            }
            // Called while left_view is still VISIBLE, so it enters search mode and switches the
            // right button to cancel; left_view is then made INVISIBLE to mark delete mode.
            toggleSearchMode();
            mEditSearch.setVisibility(View.GONE);
            setTitle(R.string.please_choose_file);
            findViewById(R.id.left_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_container).setVisibility(View.GONE);
        } else {
            mBottomCheckBox.setEnabled(true);
            mBottomCheckBox.setChecked(false);
            fileAdapter.setEditMode(show);
            findViewById(R.id.bottom_delete_container).setVisibility(View.GONE);
            // left_view is INVISIBLE here, so toggleSearchMode takes its leave branch and restores
            // the more button.
            toggleSearchMode();
            mEditSearch.setVisibility(View.VISIBLE);
            setTitle(-1);
            findViewById(R.id.left_view).setVisibility(View.VISIBLE);
            findViewById(R.id.top_container).setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        View header = new View(this);
        // An empty header view is added so the list starts with one non-data row above the items.
        mListView.getRefreshableView().addHeaderView(header);
        mListView.getRefreshableView().setDividerHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.px30));
        // The adapter owns paging and receives the delete button and select-all box so it can
        // update them as items are checked.
        fileAdapter = new ChooseFileAdapter2(this, mListView, "http://api.example/app/myFile/docList", buildRequestParams(), mBtnDelete, mBottomCheckBox);
        fileAdapter.setListener(new ChooseFileAdapter2.OnDataLoadedListener() {
            @Override
            public void onDataLoaded() {
                updateEmptyView();
            }
        });
        mListView.setAdapter(fileAdapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_empty, null);
        ((ImageView) emptyView.findViewById(R.id.empty_icon)).setImageResource(R.drawable.img_no_order_logo);
        emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
        // Filled once before the empty view is attached so it has text from the start;
        // onDataLoaded refreshes it after each load.
        updateEmptyView();
        fileAdapter.setEmptyView(emptyView);


    }

    private void updateEmptyView() {
        // Personal view with no type filter and no search text offers the upload button that opens
        // the more menu; a filter or search shows a no-results message; the team view shows its
        // own text and no button.
        if (sortMode == SORT_PERSONAL) {
            if ((fileType == 0) && TextUtils.isEmpty(searchKeyword)) {
                emptyTitle.setText(R.string.print_step_one_tip);
                emptyButton.setText(R.string.go_upload);
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMorePopup();
                    }
                });
            } else {
                emptyTitle.setText(R.string.my_file_no_search_result_tip);
                emptyButton.setVisibility(View.GONE);
            }
        } else {
            emptyButton.setVisibility(View.GONE);
            emptyTitle.setText(R.string.print_step_one_tip1);
        }
    }

    /**
     * Reads the current filters and, as a side effect, stores the trimmed search text in
     * searchKeyword for updateEmptyView.
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 30);
        params.put("sort", sortMode);
        // The order index is inverted before sending: orderBy 0 sends 2, 1 sends 1 and 2 sends 0.
        params.put("ordBy", 2 - orderBy);
        params.put("type", fileType);
        searchKeyword = mEditSearch.getText().toString().trim();
        // The fileName param is added only for a non-empty query, so clearing the box drops the
        // search filter.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.put("fileName", searchKeyword);
        }
        return params;
    }

    /**
     * Closes any open dropdown, marks the type tab red with an up arrow and the order tab gray,
     * then opens the type list.
     */
    private void showFileTypePopup() {
        if (topPopup != null) {
            topPopup.dismiss();
            topPopup = null;
        }
        mTvTop1.setTextColor(ResourceUtils.getColor(R.color.red_color));
        mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_red_arrow_up), null);
        mTvTop2.setTextColor(ResourceUtils.getColor(R.color.black_large));
        mTvTop2.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
        showChoosePopup(true);
    }

    /**
     * Mirror of showFileTypePopup: the order tab turns red and the type tab gray before the order
     * list opens.
     */
    private void showOrderPopup() {
        if (topPopup != null) {
            topPopup.dismiss();
            topPopup = null;
        }
        mTvTop2.setTextColor(ResourceUtils.getColor(R.color.red_color));
        mTvTop2.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_red_arrow_up), null);
        mTvTop1.setTextColor(ResourceUtils.getColor(R.color.black_large));
        mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
        showChoosePopup(false);
    }

    /**
     * Asks before deleting; the request sends whatever getCheckedIds returns at the moment the
     * user confirms.
     */
    private void confirmDelete() {
        final NormalDialog dialog = new NormalDialog(this, R.string.ensure_delete_tip, R.string.ensure_delete);
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                RequestParams params = new RequestParams();
                params.put("ids", fileAdapter.getCheckedIds());
                showProgressDialog(true, true);
                HttpClient.getInstance().request(MyFileActivity.this, "http://api.example/app/myFile/delete", params, new JsonResponseHandler<JSONObject>() {
                    @Override
                    public void onFailed(int statusCode, Throwable throwable, JSONObject error) {
                        closeProgressDialog();
                        ToastUtils.showToast(MyFileActivity.this, BaseUtils.getErrorMessage(error));
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject res) {
                        closeProgressDialog();
                        // On success delete mode ends before the reload, so the list comes back in
                        // browsing mode.
                        setDeleteMode(false);
                        fileAdapter.doRefresh();
                    }
                });
            }
        });
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Back closes things in a fixed order: an open dropdown, then delete mode, then search mode,
     * and only then leaves the screen.
     */
    private void handleBack() {
        if (topPopup != null) {
            topPopup.dismiss();
            topPopup = null;
        } else if (fileAdapter != null && fileAdapter.isEditMode()) {
            setDeleteMode(false);
        } else if (findViewById(R.id.left_view).getVisibility() == View.GONE) {
            toggleSearchMode();
        } else {
            backToMain();
        }
    }

    /**
     * When isSecondActivity(MainActivity.class) is true this screen just finishes; otherwise
     * MainActivity is started with FLAG_ACTIVITY_NEW_TASK.
     */
    private void backToMain() {
        if (isSecondActivity(MainActivity.class)) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void showMorePopup() {
        if (topPopup != null) {
            topPopup.dismiss();
            topPopup = null;
        }
        PopupMenuAllScreenBg bgPop = new PopupMenuAllScreenBg(this);
        // With an empty list only the first two entries (file and image upload) are offered, so
        // position 2, the edit entry that starts delete mode, can only be clicked when there are
        // items.
        if (fileAdapter.getCount() == 0) {
            String[] items = ResourceUtils.getStringArray(R.array.popmenu_myfile_choose);
            bgPop.addTextItems(new String[]{items[0], items[1]});
            bgPop.addImgItems(new Integer[]{R.drawable.popmenu_file, R.drawable.popmenu_image});
        } else {
            bgPop.addTextItems(ResourceUtils.getStringArray(R.array.popmenu_myfile_choose));
            bgPop.addImgItems(new Integer[]{R.drawable.popmenu_file, R.drawable.popmenu_image, R.drawable.popmenu_edit});
        }
        bgPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long selectId) {
                switch (position) {
                    case 0: {
                        // Position 0 logs a TalkingData event before opening the local file
                        // browser.
                        TCAgent.onEvent(MyFileActivity.this, "user_upload");
                        Intent intent = new Intent(MyFileActivity.this, NativeFileActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1:
                        showPhotoSourceDialog();
                        break;
                    case 2:
                        setDeleteMode(true);
                        break;
                }
            }
        });
        bgPop.showAsDropDown(mRightContent);
    }

    private void showPhotoSourceDialog() {
        // Item positions follow the choose_photo_dialog array: 0 opens the camera and 1 the
        // gallery.
        final NormalDialog dialog = new NormalDialog(this, 0, R.array.choose_photo_dialog, null, 201);
        dialog.setItemClickListener(new NormalDialog.DialogItemOnClick() {
            @Override
            public void onItemClick(int position, String text) {
                switch (position) {
                    case 0:
                        captureImage();
                        break;
                    case 1:
                        pickImageFromGallery();
                        break;

                }
            }
        });
        dialog.show();
    }

    private void pickImageFromGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCodePickImage);
    }

    private void captureImage() {
        // When no SD card is mounted, no EXTRA_OUTPUT is set and photoFileName is not updated.
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (StorageUtil.isSdCardMounted()) {
            File imagePath = new File(StorageUtil.getImagesPath());
            // The photo name is the current time in milliseconds plus .jpg, e.g.
            // 1700000000000.jpg, under the images path.
            photoFileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
            File file = new File(imagePath, photoFileName);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(takeIntent, requestCodeCapture);
    }

    @OnCompoundButtonCheckedChange({R.id.choose_file_bottom1, R.id.choose_file_bottom2,
            R.id.bottom_delete_check_box})
    private void onChecked(CompoundButton view, boolean checked) {
        // The two bottom radios are kept exclusive by hand: checking one unchecks the other, sets
        // title, right-button visibility, sortMode and swipe, then reloads.
        if (checked) {
            if (view.getId() == R.id.choose_file_bottom1) {
                ((RadioButton) findViewById(R.id.choose_file_bottom2)).setChecked(false);
                setTitle(R.string.my_file);
                setRightVisibility(View.VISIBLE);
                sortMode = SORT_PERSONAL;
                fileAdapter.setEnableSwip(true);
            } else if (view.getId() == R.id.choose_file_bottom2) {
                ((RadioButton) findViewById(R.id.choose_file_bottom1)).setChecked(false);
                setTitle(R.string.team_file);
                setRightVisibility(View.INVISIBLE);
                sortMode = SORT_TEAM;
                fileAdapter.setEnableSwip(false);
            } else if (view.getId() == R.id.bottom_delete_check_box) {
                // Checking the select-all box passes -1 to the adapter and returns early, so the
                // list is not reloaded.
                fileAdapter.selectItem(-1);
                return;
            }
            if (fileAdapter != null) {
                fileAdapter.setRequestParam(buildRequestParams());
            }

        } else {
            // Unchecking passes -2 only when the box has no tag; a tagged box is left to the
            // adapter.
            if (view.getId() == R.id.bottom_delete_check_box && view.getTag() == null) {
                fileAdapter.selectItem(-2);
            }
        }
    }


    @OnClick({R.id.file_top_item1, R.id.file_top_item2, R.id.right_content,
            R.id.bottom_delete_btn, R.id.choose_file_bottom3, R.id.left_view})
    private void onClick(View view) {
        // Single handler for the header, bottom bar and tab clicks wired through @OnClick.
        switch (view.getId()) {
            case R.id.choose_file_bottom3:
                TCAgent.onEvent(this, "library_index");
                startActivity(new Intent(this, LibraryMainActivity.class));
                break;
            case R.id.bottom_delete_btn:
                confirmDelete();
                break;
            case R.id.file_top_item1:
                showFileTypePopup();
                break;
            case R.id.file_top_item2:
                showOrderPopup();
                break;
            case R.id.left_view:
                handleBack();
                break;
            case R.id.right_content:
                // The right button opens the more menu only while browsing; in search or delete
                // mode it shows cancel and setDeleteMode(false) returns to browsing from either.
                if (findViewById(R.id.left_view).getVisibility() == View.VISIBLE) {
                    showMorePopup();
                } else {
                    setDeleteMode(false);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results depend on photoFileName from captureImage and upload as type 8 after the
        // size check.
        if (requestCode == requestCodeCapture && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(photoFileName)) {
                // The path is rebuilt from the images folder and the stored name, matching the
                // file passed to the camera.
                File file = new File(StorageUtil.getImagesPath() + "/" + photoFileName);
                if (isFileSizeAllowed(file)) {
                    uploadFile(file, 8);// 照片类型
                }
            }
        } else if (requestCode == requestCodeReserved && resultCode == RESULT_OK) {
        } else if (requestCode == requestCodePickImage && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // An empty media query gives no file.
            String photoPath = UriUtils.queryData(this, uri, null, null);
            if (photoPath != null) {
                File file = new File(photoPath);
                if (file.exists()) {
                    // Gallery picks accept only .jpg or .jpeg names, compared in lower case, so
                    // PHOTO.JPG passes and a .png gets the format toast.
                    String fileName = file.getName().toLowerCase();
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                        if (isFileSizeAllowed(file)) {
                            uploadFile(new File(photoPath), 8);// 照片类型

                        }
                    } else {
                        ToastUtils.showResToast(MyFileActivity.this, R.string.photo_format_error);
                    }
                }
            }
        } else if (requestCode == requestCodePickFile && resultCode == RESULT_OK) {
            // A picked document goes through uploadFromUri, so it meets the same type, size and
            // data-dir checks as a shared file.
            if (data != null) {
                Uri uri = data.getData();
                try {
                    uploadFromUri(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the dialog of an upload under way is shown again.
        if (ProgressDialogHelper.isShowing()) {
            ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to handleBack and super is skipped, so the default back handling does not
        // run from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
