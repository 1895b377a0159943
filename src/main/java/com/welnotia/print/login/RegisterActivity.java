/*
 * Runs one verification-code screen for three flows, chosen by the "type" extra: registration,
 * forgotten password, and binding a phone to a third-party account. The user enters a phone
 * number, asks for a code (which starts a 60-second countdown on the get-code button), and then
 * submits. Bind mode sends the code straight to bindAccount and logs in. Register and
 * forgot-password first validate the code and then open SetPasswordActivity, and a RESULT_OK from
 * it is passed back up. Text watchers keep phoneValid and codeValid, and these flags, together
 * with the countdown state, decide when the get-code and next buttons are enabled.
 */
package com.welnotia.print.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.EditTextDel;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity {

  /**
   * These values travel in the TYPE extra and are forwarded to LoginService and
   * SetPasswordActivity; initTypeUi has no branch for TYPE_MODIFY_PWD, so that type keeps the
   * layout's default title and button text.
   */
  public static final int TYPE_FORGET_PASSWORD = 3001;
  public static final int TYPE_REGISTER = 3002;
  public static final int TYPE_BIND_PHONE = 3003;
  public static final int TYPE_MODIFY_PWD = 3004;
  public static final String TYPE = "type";
  /**
   * Extra keys for the third-party identity that LoginActivity passes in bind mode; bindThirdPhone
   * reads them back.
   */
  public static final String BIND_PHONE_THIRD_UESERID = "third_userid";
  public static final String BIND_PHONE_THIRD_HEAD = "third_head";
  public static final String BIND_PHONE_THIRD_NICKNAME = "third_nickname";
  public static final String BIND_PHONE_THIRD_TYPE = "third_type";

  /**
   * Request code for SetPasswordActivity; onActivityResult ignores every other code.
   */
  private final int requestSetPassword = 1001;

  @ViewInject(R.id.edit_phone)
  private EditTextDel mEditPhone;
  @ViewInject(R.id.edit_verify_code)
  private EditTextDel mEditVerifyCode;
  @ViewInject(R.id.get_verify)
  private TextView mTvGetVerify;
  @ViewInject(R.id.next_step)
  private Button mBtnLogin;

  private int currentType;

  /** 验证码倒计时秒数 */
  private final int countdownSeconds = 60;
  /** 当前倒计时秒数 */
  private int countdown = countdownSeconds;

  /** 验证码倒计时Handler */
  private Handler countdownHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // countdownSeconds (60) also serves as the message what value, and it is allowed as a case
        // label because it is a final int with a constant initializer. As a trace: the first
        // message turns 60 into 59 and shows 59; each later tick comes one second after the
        // previous one; the tick that turns 1 into 0 shows 0 and schedules one more; that last
        // tick finds 0, resets to 60 and re-enables the button, about 61 seconds after the first
        // message.
        case countdownSeconds:

          // 剩余时间大于0，则显示剩余秒数并发一个新的一秒钟之后的消息
          // 否则恢复页面UI
          if (countdown > 0) {
            countdown--;
            countdownHandler.sendEmptyMessageDelayed(countdownSeconds, 1000);
            mTvGetVerify.setText(getString(R.string.verify_code_sent, countdown));
          } else {
            countdownHandler.removeMessages(countdownSeconds);
            countdown = countdownSeconds;
            mTvGetVerify.setEnabled(true);
            mTvGetVerify.setText(getString(R.string.get_verify_code));

          }
          break;

        default:
          break;
      }
    }
  };

  @Override
  protected void onDestroy() {
    // Pending countdown ticks are removed so that none runs against the views after the activity
    // is destroyed.
    countdownHandler.removeMessages(countdownSeconds);
    super.onDestroy();
  }

  /**
   * These flags are written only by the text watchers and read together to decide when the next
   * button is enabled.
   */
  private boolean phoneValid = false;
  private boolean codeValid = false;

  @Override
  public void addViewIntoContent(Bundle savedInstanceState) {
    addView(R.layout.activity_forget_password_login);
    initTypeUi();
    addInputWatchers();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK from SetPasswordActivity is passed on, and this screen then finishes;
    // LoginActivity treats that result as a completed login. Other results and other codes are
    // ignored, with no call to the base class.
    if (requestCode == requestSetPassword){
      if (resultCode == RESULT_OK){
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  /**
   * 初始化type对应的Ui
   */
  private void initTypeUi() {
    // A missing extra reads as 0, which matches no branch, so the layout defaults stay.
    currentType = getIntent().getIntExtra(TYPE, 0);
    if (currentType == TYPE_FORGET_PASSWORD) {
      setTitle(R.string.forget_password);
      mBtnLogin.setText(R.string.next_step);
    } else if (currentType == TYPE_REGISTER) {
      setTitle(R.string.login_activity_btn2);
      // The agreement view is made visible only in register and bind mode.
      findViewById(R.id.agreement).setVisibility(View.VISIBLE);
      mBtnLogin.setText(R.string.next_step);
    } else if (currentType == TYPE_BIND_PHONE) {
      setTitle(R.string.bind_phone);
      findViewById(R.id.agreement).setVisibility(View.VISIBLE);
      mBtnLogin.setText(R.string.finish);
    }
  }

  /**
   * captcha is the verification code text taken from submit().
   */
  private void bindThirdPhone(final String phone, final String captcha) {
    // If the third-party type extra is missing it reads as -1, and the method then does nothing:
    // there is no request, no progress dialog and no message.
    final String userId = getIntent().getStringExtra(BIND_PHONE_THIRD_UESERID);
    final String head = getIntent().getStringExtra(BIND_PHONE_THIRD_HEAD);
    final String nickname = getIntent().getStringExtra(BIND_PHONE_THIRD_NICKNAME);
    final int thirdType = getIntent().getIntExtra(BIND_PHONE_THIRD_TYPE, -1);
    if (thirdType != -1) {
      showProgressDialog(true, true);
      LoginService.bindAccount(this, phone, captcha, thirdType, head, nickname, userId,
          new JsonResponseHandler() {

            public void handleSuccess(int statusCode, JSONObject body) {
              closeProgressDialog();
              handleLoginResult(body, userId, thirdType);
            }

            public void handleFailure(int statusCode, Throwable e, JSONObject body) {
              closeProgressDialog();
              ToastUtils.showToast(RegisterActivity.this, BaseUtils.getErrorMessage(body));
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

  }

  /**
   * On a parsed login this stores it, records the platform login, opens MainActivity and returns
   * RESULT_OK, so LoginActivity finishes as logged in too. An unparsable body shows the no-network
   * toast and keeps the screen open.
   */
  private void handleLoginResult(JSONObject body, final String userId, final int thirdType) {
    BeanLogin loginBean = BaseUtils.parseData(body, BeanLogin.class);
    if (loginBean != null) {

      // 保存当前账号信息
      AppConfig.currentLogin = loginBean;
      LoginService.loginByPlatform(RegisterActivity.this, thirdType, userId);
      startActivity(new Intent(RegisterActivity.this, MainActivity.class));
      setResult(RESULT_OK);
      finish();

    } else {
      ToastUtils.showResToast(RegisterActivity.this, R.string.header_text_no_net_tip);
    }
  }

  /**
   * 添加输入框监听器
   */
  private void addInputWatchers() {
    mEditPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Exactly 11 characters counts as a valid phone. The get-code button is enabled again only
        // when no countdown is running (countdown still equals 60), so editing the phone
        // mid-countdown cannot re-enable it; any other length disables both buttons.
        if (s.length() == 11) {
          phoneValid = true;
          if (phoneValid && codeValid) {
            if (countdown == countdownSeconds) {
              mTvGetVerify.setEnabled(true);
            }
            mBtnLogin.setEnabled(true);
          } else if (phoneValid) {
            if (countdown == countdownSeconds) {
              mTvGetVerify.setEnabled(true);
            }
          }
        } else {
          phoneValid = false;
          mTvGetVerify.setEnabled(false);
          mBtnLogin.setEnabled(false);
        }
      }
    });
    mEditVerifyCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Any non-empty code counts as valid, and the next button is enabled only when the phone
        // is valid too; clearing the code disables it.
        if (s.length() > 0) {
          codeValid = true;
          if (phoneValid && codeValid) {
            mBtnLogin.setEnabled(true);
          }
        } else {
          codeValid = false;
          mBtnLogin.setEnabled(false);
        }
      }
    });
  }

  /**
   * 提交
   */
  private void submit() {
    // Both values are trimmed before they are sent, so surrounding spaces never reach the server.
    final String phone = mEditPhone.getText().toString().trim();
    final String captcha = mEditVerifyCode.getText().toString().trim();

    // Binding sends the code straight to the bind request, which shows its own progress. The other
    // types first check the code, then go on to set a password.
    if (currentType == TYPE_BIND_PHONE) {
      bindThirdPhone(phone, captcha);
    } else {
      showProgressDialog(true, true);
      // The code is validated for the current type; on success the phone and type are passed on to
      // SetPasswordActivity, which does the actual registration or reset.
      LoginService.validateCaptcha(this, phone, captcha, currentType, new JsonResponseHandler() {

        public void handleSuccess(int statusCode, JSONObject body) {
          closeProgressDialog();
          // 跳转到密码设置界面
          startActivityForResult(new Intent(RegisterActivity.this, SetPasswordActivity.class)
              .putExtra(SetPasswordActivity.PHONE, phone).putExtra(SetPasswordActivity.TYPE, currentType), requestSetPassword);
        }

        public void handleFailure(int statusCode, Throwable e, JSONObject body) {
          closeProgressDialog();
          ToastUtils.showToast(RegisterActivity.this, BaseUtils.getErrorMessage(body));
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

  }

  /**
   * 申请验证码
   */
  private void requestVerifyCode() {
    showProgressDialog(false, true);
    // The phone is read again at request time. On success the button is disabled and the first
    // countdown tick is sent at once, and the ticks re-enable the button later; on failure the
    // button stays enabled so the user can retry.
    LoginService.requestCaptcha(this, mEditPhone.getText().toString().trim(),
        currentType, new JsonResponseHandler() {

          public void handleSuccess(int statusCode, JSONObject body) {
            closeProgressDialog();
            mTvGetVerify.setEnabled(false);
            countdownHandler.sendEmptyMessage(countdownSeconds);
          }

          public void handleFailure(int statusCode, Throwable e, JSONObject body) {
            closeProgressDialog();
            ToastUtils.showToast(RegisterActivity.this, BaseUtils.getErrorMessage(body));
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
   * Bound by injection. The agreement view opens WebViewActivity with its own type value, and
   * left_view finishes without setting a result, so the caller receives RESULT_CANCELED.
   */
  @OnClick({R.id.get_verify, R.id.next_step, R.id.left_view, R.id.agreement})
  private void onClick(View v) {
    switch (v.getId()) {
      case R.id.get_verify:
        requestVerifyCode();
        break;
      case R.id.next_step:
        submit();
        break;
      case R.id.agreement:
        startActivity(new Intent(this, WebViewActivity.class)
            .putExtra(WebViewActivity.TYPE_KEY, 4));
        break;
      case R.id.left_view:
        finish();
        break;

      default:
        break;
    }
  }
}
