/*
 * Lets a user pick a file on the phone and upload it to the print service, checking its type and
 * size first. The file can come from the adapter's "qq" and "wechat" lists, the system file
 * chooser, the camera, the gallery or a URI sent by another app. The list adapter loads pages from
 * a server endpoint using parameters built from the sort, order, type and search text, and it gets
 * new parameters when the personal/team choice changes. A single upload first sends the file's
 * name, MD5 and type to an MD5 endpoint, and it sends the file body only when the reply's "data"
 * is neither 0 nor 2. A batch upload sends one to ten checked files in one request. Once a request
 * is sent, every outcome except a failed MD5 request opens ChoosePrintFileActivity.
 */
package com.welnotia.print.process;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotia.print.R;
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
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.widget.EditTextDel;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.PopupMenuAllScreenBg;
import com.welnotia.print.widget.refresh.PullToRefreshAdapterViewBase;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 我的本地文件
 */
public class NativeFileActivity extends BaseActivity {

    /**
     * Request code for the system file chooser; its result goes through utilFileUri in
     * onActivityResult.
     */
    private final int CHOOSE_LOCAL_FILE = 1001;

    @ViewInject(R.id.list)
    private PullToRefreshAdapterViewBase<ListView> mListView;
    @ViewInject(R.id.file_top_text1)
    private TextView mTvTop1;
    @ViewInject(R.id.file_top_text2)
    private TextView mTvTop2;
    @ViewInject(R.id.show_fileNotFound)
    private TextView mTvFileNotFound;//文件不存在提示语
    @ViewInject(R.id.middle_search)
    private EditTextDel mEditSearch;

    private TextView mTvEmpty;
    private Button mBtnEmpty;

    /**
     * Sent as the "type" request parameter; nothing in this class assigns it, so it stays 0.
     */
    private int mFileType;
    private String mSearch;
    private boolean mIsEnable;

    /**
     * Sent as ordBy = 2 - mOrder, so at its default of 0 the server gets 2.
     */
    private int mOrder;
    private MyNativeAdapter mAdapter;
    private final int CAMERA_REQUEST_CODE = 1051;
    private final int PHOTO_REQUEST_CODE = 1052;
    private final int PHOTO_REQUEST_CODE_SINGLE = 1053;
    public static final int SORT_PERSONAL = 0;
    public static final int SORT_TEAM = 1;
    public static final String SORT = "sort";
    /**
     * Personal or team list; sent as "sort" and also decides whether the right title button shows
     * in search mode.
     */
    private int mSort = SORT_PERSONAL;
    private PopupWindow mTopPopup;
    private int selectTyp = 0;
    private PopupWindow mEditPop;

    /**
     * Set by camera() for the capture output; the camera result rebuilds the path from
     * StorageUtil.getImagesPath() and this name, so both places must use the same directory.
     */
    private String mPhotoName;
    private final int mOrderTemp = 2;

    private ArrayList<String> upLoadSussList = new ArrayList<>();
    private ArrayList<String> upLoadFailList = new ArrayList<>();

    @ViewInject(R.id.bottom_delete_btn)
    private Button mBtnDelete;
    @ViewInject(R.id.bottom_delete_check_box)
    private CheckBox mBottomCheckBox;
    private ArrayList<File> upLoadList;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_native_file);
        init();
        initList();
        Intent intent = getIntent();
        // The list and its first request parameters are built above, before this extra is read, so
        // that first set carries the personal sort; checking the team radio button is what
        // switches to the team list through onChecked.
        if (intent.hasExtra(SORT)) {
            mSort = intent.getIntExtra(SORT, 0);
            if (mSort == SORT_TEAM) {
                ((RadioButton) findViewById(R.id.choose_file_bottom2)).setChecked(true);
            } else {
                // Any extra value other than SORT_TEAM falls back to the personal list.
                mSort = SORT_PERSONAL;
            }
        }

        // 从其他App打开，我的文件
        Uri uri = intent.getData();
        // A data URI means another app opened a file with this screen; the user must confirm
        // before anything is uploaded.
        if (uri != null) {
            utilFileFromOtherApp(uri);
        }
    }

    private void init() {
        // Starts with the first top tab highlighted, the same look that showQQFiles applies, and
        // hides the bottom radio bar and the team button.
        setTitle(R.string.upload_native_file);
        mTvTop1.setTextColor(ResourceUtils.getColor(R.color.red_color));
        mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_red_arrow_up), null);
        findViewById(R.id.bottom_radio_container).setVisibility(View.GONE);
        findViewById(R.id.choose_file_bottom2).setVisibility(View.GONE);

    }

    private void initList() {
        View view = new View(this);
        mListView.getRefreshableView().addHeaderView(view);
        mListView.getRefreshableView().setDividerHeight(ResourceUtils.getDimensionPixelOffset(R.dimen.px30));
        // The adapter gets the delete button and the select-all checkbox so that batch mode can
        // drive them from inside the list.
        mAdapter = new MyNativeAdapter(this, mListView, "http://api.example/app/myFile/docList",
                getRequestParams(), mBtnDelete, mBottomCheckBox);
        mAdapter.setRefreshDataListener(new MyNativeAdapter.RefreshDataListener() {
            @Override
            public void refreshSuccess() {
            }
        });
        mListView.setAdapter(mAdapter);
        View empty = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_empty, null);
        ((ImageView) empty.findViewById(R.id.empty_icon)).setImageResource(R.drawable.img_no_order_logo);
        mTvEmpty = (TextView) empty.findViewById(R.id.empty_title);
        mBtnEmpty = (Button) empty.findViewById(R.id.empty_button);
        mAdapter.setEmptyView(empty);
    }

    /**
     * Builds a fresh parameter set from the current state on each call, and also stores the
     * trimmed search text in mSearch. For example, a search box holding "  report " sends fileName
     * "report", while one holding only spaces sends no fileName.
     */
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 30); // 一次请求的总数
        params.put("sort", mSort);
        params.put("ordBy", 2 - mOrder);
        params.put("type", mFileType);
        mSearch = mEditSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(mSearch)) {
            params.put("fileName", mSearch);
        }
        return params;
    }

    @OnCompoundButtonCheckedChange({R.id.choose_file_bottom1, R.id.choose_file_bottom2, R.id.bottom_delete_check_box})
    private void onChecked(CompoundButton button, boolean isChecked) {
        // Picking one radio button unchecks the other by hand and sets the title, the right
        // button, the sort and swipe, then gives the adapter rebuilt parameters for the new sort.
        if (isChecked) {
            if (button.getId() == R.id.choose_file_bottom1) {
                ((RadioButton) findViewById(R.id.choose_file_bottom2)).setChecked(false);
                setTitle(R.string.my_file);
                setRightVisibility(View.VISIBLE);
                mSort = SORT_PERSONAL;
                mAdapter.setEnableSwip(true);// 恢复侧滑
            } else if (button.getId() == R.id.choose_file_bottom2) {
                ((RadioButton) findViewById(R.id.choose_file_bottom1)).setChecked(false);
                setTitle(R.string.team_file);
                setRightVisibility(View.INVISIBLE);
                mSort = SORT_TEAM;
                mAdapter.setEnableSwip(false);// 禁用侧滑
            } else if (button.getId() == R.id.bottom_delete_check_box) {
                // Select-all returns here, so no new parameters are built for the adapter.
                mAdapter.check(MyNativeAdapter.CHOOSE_ALL);
                return;
            }
            if (mAdapter != null) {
                mAdapter.setRequestParam(getRequestParams());
            }
        } else {
            if (button.getId() == R.id.bottom_delete_check_box) {
                // A tag on the checkbox suppresses CHOOSE_NO, so code that tags it before
                // unchecking does not reach the adapter.
                if (button.getTag() == null) {
                    mAdapter.check(MyNativeAdapter.CHOOSE_NO);
                }
            }
        }
    }

    @OnClick({R.id.left_view, R.id.right_content, R.id.bottom_delete_btn, R.id.choose_file_bottom3, R.id.file_top_item1,
            R.id.file_top_item2, R.id.file_top_item3, R.id.show_fileNotFound, R.id.upload_file})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_top_item1:
                showQQFiles();
                break;
            case R.id.file_top_item2://微信文件
                showWeChatFiles();
                break;
            // The third top tab opens the system chooser instead of a list.
            case R.id.file_top_item3:
                callSystemChooseFile();
                break;
            case R.id.show_fileNotFound:// 文件格式提示
                show_upload_rule();
                break;
            case R.id.upload_file:// 上传文件
                upload_file();
                break;

            case R.id.left_view:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to back() and returns without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击的是返回键
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each press undoes one layer, in this order: close the top popup, leave batch mode, leave
     * search mode (search is open while left_view is GONE), then exit.
     */
    private void back() {
        if (mTopPopup != null) {
            mTopPopup.dismiss();
            mTopPopup = null;
        } else if (mAdapter != null && mAdapter.getEditState()) {
            goDelete(false);
        } else {
            if (findViewById(R.id.left_view).getVisibility() == View.GONE) {//点击返回键首先应该退出搜索
                changeKeyBoard();
            } else {
                exit();
            }
        }
    }

    private void upload_file() {
        ArrayList checkedItem = mAdapter.getCheckedItem();
        // From 1 to 10 checked files are uploaded. With 0 the nothing-selected tip shows, and with
        // 11 or more the limit tip shows and nothing is sent.
        if (checkedItem.size() <= 10 && checkedItem.size() > 0) {
            //提交
            uploadfileByMulty(checkedItem);
        } else if (checkedItem.size() == 0) {
            //没有选择文件
            showTipDialog(R.string.can_not_upload_tip4, R.string.can_not_upload);
        } else {
            //超过上限
            showTipDialog(R.string.can_not_upload_tip3, R.string.can_not_upload);
        }
    }

    private void showTipDialog_left(int err_msg, int title) {
        // Unlike showTipDialog, this uses the four-argument NormalDialog constructor with 1 as its
        // last argument; its single button only closes it.
        final NormalDialog dialog = new NormalDialog(this, err_msg, title, 1);
        dialog.setPositiveButton(R.string.i_know, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void show_upload_rule() {
        showTipDialog_left(R.string.file_upload_detail, R.string.file_upload_rule);

    }


    private void callSystemChooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to URIs that can be
        // opened as streams; if no app can handle the chooser, a toast is shown instead.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString(R.string.please_choose_one_file)), CHOOSE_LOCAL_FILE);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showResToast(this, R.string.please_setup_file_choose);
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

    private void showPhotoDialog() {
        NormalDialog dialog = new NormalDialog(this, 0, R.array.choose_photo_dialog, null, 201);

        dialog.setItemClickListener(new NormalDialog.DialogItemOnClick() {

            @Override
            public void onItemClick(int position, String item) {
                // Position 0 takes a new photo and position 1 picks one from the gallery.
                switch (position) {
                    case 0:// 拍照
                        camera();
                        break;
                    case 1:// 选择
                        choose();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void camera() {// 拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (StorageUtil.isSdCardMounted()) {
            File dir = new File(StorageUtil.getImagesPath());
            // The name is the current time in milliseconds plus ".jpg". If the card is not
            // mounted, no output extra is set and mPhotoName keeps its previous value.
            mPhotoName = Calendar.getInstance().getTimeInMillis() + ".jpg";
            File file = new File(dir, mPhotoName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file));
        }
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void choose() {// 选择相片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_REQUEST_CODE_SINGLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK are ignored for every request code. Photos from the
        // camera or the gallery upload with type 8 only after checkPicSize passes.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {// 拍照
            if (!TextUtils.isEmpty(mPhotoName)) {
                // Must match the directory and name used in camera().
                File photoFile = new File(StorageUtil.getImagesPath() + "/" + mPhotoName);
                if (checkPicSize(photoFile)) {
                    uploadFile(photoFile, 8);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // 多选结果不处理
        } else if (requestCode == PHOTO_REQUEST_CODE_SINGLE && resultCode == RESULT_OK) {
            // The DATA column gives a filesystem path for the picked image. If there is none, or
            // that file does not exist, nothing happens.
            Uri originalUri = data.getData();
            String filePath = UriUtils.queryData(this, originalUri, null, null);
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    String name = file.getName().toLowerCase();
                    // The check ignores case, so ".JPG" is accepted too.
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                        if (checkPicSize(file)) {
                            uploadFile(file, 8);
                        }
                    } else {
                        ToastUtils.showResToast(this, R.string.photo_format_error);
                    }
                }
            }

        } else if (requestCode == CHOOSE_LOCAL_FILE && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();
            // Any exception from utilFileUri is printed and otherwise dropped, so a bad chooser
            // result only leaves the screen as it was.
            try {
                utilFileUri(originalUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkPicSize(File photo) {
        boolean isCan = true;
        // The value FileSizeUtil gives in mode 1 is compared with 1024*1024*10 = 10,485,760; a
        // value of exactly 10,485,760 passes, and one more fails with tip2.
        long size = (long) FileSizeUtil.getFileSize(photo.getAbsolutePath(), 1);
        if (size > 1024L * 1024 * 10) {
            isCan = false;
            showTipDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
        }
        return isCan;
    }

    private void showTipDialog(int tip, int title) {
        final NormalDialog dialog = new NormalDialog(this, tip, title);
        dialog.setPositiveButton(R.string.i_know, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void exit() {
        // Finishes when isSecondActivity(MainActivity.class) holds; otherwise it opens
        // ChoosePrintFileActivity in a new task without finishing.
        if (isSecondActivity(MainActivity.class)) {
            finish();
        } else {
            startActivity(new Intent(this, ChoosePrintFileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void uploadFile(File file, int type) {
        // A type outside 0..9 returns before the progress dialog is shown, so nothing is sent and
        // no message appears.
        if (type < 0 || type > 9) {
            return;
        }
        ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        RequestParams params = new RequestParams();
        String fileName = file.getName();
        params.put("fileName", fileName);
        String fileMd5 = PrintFileUtils.getFileMd5(file);
        params.put("md5", fileMd5);
        params.put("type", type);
        HttpClient.getInstance().post(this, "http://api.example/app/myFile/md5", params, new JsonResponseHandler<JSONObject>() {

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                ProgressDialogHelper.dismiss();
                // A failed MD5 request only closes the dialog and shows the error; unlike the
                // other outcomes, it stays on this screen.
                ToastUtils.showToast(NativeFileActivity.this, BaseUtils.getErrorMessage(data));
            }


            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // optInt gives 0 when "data" is missing, so such a reply is treated like 0: done
                // without sending the file body. A 2 means failure, and any other value sends the
                // whole file through PrintFileUtils.uploadFile.
                if (response.optInt("data") == 0) {
                    ProgressDialogHelper.dismiss();
                    ToastUtils.showResToast(NativeFileActivity.this, R.string.upload_success);
                    Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                    startActivity(intent);
                } else if (response.optInt("data") == 2) {
                    ProgressDialogHelper.dismiss();
                    ToastUtils.showResToast(NativeFileActivity.this, R.string.upload_fail);
                    Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                    startActivity(intent);
                } else {
                    PrintFileUtils.uploadFile(NativeFileActivity.this, file, type, new JsonResponseHandler<JSONObject>() {

                        @Override
                        public void onFailed(int statusCode, Throwable error, JSONObject data) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showToast(NativeFileActivity.this, BaseUtils.getErrorMessage(data));
                            Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Percent of bytes written, capped at 80, so the dialog stays below
                            // full until onSuccess closes it; for example 3,600 of 4,000 bytes
                            // gives 90, which is shown as 80.
                            int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                            ProgressDialogHelper.setProgress(progress > 80 ? 80 : progress);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showResToast(NativeFileActivity.this, R.string.upload_success);
                            Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    private void showQQFiles() {
        // Closes any top popup, makes the first tab red with an up arrow and the second grey with
        // a down arrow, then asks the adapter for its "qq" data.
        if (mTopPopup != null) {
            mTopPopup.dismiss();
            mTopPopup = null;
        }
        mTvTop1.setTextColor(ResourceUtils.getColor(R.color.red_color));
        mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_red_arrow_up), null);
        mTvTop2.setTextColor(ResourceUtils.getColor(R.color.black_large));
        mTvTop2.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
        mAdapter.showdata("qq");
    }

    private void showWeChatFiles() {
        // Mirror of showQQFiles with the tabs swapped, asking the adapter for its "wechat" data.
        if (mTopPopup != null) {
            mTopPopup.dismiss();
            mTopPopup = null;
        }
        mTvTop2.setTextColor(ResourceUtils.getColor(R.color.red_color));
        mTvTop2.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_red_arrow_up), null);
        mTvTop1.setTextColor(ResourceUtils.getColor(R.color.black_large));
        mTvTop1.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(R.drawable.img_file_top_gray_arrow_down), null);
        mAdapter.showdata("wechat");
    }

    private void chooseMoreDialog() {
        if (mTopPopup != null) {
            mTopPopup.dismiss();
            mTopPopup = null;
        }
        PopupMenuAllScreenBg mEditPop = new PopupMenuAllScreenBg(this);
        // With an empty list only the first two entries and icons are added, so batch management
        // is offered only when there are items; positions 0 and 1 mean the same in both menus.
        if(mAdapter.getCount()==0){
            String[] strings = ResourceUtils.getStringArray(R.array.popmenu_myfile_choose);
            mEditPop.addTextItems(new String[]{strings[0], strings[1]});
            mEditPop.addImgItems(new Integer[]{R.drawable.popmenu_file, R.drawable.popmenu_image});
        }else {
            mEditPop.addTextItems(ResourceUtils.getStringArray(R.array.popmenu_myfile_choose));
            mEditPop.addImgItems(new Integer[]{R.drawable.popmenu_file, R.drawable.popmenu_image, R.drawable.popmenu_edit});
        }

        //设置选中回调
        mEditPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:// 上传文件
                        // Records a "user_upload" event with TCAgent before opening the chooser.
                        TCAgent.onEvent(NativeFileActivity.this, "user_upload");
                        callSystemChooseFile();
                        break;
                    case 1:// 上传相片
                        showPhotoDialog();
                        break;
                    case 2:// 批量管理
                        goDelete(true);
                        break;

                }
            }
        });
        mEditPop.showAsDropDown(mRightContent);
    }

    private void changeKeyBoard() {
        if (mTopPopup != null) {
            mTopPopup.dismiss();
            mTopPopup = null;
        }
        // The search box fills the width at the px60 height with a px100 right margin; its left
        // margin is px30 while searching and px100 otherwise.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(R.dimen.px60));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px100);
        // Toggles by the current visibility of left_view: VISIBLE enters search mode, anything
        // else leaves it.
        if (findViewById(R.id.left_view).getVisibility() == View.VISIBLE) {//执行搜索操作
            findViewById(R.id.left_view).setVisibility(View.GONE);//隐藏tv
            params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px30);
            mEditSearch.setLayoutParams(params);//进行搜索设置
            // In the team list the right button is shown only while searching, where it holds the
            // Cancel text.
            if (mSort == SORT_TEAM) setRightVisibility(View.VISIBLE);
            setRightTxt(R.string.cancel);
        } else {
            findViewById(R.id.left_view).setVisibility(View.VISIBLE);
            params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.px100);
            mEditSearch.setLayoutParams(params);
            DeviceUtils.hideKeyboard(NativeFileActivity.this, mEditSearch.getWindowToken());//收起软键盘
            if (mSort == SORT_TEAM) setRightVisibility(View.INVISIBLE);
            setRightTxt(R.string.more);
            if (mEditPop != null && mEditPop.isShowing()) {
                mEditPop.dismiss();
            }
        }

    }

    // 处理另一个app传过来的文件，确认后上传
    private void utilFileFromOtherApp(Uri uri) {
        final ChooseFileBean chooseFileBean = PrintFileUtils.buildChooseFileBean(this, uri);
        try {
            // The decoded name is used only for the confirmation text; for example
            // "my%20notes.pdf" shows as "my notes.pdf". If decoding fails, the raw name is kept.
            chooseFileBean.name = URLDecoder.decode(chooseFileBean.name, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        final NormalDialog dialogConfrim = new NormalDialog(this, R.string.my_file_from_other_tip,
                ResourceUtils.getFormattedString(R.string.my_file_from_other_confirm,
                        chooseFileBean.name));
        dialogConfrim.setPositiveButton(R.string.go_upload, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialogConfrim.dismiss();
                // utilFileUri(Uri) builds a new bean from the URI, so the decoded name is not
                // carried into the upload.
                utilFileUri(uri);
            }
        });
        dialogConfrim.setNegativeButton(R.string.my_file_wait, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialogConfrim.dismiss();
            }
        });
        dialogConfrim.show();
    }

    private void utilFileUri(Uri originalUri) {
        ChooseFileBean chooseFileBean = PrintFileUtils.buildChooseFileBean(this, originalUri);
        utilFileUri(chooseFileBean);
    }

    private void utilFileUri(ChooseFileBean chooseFileBean) {
        // A type of -1 means the format is not accepted.
        if (chooseFileBean.type == -1) {
            ToastUtils.showResToast(this, R.string.file_format_error);// 格式不符合
        } else {
            chooseFileBean.size = (long) FileSizeUtil.getFileSize(chooseFileBean.localPath, 1);

            // Type 7 is limited to 1,048,576 and every other type to 10,485,760; a type 7 file of
            // 2,000,000 gets tip1, while the same size of another type passes.
            if (chooseFileBean.type == 7 && chooseFileBean.size > 1048576) {
                showTipDialog(R.string.can_not_upload_tip1, R.string.can_not_upload);
            } else if (chooseFileBean.size > 1024 * 1024 * 10) {
                showTipDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
            } else {
                String filePath;
                try {
                    // localPath is already a plain filesystem path, so it is used as it is.
                    filePath = chooseFileBean.localPath;
                    // Everything up to and including the first "mnt" anywhere in the path is cut,
                    // so "/mnt/sdcard/a.pdf" becomes "/sdcard/a.pdf". Any exception here, such as
                    // a null localPath, is printed and no upload happens.
                    if (filePath.contains("mnt"))
                        filePath = filePath.substring(filePath.indexOf("mnt") + 3, filePath.length());
                    File newFile = new File(filePath);
                    uploadFile(newFile, chooseFileBean.type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void goDelete(boolean show) {// 批量删除按钮
        // true enters batch mode and false leaves it; the delete button starts disabled on entry,
        // and swipe stays off while in batch mode.
        mBtnDelete.setEnabled(!show);
        mAdapter.setEnableSwip(!show);
        if (show) {
            mAdapter.setEditState(show);
            findViewById(R.id.bottom_delete_container).setVisibility(View.VISIBLE);
            // The select-all box can be used only when the adapter reports items that can be
            // deleted; otherwise it is unchecked and disabled.
            if (mAdapter.isHasDeleteItem()) {
                mBottomCheckBox.setEnabled(true);
            } else {
                mBottomCheckBox.setEnabled(false);
                mBottomCheckBox.setChecked(false);
            }
            changeKeyBoard();
            mEditSearch.setVisibility(View.GONE);
            setTitle(R.string.please_choose_file);
            // INVISIBLE rather than GONE, so back() does not take batch mode for search mode.
            findViewById(R.id.left_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_container).setVisibility(View.GONE);
        } else {
            mBottomCheckBox.setEnabled(true);
            // With no tag on the checkbox, this reaches onChecked and sends CHOOSE_NO to the
            // adapter before its edit state is turned off.
            mBottomCheckBox.setChecked(false);// 默认为不勾选
            mAdapter.setEditState(show);
            findViewById(R.id.bottom_delete_container).setVisibility(View.GONE);
            // left_view was made INVISIBLE on entry, so changeKeyBoard takes its leave-search
            // branch here, showing left_view again and restoring the More text.
            changeKeyBoard();
            mEditSearch.setVisibility(View.VISIBLE);
            setTitle(-1);
            findViewById(R.id.left_view).setVisibility(View.VISIBLE);
            findViewById(R.id.top_container).setVisibility(View.VISIBLE);
        }
    }


    private void uploadfileByMulty(ArrayList checkedItem) {
        ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        // All checked items go in one request; progress is capped at 80 as in uploadFile, and both
        // success and failure open ChoosePrintFileActivity.
        PrintFileUtils.uploadFiles(this, checkedItem, new JsonResponseHandler<JSONObject>() {

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                ProgressDialogHelper.dismiss();
                ToastUtils.showToast(NativeFileActivity.this, BaseUtils.getErrorMessage(data));
                Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                startActivity(intent);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                ProgressDialogHelper.setProgress(progress > 80 ? 80 : progress);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ProgressDialogHelper.dismiss();
                ToastUtils.showResToast(NativeFileActivity.this, R.string.upload_success);
                Intent intent = new Intent(NativeFileActivity.this, ChoosePrintFileActivity.class);
                startActivity(intent);
            }


        });


    }

}
