/*
 * Runs the sign-in screen for phone-and-password login and for QQ or WeChat login, and hands off
 * to RegisterActivity for registration, password reset and binding a phone to a third-party
 * account. Password login reads, trims and checks the fields, calls LoginService, and stores a
 * parsed BeanLogin in AppConfig.currentLogin. Third-party login first makes sure the platform is
 * authorized, then passes the authorized Platform through platformHandler to loginWithPlatform,
 * which signs in with the platform's user id, icon and name. Every path ends in finishWithResult,
 * and its outcome depends on the loggedIn flag that each success sets before calling it.
 */
package com.welnotia.print.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.push.SuperPushReceiver;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.util.AgreementSpanUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.WebViewActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
  /**
   * One request code is used for every child started here (register, forgot password, phone
   * binding), so onActivityResult cannot tell which child returned; a RESULT_OK from any of them
   * counts as logged in.
   */
  private final int requestCode = 10;

  private final String agreementText = "登录/注册即同意超级快印《服务协议》及《隐私政策》";

  /**
   * Requires the whole input to be 11 digits with a leading 1, because isPhoneValid uses
   * matches(); "13800000000" passes, while "1380000000" (10 digits) and "23800000000" fail.
   */
  public static final String PHONE_REGEX_STR = "1\\d{10}";

  @ViewInject(R.id.phone_et)
  private EditText mPhoneEt;
  @ViewInject(R.id.password_et)
  private EditText mPasswordEt;
  @ViewInject(R.id.agreement_btn)
  private TextView mAgreeBtn;
  @ViewInject(R.id.login_btn)
  private Button mLoginBtn;

  private String phoneNumber;
  private String password;
  /**
   * Decides whether finishWithResult reports RESULT_OK or RESULT_CANCELED; it is reset to false in
   * addViewIntoContent and set to true only after a successful login or a successful child result.
   */
  private boolean loggedIn;
  private BeanLogin loginBean;


  /**
   * The authorization listener posts the authorized Platform here as msg.obj, so loginWithPlatform
   * runs on the Looper of the thread that built the activity, not on the thread that delivered the
   * callback.
   */
  private Handler platformHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      Platform platform = (Platform) msg.obj;
      loginWithPlatform(platform);
    }
  };

  @Override
  public void addViewIntoContent(Bundle savedInstanceState) {
    addView(R.layout.activity_login);
    loggedIn = false;

    // The agreement text is turned into a span with links; LinkMovementMethod is what lets taps on
    // those spans reach their click handlers.
    mAgreeBtn.setText(AgreementSpanUtils.buildAgreementSpan(agreementText));
    mAgreeBtn.setMovementMethod(LinkMovementMethod.getInstance());
    initViews();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for this screen's own request code are handled here; a non-OK result leaves the
    // screen open and loggedIn unchanged, and any other code goes to the base class.
    if (requestCode == this.requestCode) {
      if (resultCode == RESULT_OK) {
        loggedIn = true;
        finishWithResult(true);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void initViews() {
    setTitle(R.string.login_activity_btn);
    // The last saved phone is filled in before the watchers are attached, so this setText does not
    // run them and does not change the login button state.
    mPhoneEt.setText(LoginService.getLoginPhone());
    addTextWatchers();
  }

  private void loginWithPlatform(Platform platform) {
    showProgressDialog(true, true);
    // QQ 为 0，微信为 1，其他为 -1
    final int thirdType =
        platform.getName() == QQ.NAME ? 0 : platform.getName() == Wechat.NAME ? 1 : -1;
    // The platform's stored user id, icon and name are sent with thirdType; the same three values
    // are reused below if the server asks for a phone binding.
    LoginService.loginThirdParty(this, platform.getDb().getUserId(),
        platform.getDb().getUserIcon(), platform.getDb().getUserName(), thirdType,
        new JsonResponseHandler() {

          public void handleSuccess(int statusCode, JSONObject body) {
            closeProgressDialog();
            // A body that does not parse into BeanLogin is reported with the no-network toast, and
            // the screen stays open.
            loginBean = BaseUtils.parseData(body, BeanLogin.class);
            if (loginBean != null) {

              // 保存当前账号信息
              AppConfig.currentLogin = loginBean;
              // The platform login is recorded with its type and user id, and loggedIn is set
              // before finishWithResult so that the result is RESULT_OK.
              LoginService.loginByPlatform(LoginActivity.this, thirdType, platform.getDb().getUserId());
              loggedIn = true;
              
              ShareHelper.removeShareAccounts();

              finishWithResult(true);
            } else {
              ToastUtils.showResToast(LoginActivity.this, R.string.header_text_no_net_tip);
            }

          }

          public void handleFailure(int statusCode, Throwable e, JSONObject body) {
            closeProgressDialog();
            // Status 4001 opens RegisterActivity in bind mode with the platform identity as
            // extras, so that screen can call bindAccount; its RESULT_OK comes back through
            // onActivityResult and finishes this screen. Any other status shows the server's error
            // message.
            switch (BaseUtils.getStatus(body)) {
              case 4001:// 没有绑定过手机号 提示跳转到手机输入界面
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_BIND_PHONE);
                intent.putExtra(RegisterActivity.BIND_PHONE_THIRD_UESERID,
                    platform.getDb().getUserId());
                intent.putExtra(RegisterActivity.BIND_PHONE_THIRD_HEAD,
                    platform.getDb().getUserIcon());
                intent.putExtra(RegisterActivity.BIND_PHONE_THIRD_NICKNAME,
                    platform.getDb().getUserName());
                intent.putExtra(RegisterActivity.BIND_PHONE_THIRD_TYPE, thirdType);
                startActivityForResult(intent, requestCode);
                break;

              default:
                ToastUtils.showToast(LoginActivity.this, BaseUtils.getErrorMessage(body));
                break;
            }
          }

          // The base callbacks hand over an Object body; these overrides cast it to JSONObject (a
          // null body passes the cast) and forward it to the typed handlers above.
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
   * On success it also broadcasts WebViewActivity.TAG_REFRESH so receivers can reload for the new
   * login. A false canFinish would only set the result, but every caller in this file passes true.
   */
  private void finishWithResult(boolean canFinish) {
    if (this.loggedIn) {
      setResult(RESULT_OK);
      sendBroadcast(new Intent(WebViewActivity.TAG_REFRESH));
    } else {
      setResult(RESULT_CANCELED);
    }
    
    if(canFinish){
      finish();
    }
  }

  /**
   * The pattern is compiled again on each call; empty input is rejected before matching.
   */
  private boolean isPhoneValid(String phoneNumbers) {
    return !TextUtils.isEmpty(phoneNumbers) && Pattern.compile(PHONE_REGEX_STR)
        .matcher(phoneNumbers).matches();
  }

  /**
   * A bad phone shows a toast, then focuses the field and selects all of it for quick retyping; a
   * failed password check returns false without any message.
   */
  private boolean validateInput(String phoneNumber, String password) {
    if (!isPhoneValid(phoneNumber)) {
      ToastUtils.showResToast(this, R.string.check_phone_num_error);
      mPhoneEt.requestFocus();
      mPhoneEt.selectAll();
      return false;
    }
    if (!isPasswordValid(password)) {
      return false;
    }
    return true;
  }

  /**
   * Both values are trimmed, so surrounding spaces are never sent to validation or to the login
   * request.
   */
  private void readInputs() {
    phoneNumber = mPhoneEt.getText().toString().trim();
    password = mPasswordEt.getText().toString().trim();
  }

  private boolean isPasswordValid(String password) {
    return true;
  }

  /**
   * 使用密码登录
   */
  private void loginWithPassword(final String phone, final String password) {
    // 显示加载进度
    showProgressDialog(true, true, R.string.login_ing);

    // 请求登录接口
    LoginService.loginWithPassword(this, phone, password, new JsonResponseHandler() {
      public void handleSuccess(int statusCode, JSONObject body) {
        // 隐藏登录进度
        closeProgressDialog();

        // 解析登录结果
        loginBean = BaseUtils.parseData(body, BeanLogin.class);
        if (loginBean != null) {

          // 保存当前账号信息
          AppConfig.currentLogin = loginBean;
          // The typed password is saved with the returned phone and head.
          // SuperPushReceiver.initRegistration still runs after finishWithResult, because finish()
          // only schedules the close and does not stop this method.
          LoginService.saveLoginInfo(LoginActivity.this, loginBean.phone, loginBean.head, password);
          loggedIn = true;
          finishWithResult(true);
          SuperPushReceiver.initRegistration(LoginActivity.this);
          
        } else {
          ToastUtils.showResToast(LoginActivity.this, R.string.header_text_no_net_tip);
        }
      }

      public void handleFailure(int statusCode, Throwable e, JSONObject body) {

        // 隐藏登录进度
        closeProgressDialog();
        ToastUtils.showToast(LoginActivity.this, BaseUtils.getErrorMessage(body));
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
   * 添加输入框监听器
   */
  private void addTextWatchers() {
    // Each watcher reads the other field as well, so the login button state follows whichever
    // field changed last.
    mPhoneEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 手机号改变时清空密码
        if (mPasswordEt.getText() != null || TextUtils.isEmpty(mPasswordEt.getText().toString())) {
          mPasswordEt.setText("");
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s) && (s.length() != 10)
            && !(TextUtils.isEmpty(mPasswordEt.getText()) || (mPasswordEt.getText().length() < 6))) {
          mLoginBtn.setEnabled(true);
        } else {
          mLoginBtn.setEnabled(false);
        }
      }
    });
    mPasswordEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s) && (s.length() >= 6)
            && !(TextUtils.isEmpty(mPhoneEt.getText()) || (mPhoneEt.getText().length() == 10))) {
          mLoginBtn.setEnabled(true);
        } else {
          mLoginBtn.setEnabled(false);
        }
      }
    });

  }

  /**
   * Bound by injection for each listed id. QQ and WeChat start authorization; register and
   * forgot-password only build an intent that is started below; login validates, sends the request
   * and logs an analytics event; left_view finishes through finishWithResult. agreement_btn
   * reaches the default case, so taps on it are handled only by its link spans.
   */
  @OnClick({R.id.qq_btn, R.id.weixin_btn, R.id.forget_password_btn, R.id.register_btn, R.id.login_btn, R.id.agreement_btn, R.id.left_view})
  private void onClick(View v) {
    Intent intent = null;
    switch (v.getId()) {
      case R.id.qq_btn:
        loginWithThirdParty(QQ.NAME);
        break;
      case R.id.weixin_btn: // 微信
        loginWithThirdParty(Wechat.NAME);
        break;
      case R.id.forget_password_btn:// 忘记密码
        intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_FORGET_PASSWORD);
        break;
      case R.id.register_btn:// 注册
        intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(RegisterActivity.TYPE, RegisterActivity.TYPE_REGISTER);
        break;
      case R.id.login_btn:// 登录
        readInputs();
        if (validateInput(phoneNumber, password)) {
          loginWithPassword(phoneNumber, password);
          // 统计事件
          TCAgent.onEvent(this, "user_login");
        }
        break;
      case R.id.left_view:
        finishWithResult(true);
        break;
      default:
        break;
    }
    // Only the register and forgot-password cases set intent, so only those start a child here.
    if (null != intent) {
      startActivityForResult(intent, requestCode);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finishWithResult(true);
  }

  /**
   * An already authorized platform goes straight to login. Otherwise ShareHelper.ensureAuthorized
   * asks for authorization: an error shows a toast, a cancel does nothing and leaves the screen as
   * it was, and a completion posts the platform to platformHandler.
   */
  private void loginWithThirdParty(String platName) {
    Platform plat = ShareSDK.getPlatform(platName);
    // 判断指定平台是否已经完成授权
    if (plat.isValid()) {
      loginWithPlatform(plat);
    } else {
      ShareHelper.ensureAuthorized(this, plat, new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
          ToastUtils.showResToast(LoginActivity.this, R.string.third_platform_login_error);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
          Message msg = Message.obtain();
          msg.obj = platform;
          platformHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
      });
    }
  }
}
