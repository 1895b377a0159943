/*
 * Lets the logged-in user set a new password, confirmed by an SMS-style verification code. Two
 * text watchers keep the submit button enabled only while a code is present and the password has
 * at least six characters. Requesting a code disables the request link and starts a
 * countdownHandler loop that re-enables it about 60 seconds later. Submitting sends the trimmed
 * code and the password encrypted with a key built from the logged-in phone number plus the device
 * id, then closes the screen on success.
 */
package com.welnotia.print.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.OnCompoundButtonCheckedChange;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.DesUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.EditTextDel;

import org.json.JSONObject;

/**
 * Change password
 */
public class MotifyPwdActivity extends BaseActivity {

    /**
     * Seconds to wait before another verification code can be requested
     */
    private final int totalCountdown = 60;
    /**
     * Counts down from 60 while the request link is locked; reset to 60 when the countdown ends,
     * so the next request starts a full wait again.
     */
    private int remainingSeconds = totalCountdown;

    @ViewInject(R.id.verify_code)
    private EditTextDel mEtCode;
    @ViewInject(R.id.password)
    private EditTextDel mEtPwd;
    @ViewInject(R.id.get_verify)
    private TextView mTvGetVerify;
    @ViewInject(R.id.button_motify)
    private Button mBtnMotify;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_motify_pwd);
        setTitle(R.string.reset_pwd);

        // Registered once here; the two watchers check the same rule from each field's side, so
        // the button updates whichever field changes.
        watchInputs();
    }

    /**
     * Listening to input box
     */
    private void watchInputs() {
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code only needs to be non-empty, while the password needs at least 6
                // characters; for example, code "1234" with password "abc12" keeps the button
                // disabled until a sixth character is typed.
                if (TextUtils.isEmpty(s)
                        || TextUtils.isEmpty(mEtPwd.getText())
                        || mEtPwd.getText().length() < 6) {
                    mBtnMotify.setEnabled(false);
                } else {
                    mBtnMotify.setEnabled(true);
                }
            }
        });

        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the check in the code watcher, with s now being the password text
                // itself.
                if (TextUtils.isEmpty(s) || s.length() < 6|| TextUtils.isEmpty(mEtCode.getText())) {
                    mBtnMotify.setEnabled(false);
                } else {
                    mBtnMotify.setEnabled(true);
                }
            }
        });
    }

    /**
     * Request to change your password
     */
    private void submitPasswordChange() {
        try {
            // The progress dialog is closed in both the success and failure callbacks, so each
            // request path must reach one of them.
            showProgressDialog(false, true);
            RequestParams params = new RequestParams();
            params.put("captcha", mEtCode.getText().toString().trim());
            // The encryption key is the logged-in phone number followed by the device id, so this
            // depends on AppConfig.currentLogin being set; NormalSettingActivity opens this screen
            // only when it is.
            params.put("password",
                    DesUtil.encryptToBase64(mEtPwd.getText().toString().trim(), AppConfig.currentLogin.phone
                            + AppConfig.deviceId));
            HttpClient.getInstance().request(this, "http://api.example/app/user/changePwd", params, new JsonResponseHandler() {
                public void onSuccessJson(int statusCode, JSONObject json) {
                    closeProgressDialog();
                    // On success the activity simply closes with no result code or message.
                    finish();
                }

                public void onFailureJson(int statusCode, Throwable throwable, JSONObject json) {
                    closeProgressDialog();
                    ToastUtils.showToast(MotifyPwdActivity.this, BaseUtils.getErrorMessage(json));
                }

                @Override
                public void onFailed(int statusCode, Throwable throwable, Object result) {
                    // The generic callbacks cast the raw result and forward to the JSON-typed
                    // handlers, so all response handling lives in onSuccessJson and onFailureJson.
                    onFailureJson(statusCode, throwable, (JSONObject) result);
                }

                @Override
                public void onSuccess(int statusCode, Object result) {
                    onSuccessJson(statusCode, (JSONObject) result);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is printed only; the progress
            // dialog shown above is not closed on this path.
            e.printStackTrace();
        }
    }

    /**
     * Obtain authentication code request
     */
    private void requestVerifyCode() {
        showProgress(false, true);

        RequestParams params = new RequestParams();
        params.put("phone", AppConfig.currentLogin.phone);
        // The type value 3 is sent as-is alongside the phone number.
        params.put("type", 3);

        HttpClient.getInstance().request(this, "http://api.example/app/user/getCaptcha", params,
                new JsonResponseHandler() {

                    public void onSuccessJson(int statusCode, JSONObject json) {
                        closeProgress();
                        // The link is disabled only once the server accepts the request; a failed
                        // request leaves it clickable for a retry.
                        mTvGetVerify.setEnabled(false);
                        // The message id is the constant totalCountdown, the same value the
                        // handler switches on; sending it without delay makes the first tick show
                        // 59 right away.
                        countdownHandler.sendEmptyMessage(totalCountdown);
                    }

                    public void onFailureJson(int statusCode, Throwable throwable, JSONObject json) {
                        closeProgress();
                        ToastUtils.showToast(MotifyPwdActivity.this, BaseUtils.getErrorMessage(json));
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object result) {
                        onFailureJson(statusCode, throwable, (JSONObject) result);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object result) {
                        onSuccessJson(statusCode, (JSONObject) result);
                    }
                });
    }

    @OnCompoundButtonCheckedChange(R.id.checkbox)
    private void onCheckChange(CompoundButton button, boolean isChecked) {
        // Only the input type's variation changes between visible and hidden password; the text
        // class stays TYPE_CLASS_TEXT.
        if (isChecked) {
            // 显示密码
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏密码
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Move the cursor to the end of the text
        mEtPwd.setSelection(mEtPwd.getText().length());
    }

    @OnClick({R.id.left_view, R.id.button_motify, R.id.get_verify})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify:
                // Obtain authentication code
                requestVerifyCode();
                break;
            case R.id.button_motify:
                // 提交修改密码
                submitPasswordChange();
                break;
            case R.id.left_view:
                // 返回
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Each tick handles the message with id totalCountdown, which can be a case label because it
     * is a final int set from a literal. Trace: 60 becomes 59 and the next tick is posted 1000 ms
     * later, down to 0; the tick that finds 0 resets the counter to 60 and re-enables the link, so
     * the lock lasts about 60 seconds.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case totalCountdown:
                    if (remainingSeconds > 0) {
                        // Countdown
                        remainingSeconds--;
                        countdownHandler.sendEmptyMessageDelayed(totalCountdown, 1000);
                        mTvGetVerify.setText(getString(R.string.verify_code_sent, remainingSeconds));
                    } else {
                        // Countdown finished, allow requesting a new code
                        countdownHandler.removeMessages(totalCountdown);
                        remainingSeconds = totalCountdown;

                        mTvGetVerify.setEnabled(true);
                        mTvGetVerify.setText(getString(R.string.get_verify_code));
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
