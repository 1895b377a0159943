/*
 * Performs the last step of registration or password reset. It takes the phone and flow type from
 * RegisterActivity, enables submit once the password field holds at least six characters, and
 * sends the password with LoginService.changePasswordAndLogin. A response that parses into
 * BeanLogin is stored as the current login and saved with the password, and the screen then opens
 * MainActivity and returns RESULT_OK, which RegisterActivity passes back to LoginActivity.
 */
package com.welnotia.print.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.OnCompoundButtonCheckedChange;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.EditTextDel;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {

  /**
   * Extra keys that RegisterActivity fills in when it starts this screen.
   */
  public static final String TYPE = "type";
  public static final String PHONE = "phone";

  @ViewInject(R.id.finish)
  private Button mBtnFinish;
  @ViewInject(R.id.password)
  private EditTextDel mEditPwd;

  private String phone;
  private int type;

  @Override
  public void addViewIntoContent(Bundle savedInstanceState) {
    addView(R.layout.activity_set_password);
    phone = getIntent().getStringExtra(PHONE);
    type = getIntent().getIntExtra(TYPE, 0);

    // Only register and forgot-password set a title; any other type keeps the layout default.
    if (type == RegisterActivity.TYPE_REGISTER) {
      setTitle(R.string.set_password);
    } else if (type == RegisterActivity.TYPE_FORGET_PASSWORD) {
      setTitle(R.string.set_new_password);
    }

    addPasswordWatcher();
  }

  /**
   * 添加密码输入框监听器
   */
  private void addPasswordWatcher() {
    mEditPwd.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        // A length above 5 means six or more characters of untrimmed text; "12345 " enables the
        // button, but submitPassword trims it to "12345" before sending.
        if (s.length() > 5) {
          mBtnFinish.setEnabled(true);
        } else {
          mBtnFinish.setEnabled(false);
        }
      }
    });
  }

  /**
   * On a parsed login the typed password is saved along with the returned phone and head; an
   * unparsable body shows the no-network toast and leaves the screen open.
   */
  private void handleLoginResult(JSONObject body, final String password) {
    BeanLogin loginBean = BaseUtils.parseData(body, BeanLogin.class);
    if (loginBean != null) {

      // 保存当前账号信息
      AppConfig.currentLogin = loginBean;
      LoginService.saveLoginInfo(this, loginBean.phone, loginBean.head, password);

      finishToMain();
    } else {
      ToastUtils.showResToast(this, R.string.header_text_no_net_tip);
    }
    
  }

  /**
   * 提交密码
   */
  private void submitPassword() {
    final String password = mEditPwd.getText().toString().trim();
    // A password that is empty after trimming stops here, before any dialog is shown or request is
    // sent.
    if (TextUtils.isEmpty(password)) {
      return;
    }

    showProgressDialog(true, true);

    // The screen type is mapped to the request's flag: register sends 1 and forgot-password sends
    // 0.
    int type;
    if (this.type == RegisterActivity.TYPE_REGISTER) {
      type = 1;
    } else if (this.type == RegisterActivity.TYPE_FORGET_PASSWORD) {
      type = 0;
    } else {
      return;
    }
    LoginService.changePasswordAndLogin(this, phone, password, type, new JsonResponseHandler() {
      public void handleSuccess(int statusCode, JSONObject body) {
        closeProgressDialog();
        handleLoginResult(body, password);
      }

      public void handleFailure(int statusCode, Throwable e, JSONObject body) {
        closeProgressDialog();
        ToastUtils.showToast(SetPasswordActivity.this, BaseUtils.getErrorMessage(body));
      }

      @Override
      public void onFailed(int statusCode, Throwable e, Object body) {
        handleFailure(statusCode, e, (JSONObject) body);
      }

      @Override
      public void onSuccess(int statusCode, Object body) {
        handleSuccess(statusCode, (JSONObject) body);
      }
    });
  }

  /**
   * 登录成功，跳转到{@link MainActivity}
   */
  private void finishToMain() {
    // Shared accounts are cleared before MainActivity opens, and RESULT_OK makes RegisterActivity
    // and LoginActivity finish in turn.
    ShareHelper.removeShareAccounts();
    startActivity(new Intent(this, MainActivity.class));
    setResult(RESULT_OK);
    finish();
  }

  @OnCompoundButtonCheckedChange(R.id.show_password)
  private void onCheckChange(CompoundButton buttonView, boolean isChecked) {
    // Checked shows the password as plain text and unchecked masks it again; the cursor is then
    // moved to the end of the text.
    if (isChecked) {
      mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    mEditPwd.setSelection(mEditPwd.getText().length());
  }

  @OnClick({R.id.finish, R.id.left_view})
  private void onClick(View v) {
    switch (v.getId()) {
      case R.id.finish:
        submitPassword();
        break;
      // Back finishes without a result, so RegisterActivity receives RESULT_CANCELED and stays
      // open.
      case R.id.left_view:
        finish();
        break;

      default:
        break;
    }
  }
}
