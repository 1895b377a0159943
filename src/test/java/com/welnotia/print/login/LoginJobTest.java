/*
 * Exercises the login screens end to end against the test backend: phone and password login, QQ
 * and WeChat login that detour through binding a phone, registration and password reset.
 * Robolectric records started activities rather than launching them, so each test reads the next
 * started intent and starts that activity itself with start(). A result is passed back by hand
 * with receiveResult. captcha() reads the code the backend issued for a phone, and assertOpensMain
 * checks the common end of a successful flow.
 */
package com.welnotia.print.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.base.NoNetGuidActivity;
import com.welnotia.print.db.LoginCacheDao;
import com.welnotia.print.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-5: phone login, QQ/WeChat login with binding a phone, register, forgotten password. */
public class LoginJobTest extends JobTestBase {

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() brings the activity to resumed and visible before the test touches its views.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * setText fires any TextWatcher on the field, as typing would, and that is what moves the
	 * buttons between enabled and disabled in these tests.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void awaitToast(String text) {
		// The null check keeps toast() from being read before any toast has been shown. Only an
		// exact text match ends the wait.
		await(() -> ShadowToast.getLatestToast() != null && text.equals(toast()));
	}

	/**
	 * Only fills the two fields; the caller decides whether to press the login button.
	 */
	static LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.phone_et, phone);
		type(login, R.id.password_et, password);
		return login;
	}

	/** Asks for a code for the phone and types the one the backend sent. */
	static void captcha(RegisterActivity reg, String phone) {
		type(reg, R.id.edit_phone, phone);
		View get = reg.findViewById(R.id.get_verify);
		// The code button must be enabled for a well-formed phone.
		assertTrue(get.isEnabled());
		get.performClick();
		// Waiting for the button to turn disabled tells the test the request went out before the
		// issued code is read back.
		await(() -> !get.isEnabled());
		// The code comes from the test backend for this phone, so the typed value matches what was
		// issued.
		type(reg, R.id.edit_verify_code, BackendServer.lastCaptcha(phone));
	}

	static void assertOpensMain(Activity a) {
		// Success means the screen finished, RESULT_OK was set and MainActivity was started.
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneLoginCachesTheLoginAndAnswersOk() {
		// An eleven-digit phone and a six-character password enable the login button before the
		// click.
		LoginActivity login = login("13800000001", "123456");
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
		login.findViewById(R.id.login_btn).performClick();
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000001", AppConfig.currentLogin.phone);
		// A null second argument reads the phone login cache, unlike the "QQ" query used for
		// third-party logins. The password is stored exactly as typed.
		BeanLoginCacheInfo cached = LoginCacheDao.queryLoginInfo(null, null);
		assertEquals("13800000001", cached.phone);
		assertEquals("123456", cached.password);
		// The login sends a broadcast with action tag_refresh, which is searched for among all
		// broadcasts the application sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "tag_refresh".equals(i.getAction())));
		// the next login screen offers the cached phone
		assertEquals("13800000001", ((EditText) start(LoginActivity.class, null).findViewById(R.id.phone_et)).getText().toString());
	}

	@Test
	public void phoneAndPasswordAreCheckedBeforeAndByTheServer() {
		// A ten-digit phone or a five-character password leaves the button disabled, so those
		// cases never reach the server.
		assertFalse(login("1380000000", "123456").findViewById(R.id.login_btn).isEnabled());
		assertFalse(login("13800000001", "12345").findViewById(R.id.login_btn).isEnabled());
		// 23800000001 has eleven digits and enables the button, but it differs from a valid number
		// only in its leading 2. It is refused on the spot: the toast is read without waiting and
		// the screen stays open.
		LoginActivity notPhone = login("23800000001", "123456");
		notPhone.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的手机号", toast());
		assertFalse(notPhone.isFinishing());

		// A well-formed pair that the backend rejects leaves nobody logged in and nothing cached.
		LoginActivity wrong = login("13800000001", "111111");
		wrong.findViewById(R.id.login_btn).performClick();
		awaitToast("Wrong phone number or password");
		assertFalse(wrong.isFinishing());
		assertNull(AppConfig.currentLogin);
		assertNull(LoginCacheDao.queryLoginInfo(null, null));
		// back answers "cancelled"; the no-network guide's back closes it (both through pinned R.id numbers)
		wrong.findViewById(R.id.left_view).performClick();
		assertTrue(wrong.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
		NoNetGuidActivity guide = start(NoNetGuidActivity.class, null);
		guide.findViewById(R.id.left_view).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void qqLoginOfANewAccountBindsAPhoneThenLogsInDirectly() {
		LoginActivity login = start(LoginActivity.class, null);
		// A new QQ account has no phone bound, so the login screen opens the register screen in
		// bind mode instead of finishing.
		login.findViewById(R.id.qq_btn).performClick();
		Intent[] bind = new Intent[1];
		await(() -> (bind[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(RegisterActivity.TYPE_BIND_PHONE, bind[0].getIntExtra(RegisterActivity.TYPE, 0));
		// Third-party type 0 marks QQ here, and 1 marks WeChat in the next test.
		assertEquals(0, bind[0].getIntExtra(RegisterActivity.BIND_PHONE_THIRD_TYPE, -1));
		// The third-party account id travels to the bind screen and later turns up in the QQ login
		// cache.
		String account = bind[0].getStringExtra(RegisterActivity.BIND_PHONE_THIRD_UESERID);

		RegisterActivity reg = start(RegisterActivity.class, bind[0]);
		// Bind mode shows the agreement, which reset mode hides.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.agreement).getVisibility());
		captcha(reg, "13900000009");
		// Types a code certain to differ from the issued one: 111111 if the backend issued 000000,
		// otherwise 000000.
		type(reg, R.id.edit_verify_code, "000000".equals(BackendServer.lastCaptcha("13900000009")) ? "111111" : "000000");
		reg.findViewById(R.id.next_step).performClick();
		awaitToast("Wrong verification code");
		// A rejected code must not leave any dialog from the request showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		type(reg, R.id.edit_verify_code, BackendServer.lastCaptcha("13900000009"));
		reg.findViewById(R.id.next_step).performClick();
		assertOpensMain(reg);
		assertEquals("13900000009", AppConfig.currentLogin.phone);
		assertEquals(account, LoginCacheDao.queryLoginInfo(null, "QQ").account);
		// The bind screen's OK is delivered by hand, and the login screen then finishes with OK as
		// well.
		shadowOf(login).receiveResult(bind[0], Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Only the current login is cleared and the QQ cache stays, so the second QQ login finds
		// the account bound and skips the bind screen.
		AppConfig.currentLogin = null;
		LoginActivity again = start(LoginActivity.class, null);
		again.findViewById(R.id.qq_btn).performClick();
		await(again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals("13900000009", AppConfig.currentLogin.phone);
	}

	@Test
	public void weChatLoginNeedsTheAppAndAnUnboundAccountGoesToBinding() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.weixin_btn).performClick();
		// Without the WeChat package the button only shows a toast.
		assertEquals("请先安装微信", toast());
		// A package with WeChat's package name is enough for the app's installed check to pass.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(login.getPackageManager()).installPackage(wechat);
		login.findViewById(R.id.weixin_btn).performClick();
		Intent[] bind = new Intent[1];
		await(() -> (bind[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(RegisterActivity.TYPE_BIND_PHONE, bind[0].getIntExtra(RegisterActivity.TYPE, 0));
		assertEquals(1, bind[0].getIntExtra(RegisterActivity.BIND_PHONE_THIRD_TYPE, -1));
		// Binding has not happened yet, so nobody is logged in.
		assertNull(AppConfig.currentLogin);
	}

	@Test
	public void registerWithACodeThenSetAPasswordEndsLoggedInOnMain() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.register_btn).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		// One RegisterActivity serves registration, binding and reset, chosen by the TYPE extra.
		assertEquals(RegisterActivity.TYPE_REGISTER, toRegister.getIntExtra(RegisterActivity.TYPE, 0));
		RegisterActivity reg = start(RegisterActivity.class, toRegister);
		// 13800000001 already has an account in the backend, so asking for its code ends in a
		// toast.
		type(reg, R.id.edit_phone, "13800000001");
		reg.findViewById(R.id.get_verify).performClick();
		awaitToast("This phone number is already registered");

		captcha(reg, "13900000003");
		// With a new phone and its issued code filled in, next is enabled.
		assertTrue(reg.findViewById(R.id.next_step).isEnabled());
		reg.findViewById(R.id.next_step).performClick();
		Intent[] toPassword = new Intent[1];
		await(() -> (toPassword[0] = shadowOf(reg).getNextStartedActivity()) != null);
		// A correct code hands the phone on to the password screen.
		assertEquals("13900000003", toPassword[0].getStringExtra(SetPasswordActivity.PHONE));

		SetPasswordActivity set = start(SetPasswordActivity.class, toPassword[0]);
		// Finish stays disabled until a password is typed.
		assertFalse(set.findViewById(R.id.finish).isEnabled());
		type(set, R.id.password, "abcdef");
		set.findViewById(R.id.finish).performClick();
		assertOpensMain(set);
		assertEquals("13900000003", AppConfig.currentLogin.phone);
		assertEquals("abcdef", LoginCacheDao.queryLoginInfo(null, null).password);
		// Delivering the password screen's OK result finishes the register screen with OK too.
		shadowOf(reg).receiveResult(toPassword[0], Activity.RESULT_OK, null);
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
	}

	@Test
	public void aForgottenPasswordIsResetWithACodeAndLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.forget_password_btn).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.TYPE_FORGET_PASSWORD, toRegister.getIntExtra(RegisterActivity.TYPE, 0));
		RegisterActivity reg = start(RegisterActivity.class, toRegister);
		assertEquals(View.GONE, reg.findViewById(R.id.agreement).getVisibility());
		// In reset mode the code goes to an account that already exists.
		captcha(reg, "13800000002");
		reg.findViewById(R.id.next_step).performClick();
		Intent[] toPassword = new Intent[1];
		await(() -> (toPassword[0] = shadowOf(reg).getNextStartedActivity()) != null);
		SetPasswordActivity set = start(SetPasswordActivity.class, toPassword[0]);
		type(set, R.id.password, "fresh123");
		set.findViewById(R.id.finish).performClick();
		assertOpensMain(set);
		assertEquals("13800000002", AppConfig.currentLogin.phone);

		// After the reset, 654321 is refused for this phone.
		LoginActivity old = login("13800000002", "654321");
		old.findViewById(R.id.login_btn).performClick();
		awaitToast("Wrong phone number or password");
	}
}
