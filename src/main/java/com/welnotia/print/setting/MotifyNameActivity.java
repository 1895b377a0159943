/*
 * Edits the user's nickname. The field starts with the nickname from the shared login, and Save
 * stays disabled until the text has a non-space character. Saving sends the trimmed name through
 * UserInfoApi. On success it writes the name and the returned completeness value into the shared
 * login and finishes with RESULT_OK. On failure it stays open and shows the server's message.
 */
package com.welnotia.print.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.EditTextDel;

import org.json.JSONObject;

public class MotifyNameActivity extends BaseActivity {
    @ViewInject(R.id.name_edit)
    private EditTextDel mEtName;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_motify_name);
        setTitle(R.string.motify_name);
        setRightTxt(R.string.save);
        setRightTxtEnable(false);
        // setText runs before the watcher is attached, so the prefilled name alone does not enable
        // Save; a keystroke is needed.
        mEtName.setText(AppConfig.currentLogin == null ? "" : AppConfig.currentLogin.nickname);
        mEtName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                // Spaces-only text leaves Save disabled; saveName trims before sending.
                if (s.toString().trim().length() > 0) {
                    setRightTxtEnable(true);
                } else {
                    setRightTxtEnable(false);
                }
            }
        });
    }

    @OnClick({
            R.id.left_view, R.id.right_view
    })
    private void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:
                saveName();
                break;
        }
    }

    private void saveName() {
        // Trimmed, so "  Ann " is sent and stored as "Ann".
        final String name = mEtName.getText().toString().trim();
        showProgress(true, true);
        // 1 marks the nickname field
        UserInfoApi.updateUserInfo(this, name, 1, new JsonResponseHandler<JSONObject>() {

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                closeProgress();
                ToastUtils.showToast(MotifyNameActivity.this, BaseUtils.getErrorMessage(data));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgress();
                // The local nickname is updated only after the server accepts it, so a failure
                // leaves the old value in place.
                AppConfig.currentLogin.nickname = name;
                // The response's data field holds the new completeness degree. optInt gives 0 when
                // the field is missing.
                AppConfig.currentLogin.completeDegree = data.optInt("data");
                ToastUtils.showResToast(MotifyNameActivity.this, R.string.save_success);
                // RESULT_OK tells the caller that a new nickname was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
