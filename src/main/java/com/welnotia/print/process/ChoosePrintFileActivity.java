/*
 * Lets the user pick a file to print from a paged server list, and add files by uploading a camera
 * photo or gallery JPEG, or by opening NativeFileActivity. Users whose login has a teamId above 0
 * get two bottom tabs that switch the list's sort value; the second tab hides both add controls
 * and disables swiping. Each upload first posts name, MD5 and type to the md5 endpoint; a data
 * value of 0 ends there with a success toast and a list refresh, while any other value sends the
 * file itself through PrintFileUtils.uploadFile.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.FileSizeUtil;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.OnCompoundButtonCheckedChange;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.PopupMenuAllScreenBg;
import com.welnotia.print.widget.refresh.PullToRefreshAdapterViewBase;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class ChoosePrintFileActivity extends BaseActivity {
    /**
     * PRINT_NAME, PRINT_ID and IS_SWAP are read from the starting intent and handed to
     * FileChooseAdapter, with -1 and false as defaults for the last two.
     */
    public static final String PRINT_NAME = "print_name";
    public static final String PRINT_ID = "print_id";
    public static final String IS_SWAP = "is_swap";

    /**
     * onActivityResult tells its routes apart by these codes, so they must stay distinct.
     */
    private final int pickFileRequestCode = 1001;
    private final int captureRequestCode = 1051;
    private final int pickImageRequestCode = 1052;
    /**
     * Set by captureImage just before the camera starts, and read back in onActivityResult to find
     * the photo it wrote.
     */
    private String photoFileName;

    @ViewInject(R.id.list)
    private PullToRefreshAdapterViewBase<ListView> mListView;
    private FileChooseAdapter fileListAdapter;

    private final int typeFile = 0;
    private final int typeImage = 1;
    /**
     * Never assigned in this class, so buildListParams sends type 0.
     */
    private int fileType;

    @ViewInject(R.id.choose_file_bottom_left)
    private RadioButton mRadioBtnLeft;
    @ViewInject(R.id.choose_file_bottom_right)
    private RadioButton mRadioBtnRight;

    @ViewInject(R.id.bottom_view)
    private View mBottomView;
    private Button emptyButton;
    private TextView emptyTitleView;

    /**
     * Sent as the list's sort value: 0 for the left tab, 1 for the right one.
     */
    private int sortType = 0;
    /**
     * Never assigned here, so the request always carries ordBy 2.
     */
    private int orderBy;

    @OnClick({R.id.left_view, R.id.right_content, R.id.choose_file_bottom_left_container, R.id.choose_file_bottom_right_container})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                goBack();
                break;
            case R.id.right_content:
                showAddMenu();
                break;
            case R.id.choose_file_bottom_left_container:
                // Checking only when unchecked means onChecked fires just on a real change, not on
                // a repeat tap.
                if(!mRadioBtnLeft.isChecked()) mRadioBtnLeft.setChecked(true);
                break;
            case R.id.choose_file_bottom_right_container:
                if (!mRadioBtnRight.isChecked()) mRadioBtnRight.setChecked(true);
                break;
            default:
                break;
        }
    }

    @OnCompoundButtonCheckedChange({R.id.choose_file_bottom_left, R.id.choose_file_bottom_right})
    private void onChecked(CompoundButton button, boolean isChecked) {
        // Unchecks are ignored; the checked button clears the other one by hand, and that button's
        // callback then returns at once because isChecked is false.
        if (isChecked) {
            if (button.getId() == R.id.choose_file_bottom_left) {
                ((RadioButton) findViewById(R.id.choose_file_bottom_right)).setChecked(false);
                sortType = 0;
                setRightVisibility(View.VISIBLE);
                // emptyButton and emptyTitleView come from initViews, so this handler relies on
                // initViews having run first.
                emptyButton.setVisibility(View.VISIBLE);
                emptyTitleView.setText(R.string.print_step_one_tip);
                fileListAdapter.setEnableSwip(true);
            } else if (button.getId() == R.id.choose_file_bottom_right) {
                ((RadioButton) findViewById(R.id.choose_file_bottom_left)).setChecked(false);
                sortType = 1;
                // INVISIBLE keeps the title bar's layout while hiding the add button, and the
                // empty view's upload button is removed with GONE.
                setRightVisibility(View.INVISIBLE);
                emptyButton.setVisibility(View.GONE);
                emptyTitleView.setText(R.string.print_step_one_tip1);
                fileListAdapter.setEnableSwip(false);
            }
            if (fileListAdapter != null) {
                // A fresh parameter set is built so the adapter gets the sort value that was just
                // changed.
                fileListAdapter.setRequestParam(buildListParams());
            }
        }
    }

    private void initViews() {
        setTitle(R.string.choose_file);
        setRightDrawable(R.drawable.title_add_selector);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_main_step_head_tip, null);
        ((TextView) headView.findViewById(R.id.main_step_2)).setTextColor(getResources().getColor(R.color.text_verify_code_enable_color));
        ((TextView) headView.findViewById(R.id.main_step_3)).setTextColor(getResources().getColor(R.color.text_verify_code_enable_color));
        headView.findViewById(R.id.head_divider).setVisibility(View.GONE);
        // The step header is added before setAdapter, the order ListView header views rely on.
        mListView.getRefreshableView().addHeaderView(headView);
        mListView.getRefreshableView().setDividerHeight((int) ResourceUtils.getDimension(R.dimen.px30));
        // The adapter gets the docList endpoint, the initial parameters (sort 0, ordBy 2, type 0,
        // pageSize 30) and the intent extras, including an is_center flag that defaults to false.
        fileListAdapter = new FileChooseAdapter(this, mListView,
                "http://service.example/app/myFile/docList",
                buildListParams(), getIntent().getStringExtra(PRINT_NAME),
                getIntent().getBooleanExtra("is_center", false)
                , getIntent().getIntExtra(PRINT_ID, -1), getIntent().getBooleanExtra(IS_SWAP, false));
        mListView.setAdapter(fileListAdapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_print_step_one_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.empty_icon)).setImageResource(R.drawable.img_no_order_logo);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyTitleView.setText(R.string.print_step_one_tip);
        emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
        emptyButton.setText(R.string.go_upload);
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The empty view's button opens the same add menu as the title bar button.
                showAddMenu();
            }
        });
        fileListAdapter.setEmptyView(emptyView);
        // With no login, or a teamId of 0 or less, the tabs stay hidden and the list keeps sort 0.
        if (AppConfig.currentLogin != null && AppConfig.currentLogin.teamId > 0) {
            findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_view).setVisibility(View.GONE);
            findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Shows a one-button notice whose button dismisses it; nothing else happens after it closes.
     */
    private void showErrorDialog(final int msgId, int titleId) {
        final NormalDialog dialog = new NormalDialog(this, msgId, titleId);
        dialog.setPositiveButton(R.string.i_know, new NormalDialog.DialogOnClickListener() {

            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void uploadFile(final File file, final int type) {
        // Types outside 0 to 9 return at once, before any dialog is shown or request sent.
        if (type < 0 || type > 9) return;
        ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("fileName", file.getName());
        // The MD5 is computed over the whole file before the request is sent, on the calling
        // thread.
        requestParams.put("md5", PrintFileUtils.getFileMd5(file));
        requestParams.put("type", type);
        HttpClient.getInstance().request(this, "http://service.example/app/myFile/md5", requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                onJsonSuccess(statusCode, (JSONObject) response);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object errorResponse) {
                onJsonFailed(statusCode, error, (JSONObject) errorResponse);
            }

            public void onJsonSuccess(int statusCode, JSONObject response) {
                // optInt yields 0 when data is missing or not numeric, so such a reply also ends
                // as a success without sending the file.
                if (response.optInt("data") == 0) {
                    ProgressDialogHelper.dismiss();
                    ToastUtils.showResToast(ChoosePrintFileActivity.this, R.string.upload_success);
                    if (fileListAdapter != null) {
                        fileListAdapter.doRefresh();
                    }
                } else {

                    // This second request sends the file itself, with its own handlers that close
                    // the dialog, toast and refresh the list just like the short path.
                    PrintFileUtils.uploadFile(ChoosePrintFileActivity.this, file, type, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Object response) {
                            onJsonSuccess(statusCode, (JSONObject) response);
                        }

                        @Override
                        public void onFailed(int statusCode, Throwable error, Object errorResponse) {
                            onJsonFailed(statusCode, error, (JSONObject) errorResponse);
                        }

                        public void onJsonSuccess(int statusCode, JSONObject response) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showResToast(ChoosePrintFileActivity.this, R.string.upload_success);
                            if (fileListAdapter != null) {
                                fileListAdapter.doRefresh();
                            }
                        }

                        public void onJsonFailed(int statusCode, Throwable error, JSONObject errorResponse) {
                            ProgressDialogHelper.dismiss();
                            ToastUtils.showToast(ChoosePrintFileActivity.this, BaseUtils.getErrorMessage(errorResponse));
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // The percentage is bytesWritten over totalSize times 100, capped at
                            // 80; for example, 900 of 1000 bytes gives 90, shown as 80. A
                            // totalSize of 0 gives NaN or infinity, which the int cast turns into
                            // 0 or a huge value that the cap brings to 80.
                            int progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                            ProgressDialogHelper.setProgress(progress > 80 ? 80 : progress);
                        }

                    });
                }
            }

            // The toast text is taken from the error body by BaseUtils.getErrorMessage.
            public void onJsonFailed(int statusCode, Throwable error, JSONObject errorResponse) {
                ProgressDialogHelper.dismiss();
                ToastUtils.showToast(ChoosePrintFileActivity.this, BaseUtils.getErrorMessage(errorResponse));
            }

        });

    }

    private void handlePickedFile(Uri uri) {
        // PrintFileUtils builds the record from the content URI, including the local path used for
        // sizing and upload.
        ChooseFileBean chooseFileInfo = PrintFileUtils.buildChooseFileBean(this, uri);
        if (chooseFileInfo.type == -1) {
            ToastUtils.showResToast(this, R.string.file_format_error);
        } else {
            // The size is recomputed from the local path, overwriting any size the record already
            // had.
            chooseFileInfo.size = (long) FileSizeUtil.getFileSize(chooseFileInfo.localPath, 1);
            // Type 7 has a limit of 1,048,576 and all other types 10,485,760 (10 × 1024 × 1024).
            // For example, a type 7 file of 2 MiB gets tip1, while a type 3 file of 12 MiB gets
            // tip2.
            if (chooseFileInfo.type == 7 && chooseFileInfo.size > 1 * 1024 * 1024) {
                showErrorDialog(R.string.can_not_upload_tip1, R.string.can_not_upload);
            } else if (chooseFileInfo.size > 10 * 1024 * 1024) {
                showErrorDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
            } else {
                try {
                    // Any exception from building or sending the upload is only printed, so the
                    // user gets no message.
                    uploadFile(new File(chooseFileInfo.localPath), chooseFileInfo.type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false and shows the too-large dialog when the file exceeds 10 × 1024 × 1024; callers
     * upload only on true.
     */
    private boolean checkFileSize(File imageFile) {
        boolean result = true;
        long size = (long) FileSizeUtil.getFileSize(imageFile.getAbsolutePath(), 1);
        if (size > 10 * 1024 * 1024) {
            showErrorDialog(R.string.can_not_upload_tip2, R.string.can_not_upload);
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            // Without a stored name there is no file to look for, so the result is dropped. Both
            // image routes upload with type 8, inside the range uploadFile accepts.
            if (!TextUtils.isEmpty(photoFileName)) {
                File captureFile = new File(StorageUtil.getImagesPath() + "/" + photoFileName);
                if (checkFileSize(captureFile)) {
                    uploadFile(captureFile, 8);
                }
            }
        } else if (requestCode == pickImageRequestCode && resultCode == RESULT_OK) {
            // The gallery answer carries the chosen image as a content URI, which UriUtils turns
            // into a file path.
            Uri uri = data.getData();
            // Only the first row of the media query is read; an empty one gives no file.
            String imagePath = UriUtils.queryData(this, uri, null, null);
            if (imagePath != null) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    String imageName = imageFile.getName().toLowerCase();
                    // The extension check ignores case, so names ending in .JPG pass too.
                    if (!imageName.endsWith(".jpg") && !imageName.endsWith(".jpeg")) {
                        ToastUtils.showResToast(this, R.string.photo_format_error);
                    } else {
                        if (checkFileSize(imageFile))
                            uploadFile(imageFile, 8);
                    }
                }
            }
        } else if (requestCode == pickFileRequestCode && resultCode == RESULT_OK && data != null) {
            // This branch checks data for null before reading the URI; failures in handling it are
            // only printed.
            Uri returnUri = data.getData();
            try {
                handlePickedFile(returnUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call makes new parameters from the current fields; for example, the right tab gives
     * pageSize 30, sort 1, ordBy 2, type 0.
     */
    private RequestParams buildListParams() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 30);
        params.put("sort", sortType);
        params.put("ordBy", orderBy + 2);
        params.put("type", fileType);
        return params;
    }

    private void showAddMenu() {
        PopupMenuAllScreenBg menu = new PopupMenuAllScreenBg(this);
        // Item positions follow the order of the string array and the two icons, so position 0 is
        // the file entry and position 1 the image entry.
        menu.addTextItems(ResourceUtils.getStringArray(R.array.popmenu_choose_print_file));
        menu.addImgItems(new Integer[]{R.drawable.popmenu_file, R.drawable.popmenu_image});
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        TCAgent.onEvent(ChoosePrintFileActivity.this, "user_upload");
                        // NativeFileActivity is started with plain startActivity, so this screen
                        // receives no result from it.
                        Intent intent = new Intent(ChoosePrintFileActivity.this, NativeFileActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        showPhotoSourceDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        menu.showAsDropDown(mBtnRight);
    }

    private void showPhotoSourceDialog() {
        // The dialog's items come from the choose_photo_dialog array, and its positions map to
        // camera and gallery below.
        NormalDialog dialog = new NormalDialog(this, 0, R.array.choose_photo_dialog, null,
                201);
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
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void pickImageFromGallery() {
        // The result comes back under pickImageRequestCode and is checked for a .jpg or .jpeg
        // name.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickImageRequestCode);
    }

    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a mounted SD card the intent gets no output URI, and photoFileName is not set by
        // this call.
        if (StorageUtil.isSdCardMounted()) {
            File path = new File(StorageUtil.getImagesPath());
            // The name is the current time in milliseconds plus .jpg, so each capture gets its own
            // file in the images folder.
            photoFileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
            File imgCaptureFile = new File(path, photoFileName);
            Uri capturedImage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                capturedImage = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imgCaptureFile);
            } else {
                capturedImage = Uri.fromFile(imgCaptureFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImage);
        }
        startActivityForResult(intent, captureRequestCode);
    }

    private void goBack() {
        // When isSecondActivity reports MainActivity this screen just closes; otherwise
        // MainActivity is started with FLAG_ACTIVITY_NEW_TASK and this screen stays open.
        if (isSecondActivity(MainActivity.class)) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // The layout is added before initViews, which fills its list, header and empty view.
        addView(R.layout.activity_choose_print_file);
        initViews();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles configuration changes itself; the
        // upload dialog is then shown again on this activity.
        super.onConfigurationChanged(newConfig);
        // Only the dialog of an upload under way is shown again.
        if (ProgressDialogHelper.isShowing()) {
            ProgressDialogHelper.showWithResId(this, R.string.uploading_please_wait, false);
        }
    }
}
