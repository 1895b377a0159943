/*
 * Shows and edits the signed-in user's profile: it fetches the profile once, copies the main
 * fields into AppConfig.currentLogin and fills the rows, then lets the user change avatar,
 * nickname, sex, birthday and tag. Sex, birthday and tag edits each go through
 * UserInfoApi.updateUserInfo. On success they update the row and personInfo and store the server's
 * new completeness degree, which decides whether the top tip banner shows. The avatar goes camera
 * or gallery, then system crop, then saveBitmap into photoFile, then uploadHead, with each step
 * chained through a request code in onActivityResult.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.util.DateUtils;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.widget.CircleImageView;
import com.welnotia.print.widget.DialogRollSelect;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.wheelview.DialogBirthdaySelect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {
    @ViewInject(R.id.personal_head_pic)
    private CircleImageView mCircleHead;
    @ViewInject(R.id.user_name)
    private TextView mTvName;
    @ViewInject(R.id.phone_number)
    private TextView mTvPhone;
    @ViewInject(R.id.team_name)
    private TextView mTeamNameTv;
    @ViewInject(R.id.birthday_tv)
    private TextView mBirthdayTv;
    @ViewInject(R.id.label_tv)
    private TextView mLabelTv;

    /**
     * Target file for the avatar. takePhoto sets it for the camera shot, cropPhoto points it at a
     * new file, saveBitmap overwrites that file and uploadHead sends it.
     */
    private File photoFile;
    private Uri photoUri;
    /**
     * These request codes are compile-time constants because they are final with constant
     * initializers, which is what lets onActivityResult use them as case labels.
     */
    private final int cameraRequestCode = 1;
    private final int pickRequestCode = 2;
    private final int cropRequestCode = 3;
    private final int nicknameRequestCode = 4;
    private final int teamRequestCode = 10;

    /**
     * Profile from the last successful load; null until then. The edit callbacks and
     * refreshCompleteTip dereference it without a null check, so they must only run after
     * loadUserInfo succeeded.
     */
    private BeanPersonInfo personInfo;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_personal_main);
        // setupTitle also starts the profile request, so the network call begins as soon as the
        // layout is added.
        setupTitle();
    }

    private void setupTitle() {
        setTitle(R.string.personal_info);
        loadUserInfo();
    }

    /**
     * Starts the system crop action on uri for a square 300 by 300 JPEG and points photoFile at a
     * fresh file in the images directory. The cropped result returns to onActivityResult under
     * cropRequestCode.
     */
    private void cropPhoto(Uri uri) {
        photoFile = new File(StorageUtil.getImagesPath(), createPhotoFileName());

        final Intent intent = new Intent("com.android.camera.action.CROP");  //打开系统自带的裁剪图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        photoUri = Uri.parse("file:///" + StorageUtil.getImagesPath() + "/" + createPhotoFileName());
        // From Android N on, the camera source is a FileProvider content URI, so the crop app
        // needs a read grant to open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * Index 0 of the dialog's item list starts the camera and index 1 the gallery; any other index
     * only closes the dialog.
     */
    private void showPhotoChooser(View view) {
        final NormalDialog dialog = new NormalDialog(this,
                0, R.array.choose_photo_dialog, null, 201);
        dialog.setItemClickListener(new NormalDialog.DialogItemOnClick() {

            @Override
            public void onItemClick(int index, String content) {
                dialog.dismiss();
                switch (index) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Copies nickname, phone, avatar URL and completeness degree into the shared
     * AppConfig.currentLogin before drawing, so onActivityResult and the banner work from the same
     * values.
     */
    private void showUserInfo(BeanPersonInfo info) {
        AppConfig.currentLogin.nickname = info.nickname;
        AppConfig.currentLogin.phone = info.phone;
        AppConfig.currentLogin.head = info.head;
        AppConfig.currentLogin.completeDegree = info.completeDegree;
        refreshCompleteTip();

        mCircleHead.setDividerWidth(0);
        // The avatar URL gets the same resize query string that uploadHead appends, so both paths
        // request the same image size.
        ImageLoader.getInstance(this).display(AppConfig.currentLogin.head + "?imageView/s/80x80", mCircleHead, ImageOptions.create(100));
        mTvPhone.setText(BaseUtils.maskString(AppConfig.currentLogin.phone,3,7));
        mTvName.setText(AppConfig.currentLogin.nickname);
        //添加团队名称
        if (info.teamId > 0){
            // A teamId above zero shows the team row; zero or a negative id hides it and clears
            // the name.
            mTeamNameLayout.setVisibility(View.VISIBLE);
            mTeamNameTv.setText(info.teamName);
        }else{
            mTeamNameLayout.setVisibility(View.GONE);
            mTeamNameTv.setText(null);
        }
        // 添加性别
        if (info.sex == 0){
            // Sex 0 and 1 map to the two string resources; any other value leaves the row empty,
            // which showSexDialog then treats as unset.
            mSexTv.setText(getString(R.string.activityteamdetail_tip6));
        }else if (info.sex == 1){
            mSexTv.setText(getString(R.string.activityteamdetail_tip7));
        }else {
            mSexTv.setText(null);
        }
        // 添加生日
        mBirthdayTv.setText(info.birthday);
        // 添加标签
        mLabelTv.setText(info.userTagName);
    }

    /**
     * Preselects the wheel by comparing the row's current text with the same two resources
     * showUserInfo uses; empty or unmatched text takes the third branch.
     */
    private void showSexDialog(String currentSex) {
        DialogRollSelect sexDialog = new DialogRollSelect(this,
                DialogRollSelect.SEX);

        if (currentSex.equals(getString(R.string.activityteamdetail_tip6))) {
            sexDialog.setSex(true, false);
        } else if (currentSex.equals(getString(R.string.activityteamdetail_tip7))) {
            sexDialog.setSex(false, false);
        } else {
            sexDialog.setSex(true, true);
        }

        sexDialog.setOnSexDialogBackListener(new DialogRollSelect.OnSexDialogBackListener() {

            @Override
            public void OnSexDialogBack(final boolean choice, final boolean confirmed) {
                // Only a confirmed choice sends a request. A true choice is sent as "0" and a
                // false one as "1" with field type 2, matching the sex codes showUserInfo
                // displays.
                if (confirmed) {
                    showProgressDialog(false, true);
                    UserInfoApi.updateUserInfo(PersonalInfoActivity.this,
                            choice ? String.valueOf(0) : String.valueOf(1),
                            2,
                            new JsonResponseHandler<JSONObject>() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    closeProgressDialog();
                                    // The local value and the row change only after the server
                                    // accepts, so a failure keeps the old sex on screen and only
                                    // shows the error toast.
                                    if (choice) {
                                        personInfo.sex = 0;
                                    } else {
                                        personInfo.sex = 1;
                                    }
                                    if (personInfo.sex == 0) {
                                        mSexTv.setText(getString(R.string.activityteamdetail_tip6));
                                    } else if (personInfo.sex == 1){
                                        mSexTv.setText(getString(R.string.activityteamdetail_tip7));
                                    }
                                    // The response's data field carries the new completeness
                                    // degree; it is written to both personInfo and the shared
                                    // login object before the banner is refreshed.
                                    AppConfig.currentLogin.completeDegree = personInfo.completeDegree = response.optInt("data");
                                    refreshCompleteTip();
                                }

                                @Override
                                public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                                    closeProgressDialog();
                                    ToastUtils.showToast(PersonalInfoActivity.this, BaseUtils.getErrorMessage(errorResponse));
                                }
                            });
                }
            }
        });
        sexDialog.show();
    }

    /**
     * Builds a one-wheel picker from labels. Empty current text starts on the first entry;
     * otherwise the wheel starts at the position of current in the list. labelIdMap must already
     * hold these names, and loadLabels and getCachedLabels both fill it before calling here.
     */
    private void showLabelDialog(ArrayList<String> labels, String current) {
        DialogRollSelect rowDialog = new DialogRollSelect(this, DialogRollSelect.ONE_ROW);

        rowDialog.setTitle(R.string.personalinfoactivity_tip5);

        final DialogRollSelect.WheelContentBean wheel1 = new DialogRollSelect.WheelContentBean();
        wheel1.contents = labels;
        wheel1.currentIndex = TextUtils.isEmpty(current) ? 0 : labels.indexOf(current);

        ArrayList<DialogRollSelect.WheelContentBean> contents = new ArrayList<DialogRollSelect.WheelContentBean>();
        contents.add(wheel1);
        rowDialog.setInfo(contents);

        rowDialog.setOnRowDialogBackListener(new DialogRollSelect.OnRowDialogBackListener() {
            @Override
            public void OnRowDialogBack(ArrayList<String> chooses) {
                final String chooseLabel = chooses.get(0);
                final String oldLabel = mLabelTv.getText().toString().trim();
                // Choosing the label already shown sends nothing; otherwise the tag id looked up
                // by name in labelIdMap is sent with type 4.
                if (!oldLabel.equals(chooseLabel)) {
                    showProgressDialog(false, true);
                    UserInfoApi.updateUserInfo(PersonalInfoActivity.this,
                            String.valueOf(labelIdMap.get(chooseLabel)),
                            4,
                            new JsonResponseHandler<JSONObject>() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    closeProgressDialog();
                                    mLabelTv.setText(chooseLabel);
                                    personInfo.userTagName = chooseLabel;
                                    personInfo.userTagId = labelIdMap.get(chooseLabel);
                                    AppConfig.currentLogin.completeDegree = personInfo.completeDegree = response.optInt("data");
                                    refreshCompleteTip();

                                }

                                @Override
                                public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                                    closeProgressDialog();
                                    ToastUtils.showToast(PersonalInfoActivity.this, BaseUtils.getErrorMessage(errorResponse));
                                }
                            });
                }
            }
        });
        rowDialog.show();
    }

    /**
     * Writes bitmap into file as JPEG at quality 100, replacing the crop output with a re-encoded
     * copy. Returns false when either argument is null or writing throws IOException, and the
     * caller then skips the upload.
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap != null && file != null) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    //得到完成度提示
    private String getCompleteDegreeTip(BeanPersonInfo info) {
        // MessageFormat puts completeDegree into placeholder 0 and point into placeholder 1.
        // Numbers go through the locale's number format, so a point value of 1500 shows as 1,500
        // in an English locale.
        return MessageFormat.format(
                        getString(R.string.activityteamdetail_tip5),
                        info.completeDegree,
                        info.point);
    }
    //加载用户信息
    private void loadUserInfo() {
        // showProgress and closeProgress cover the whole page, unlike the progress dialog used for
        // edits. A network error and a response that parseData cannot turn into a profile both
        // show the failed view, whose retry repeats this same request.
        showProgress(true);
        HttpClient.getInstance().get(this,
                "http://api.example/app/user/info",
                new JsonResponseHandler<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgress();
                        personInfo = BaseUtils.parseData(response, BeanPersonInfo.class);
                        if (personInfo != null) {
                            showUserInfo(personInfo);
                        }else{
                            showFailedView(new OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadUserInfo();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                        closeProgress();
                        showFailedView(new OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadUserInfo();
                            }
                        });
                    }
                });
    }
    //加载标签
    private void loadLabels() {
        // Runs when no cached tag list is usable. It fills labelIdMap from the response's list
        // array, opens the picker, then caches the raw array text and the current time for
        // getCachedLabels.
        showProgressDialog(true,true);
        HttpClient.getInstance().get(this, "http://api.example/app/user/tags", new JsonResponseHandler<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                try {
                    ArrayList<String> labelArray = new ArrayList<String>();
                    // A response without a list array makes the loop throw, and the catch below
                    // turns that into the no-network toast without opening the picker.
                    JSONArray list = response.optJSONArray("list");
                    // The map is cleared first so ids from an earlier fetch do not linger. With
                    // duplicate names the later id wins in the map, while the picker lists both
                    // entries.
                    labelIdMap.clear();
                    for (int i = 0; i < list.length(); i++) {
                        labelArray.add(list.optJSONObject(i).optString("name"));
                        labelIdMap.put(list.optJSONObject(i).optString("name"), list.optJSONObject(i).optInt("id"));
                    }
                    showLabelDialog(labelArray, mLabelTv.getText().toString().trim());
                    // The cache is written after the dialog opens, so this fetch is used at once
                    // and the next tap within the expiry window reads the cache instead.
                    PrefsUtils.getInstance().putString("sp_key_person_labels", response.optString("list"));
                    PrefsUtils.getInstance().putLong("sp_key_person_labels_time", Calendar.getInstance().getTime().getTime());

                } catch (Exception e) {
                    ToastUtils.showResToast(PersonalInfoActivity.this, R.string.header_text_no_net_tip);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                closeProgressDialog();
                ToastUtils.showToast(PersonalInfoActivity.this, BaseUtils.getErrorMessage(errorResponse));
            }
        });
    }

    /**
     * Maps tag name to tag id and is rebuilt by loadLabels and getCachedLabels. The picker
     * callback uses it to turn the chosen name back into the id the server expects.
     */
    private Map<String, Integer> labelIdMap = new HashMap<String, Integer>();
    //得到缓存的标签
    private ArrayList<String> getCachedLabels() {
        // Returns the cached tag names only while the cache is fresh and parses. A null result,
        // for expiry, an empty entry or bad JSON, makes the caller fetch.
        ArrayList<String> result = null;
        // With no stored time, the default 0 makes expireTime equal to cacheExpireMillis, long
        // before the current clock, so nothing is read. A timestamp T stays valid until the clock
        // reaches T plus cacheExpireMillis.
        long expireTime = PrefsUtils.getInstance().getLong("sp_key_person_labels_time", 0L) + AppConfig.cacheExpireMillis;
        if (Calendar.getInstance().getTime().getTime() < expireTime) {
            String labels = PrefsUtils.getInstance().getString("sp_key_person_labels", "");
            if (!TextUtils.isEmpty(labels)) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(labels);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }

                result = new ArrayList<String>();
                // Reading the cache also rebuilds labelIdMap as a side effect, which the picker's
                // callback depends on.
                labelIdMap.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.optJSONObject(i).optString("name"));
                    labelIdMap.put(jsonArray.optJSONObject(i).optString("name"), jsonArray.optJSONObject(i).optInt("id"));
                }
            }
        }
        return result;
    }
    //选择生日
    private void showBirthdayDialog() {
        // The shown birthday is parsed with yyyy-MM-dd; empty or unparsable text passes a null
        // Calendar to the dialog.
        final String currentBirthday = mBirthdayTv.getText().toString().trim();
        Calendar calendar = null;
        if (!TextUtils.isEmpty(currentBirthday)) {
            Date date = DateUtils.parseDate(currentBirthday, "yyyy-MM-dd");
            if (date != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            }
        }

        DialogBirthdaySelect dialogCalendar = new DialogBirthdaySelect(this, calendar, new DialogBirthdaySelect.OnDateTimeSelectListener() {
            @Override
            public void OnDateTimeSelect(Calendar result) {
                final String newBirthday = DateUtils.formatMillis(result.getTimeInMillis(), "yyyy-MM-dd");
                // The picked date is formatted with the same pattern and compared as text, so
                // picking the date already shown sends nothing; a different date goes out with
                // type 3.
                if (!currentBirthday.equals(newBirthday)) {
                    showProgressDialog(false, true);
                    UserInfoApi.updateUserInfo(PersonalInfoActivity.this,
                            newBirthday,
                            3,
                            new JsonResponseHandler<JSONObject>() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    closeProgressDialog();
                                    mBirthdayTv.setText(newBirthday);
                                    personInfo.birthday = newBirthday;
                                    AppConfig.currentLogin.completeDegree = personInfo.completeDegree = response.optInt("data");
                                    refreshCompleteTip();
                                }

                                @Override
                                public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                                    closeProgressDialog();
                                    ToastUtils.showToast(PersonalInfoActivity.this, BaseUtils.getErrorMessage(errorResponse));
                                }
                            });
                }
            }
        });
        dialogCalendar.setTitle(R.string.personalinfoactivity_tip6);
        dialogCalendar.show();
    }
    //刷新提示
    private void refreshCompleteTip() {
        // Exactly 100 hides the banner; any other value shows it with the current degree and
        // points.
        if(personInfo.completeDegree == 100) {
            hideTopTip();
        } else {
            showTopTip();
        }
    }

    @ViewInject(R.id.top_tip)
    private LinearLayout mTopTipLayout;
    @ViewInject(R.id.top_tip_tv)
    private TextView mTopTipTv;

    private void showTopTip() {
        mTopTipTv.setText(getCompleteDegreeTip(personInfo));
        mTopTipLayout.setVisibility(View.VISIBLE);
    }
    //隐藏提示
    private void hideTopTip() {
        mTopTipLayout.setVisibility(View.GONE);
    }
    //从本地选择头像
    private void pickFromGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, pickRequestCode);
    }
    //拍摄头像
    private void takePhoto() {
        // Each shot gets a new timestamped file. From Android N on, that file is handed to the
        // camera as a FileProvider content URI under the package's fileprovider authority, since
        // plain file URIs cannot be passed to other apps there.
        photoFile = new File(StorageUtil.getImagesPath(), createPhotoFileName());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT,
                // 设置拍照后照片保存路径
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile) : Uri.fromFile(photoFile));
        startActivityForResult(camera, cameraRequestCode);
    }
    //上传头像
    private void uploadHead() {
        // Without a photoFile nothing is sent; the image goes under the parameter name file, and
        // exceptions from building the request are only logged.
        if (photoFile != null) {
            showProgressDialog(true, true);
            RequestParams params = new RequestParams();
            try {
                params.put("file", photoFile);

                HttpClient.getInstance().post(this, "http://api.example/app/user/uploadHead", params, new JsonResponseHandler<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        try {
                            String head = response.optString("data");
                            // An empty data field keeps the current avatar. Otherwise the new URL
                            // replaces the shared one and is redrawn with the same resize query as
                            // showUserInfo.
                            if (!TextUtils.isEmpty(head)) {
                                AppConfig.currentLogin.head = head;
                                ImageLoader.getInstance(PersonalInfoActivity.this).display(AppConfig.currentLogin.head + "?imageView/s/80x80", mCircleHead, ImageOptions.create(100));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable e, JSONObject errorResponse) {
                        closeProgressDialog();
                        ToastUtils.showToast(PersonalInfoActivity.this, BaseUtils.getErrorMessage(errorResponse));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //照片的名字
    private String createPhotoFileName() {
        // The quoted IMG is literal, giving names of the form IMG_ followed by yyyyMMdd_HHmmss and
        // .jpg; two calls within the same second return the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(date) + ".jpg";
    }

    /**
     * One handler for all clickable rows, dispatched by view id. The label row prefers cached tags
     * and fetches only when the cache gives null or an empty list.
     */
    @OnClick({R.id.personal_head, R.id.personal_nick_name, R.id.left_view, R.id.sex_select_layout, R.id.birthday_select_layout, R.id.label_layout, R.id.team_name_layout})
    private void onClick(View v) {
        switch (v.getId()) {
            //头像
            case R.id.personal_head:
                showPhotoChooser(v);
                break;
            //名字
            case R.id.personal_nick_name:
                // The nickname is edited in another activity; onActivityResult reads the result
                // back from AppConfig.currentLogin rather than from the returned Intent.
                startActivityForResult(new Intent(this, MotifyNameActivity.class), nicknameRequestCode);
                break;
            //团队
            case R.id.team_name_layout:{
                Intent toMyTeam = new Intent(this, ActivityTeamDetail.class);
                // Any RESULT_OK from the team screen is handled in onActivityResult by hiding the
                // team row and showing a fixed toast.
                startActivityForResult(toMyTeam, teamRequestCode);
            }
                break;
            //性别
            case R.id.sex_select_layout:
                final String currentSex = mSexTv.getText().toString().trim();
                showSexDialog(currentSex);
                break;
            //生日
            case R.id.birthday_select_layout:
                showBirthdayDialog();
                break;
            //标签
            case R.id.label_layout:
                ArrayList<String> labels = getCachedLabels();
                if (labels != null && labels.size() > 0) {
                    showLabelDialog(labels, mLabelTv.getText().toString().trim());
                } else {
                    loadLabels();
                }
                break;
            //返回
            case R.id.left_view:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code, so a cancelled camera,
        // gallery or crop step leaves the avatar unchanged and uploads nothing.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                //拍照返回
                case cameraRequestCode:
                    // The camera wrote into photoFile, so its URI is rebuilt the same way
                    // takePhoto built it and passed to the crop step.
                    cropPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile) : Uri.fromFile(photoFile));
                    break;
                //选择图库返回到此
                case pickRequestCode:
                    // A gallery result without data is ignored and no crop starts.
                    if(data != null) {
                        cropPhoto(data.getData());
                    }
                    break;
                //裁剪图片返回到此
                case cropRequestCode:
                    try {
                        // The crop output is read from photoUri, decoded and re-saved into
                        // photoFile, which cropPhoto pointed at a new file. If reading fails,
                        // bitmap stays null, saveBitmap returns false and no upload starts.
                        InputStream in = getContentResolver().openInputStream(photoUri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (saveBitmap(bitmap, photoFile)) {
                        uploadHead();
                    }
                    break;
                //修改名字
                case nicknameRequestCode:
                    // Nickname and completeness degree are taken from the shared login object,
                    // which the nickname screen is expected to have updated.
                    mTvName.setText(AppConfig.currentLogin.nickname);
                    personInfo.completeDegree = AppConfig.currentLogin.completeDegree;
                    refreshCompleteTip();
                    break;
                case teamRequestCode:
                    mTeamNameLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(this, "退出团队成功");
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Bound the same way as the fields at the top even though they are declared after the methods;
     * showUserInfo and onActivityResult use the team row, and the sex paths read and write mSexTv.
     */
    @ViewInject(R.id.team_name_layout)
    private RelativeLayout mTeamNameLayout;
    @ViewInject(R.id.sex_tv)
    private TextView mSexTv;
}
