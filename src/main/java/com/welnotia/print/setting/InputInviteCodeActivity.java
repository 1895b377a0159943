/*
 * Lets the user enter and submit an invite code. The status extra decides the layout. Status 0
 * shows an editable field whose Sure button is enabled only while it has text. Status 1 shows the
 * field disabled, with the out-of-date notice. Other values leave the layout as inflated.
 * Submitting posts the trimmed code. On success the screen opens ActivityHasInvited with the
 * nickname from the response, returns that nickname to the caller with RESULT_OK, and then
 * finishes.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.EditTextDel;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class InputInviteCodeActivity extends BaseActivity {
    /**
     * Result extra key for the nickname returned by the server. InviteFriendActivity reads it in
     * onActivityResult.
     */
    public static final String KEY_NICKNAME = "key_nickname";
    /**
     * Intent extra key for the invitation status int. setupViews handles the values 0 and 1.
     */
    public static final String CODE_STATUS_INVIVATION = "status_invivation";
    /**
     * Extra key for the superior invitation code, which InviteFriendActivity puts into the
     * launching intent.
     */
    public static final String CODE_INPUTED_INVIVATION = "inputed_invivation";
    
    @ViewInject(R.id.edit_invite_code)
    private EditTextDel mEtInviteCode;
    @ViewInject(R.id.invite_code_sure)
    private Button mBtnSure;
    
    @ViewInject(R.id.content_not_input)
    private View mLayoutNo;
    @ViewInject(R.id.has_inputed_code)
    private TextView mInputedCode;
    @ViewInject(R.id.content_inputed)
    private View mLayoutInputed;
    @ViewInject(R.id.has_out_data_tips)
    private View mOutDate;
    
    
    
    /**
     * Status read from the intent. It defaults to 0 when the extra is missing.
     */
    private int mStatus;
    
    private void setupViews() {
        setTitle(R.string.input_invite_code);
        mStatus = getIntent().getIntExtra(CODE_STATUS_INVIVATION, 0);
        // Status 0: the input layout is visible and editable, and a watcher ties the Sure button
        // to the field's content.
        if (mStatus == 0) {
            mLayoutNo.setVisibility(View.VISIBLE);
            mLayoutInputed.setVisibility(View.GONE);
            mEtInviteCode.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // Spaces count toward the length, so typing " " enables Sure. submitInviteCode
                    // then trims it to empty and sends nothing.
                    if(s.length() > 0){
                        mBtnSure.setEnabled(true);
                    }else{
                        mBtnSure.setEnabled(false);
                    }
                }
            });
        } else if(mStatus == 1){
            // Status 1: the input layout is still shown, but the field is disabled and the
            // out-of-date tips become visible.
            mEtInviteCode.setEnabled(false);
            mOutDate.setVisibility(View.VISIBLE);
            mLayoutNo.setVisibility(View.VISIBLE);
            mLayoutInputed.setVisibility(View.GONE);
        }
        
    }
    
    private void submitInviteCode(){
        // The code is trimmed first. If it is empty after trimming, no request is made and no
        // message is shown.
        String code = mEtInviteCode.getText().toString().trim();
        if(!TextUtils.isEmpty(code)){
            showProgress(false);
            RequestParams params = new RequestParams();
            params.put("code", code);
            HttpClient.getInstance().post(this, "http://api.example/app/invite/input", params, new JsonResponseHandler<JSONObject>() {
                
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                    closeProgress();
                    // The response's data field is used as the nickname. optString returns a
                    // default instead of throwing when the field is absent.
                    startActivity(new Intent(InputInviteCodeActivity.this, ActivityHasInvited.class).putExtra(ActivityHasInvited.KEY_NICKNAME, data.optString("data")));
                    // Also returns the nickname to the caller, so the caller can mark the code as
                    // entered without reloading.
                    setResult(RESULT_OK, new Intent().putExtra(KEY_NICKNAME, data.optString("data")));
                    finish();
                }
                
                @Override
                public void onFailed(int statusCode, Throwable throwable, JSONObject data) {
                    closeProgress();
                    // On failure the screen stays open so the user can correct the code, and the
                    // server's message is shown.
                    ToastUtils.showToast(InputInviteCodeActivity.this, BaseUtils.getErrorMessage(data));
                }
            });
        }
    }

    @OnClick({
        R.id.left_view,
        R.id.invite_code_sure
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.invite_code_sure:
                // Records the analytics event before submitting, even when the field later trims
                // to empty.
                TCAgent.onEvent(this, "invite_number");
                submitInviteCode();
                break;
        }
    }
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_input_invite_code);
        setupViews();
    }

}
