/*
 * Tests editing of the user's profile and provides the static helpers login, text and
 * clickDialogButton that the other setting tests import. The main test edits each field of the
 * personal info screen through its dialog or child screen. It takes the avatar through gallery or
 * camera, then crop, then upload, and a fresh screen proves everything was saved and the profile
 * is 100 complete. The other tests cover a team's detail and quitting it, a captcha-guarded
 * password change, and expiry of the cached tag list.
 */
package com.welnotia.print.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.login.LoginService;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.util.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProfileJobTest extends JobTestBase {


	/** Logs in through the app's login call, as LoginActivity does. */
	static void login(final String phone, final String pwd) {
		// After the base class's login, the credentials are also stored the way the login screen
		// stores them, so code reading the saved login finds this account.
		loginAs(phone, pwd);
		LoginService.saveLoginInfo(RuntimeEnvironment.getApplication(), phone, "", pwd);
	}

	static String text(Activity a, int id) {
		// Both text helpers cast the view to TextView, so an id of any other kind of view fails
		// with ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the avatar's camera/gallery list. */
	private static void pickPhoto(int item) {
		// This list lives in the avatar dialog; the test uses item 0 for the camera and item 1 for
		// the gallery. The position and the id are both passed as item.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_list);
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
	}

	static void clickDialogButton(int id) {
		// Only the most recently created dialog is searched, so the click that opened the wanted
		// dialog must come right before this call.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void profileShowsAndSavesTheUsersData() throws Exception {
		login("13800000002", "654321");
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		await(() -> text(a, R.id.user_name).equals("Ben"));
		// The middle four digits are masked: 13800000002 shows as 138****0002.
		assertEquals("138****0002", text(a, R.id.phone_number));
		assertEquals(View.GONE, a.findViewById(R.id.team_name_layout).getVisibility());
		// A user without a team has the team row hidden, and an incomplete profile shows the top
		// tip. Its text is kept so the tag step can prove it changed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.top_tip).getVisibility());
		String tip = text(a, R.id.top_tip_tv);

		// nickname
		a.findViewById(R.id.personal_nick_name).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		MotifyNameActivity name = Robolectric.buildActivity(MotifyNameActivity.class, next).setup().get();
		((TextView) name.findViewById(R.id.name_edit)).setText("Benny");
		name.findViewById(R.id.right_view).performClick();
		await(name::isFinishing);
		assertEquals("Benny", BackendServer.account("13800000002").get("nickname").getAsString());
		// The server is checked first, and RESULT_OK is then handed back so the info screen shows
		// the new nickname.
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals("Benny", text(a, R.id.user_name));

		// sex: female
		a.findViewById(R.id.sex_select_layout).performClick();
		((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.nv)).setChecked(true);
		clickDialogButton(R.id.ok_dialog);
		// Checking the nv button and confirming should show the female label, which is the
		// activityteamdetail_tip7 string.
		await(() -> text(a, R.id.sex_tv).equals(a.getString(R.string.activityteamdetail_tip7)));

		// tag: from the server, then its first entry
		a.findViewById(R.id.label_layout).performClick();
		// The tag dialog gets its rows only after the tag list arrives, so the test waits for a
		// row before confirming the default first entry.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.one_row) != null);
		clickDialogButton(R.id.ok_dialog);
		await(() -> text(a, R.id.label_tv).equals("Student"));
		// Adding a tag raises completeness, so the top tip's text must differ from the one saved
		// earlier.
		assertTrue(!tip.equals(text(a, R.id.top_tip_tv)));

		// birthday: the wheel starts on today
		a.findViewById(R.id.birthday_select_layout).performClick();
		// Confirming without turning the wheel picks its starting date, which is today in
		// yyyy-MM-dd form.
		clickDialogButton(R.id.ok_dialog);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		await(() -> text(a, R.id.birthday_tv).equals(today));

		a.findViewById(R.id.personal_head).performClick();
		// avatar: the gallery's pick goes to the crop; so does the camera's photo, then it is uploaded
		pickPhoto(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/1");
		// The gallery's result Uri must come back unchanged as the data of the crop intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(a).getNextStartedActivity().getData());
		a.findViewById(R.id.personal_head).performClick();
		pickPhoto(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to a Uri from the app's FileProvider authority; that same Uri is then
		// the crop's input.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.welnotia.print.fileprovider", shot.getAuthority());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No crop app runs in the test, so a 300×300 JPEG at quality 90 is written to the crop's
		// output file before its result is delivered.
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload is asynchronous; it is done once the session's head URL contains the uploaded
		// file's path.
		await(() -> AppConfig.currentLogin.head.contains("/upload/head-2-"));

		// all of it is saved: a fresh screen shows it
		PersonalInfoActivity b = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		await(() -> text(b, R.id.user_name).equals("Benny"));
		assertEquals(a.getString(R.string.activityteamdetail_tip7), text(b, R.id.sex_tv));
		assertEquals("Student", text(b, R.id.label_tv));
		assertEquals(today, text(b, R.id.birthday_tv));
		// With nickname, sex, tag, birthday and avatar all set, the server reports 100 and the top
		// tip is hidden.
		assertEquals(100, BackendServer.account("13800000002").get("completeDegree").getAsInt());
		assertEquals(View.GONE, b.findViewById(R.id.top_tip).getVisibility());
	}

	@Test
	public void teamDetailAndQuitting() {
		login("13800000001", "123456");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The first account belongs to a team, so its team row shows the team name and opens the
		// team detail.
		await(() -> text(info, R.id.team_name).equals("Design Studio"));
		info.findViewById(R.id.team_name_layout).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		ActivityTeamDetail a = Robolectric.buildActivity(ActivityTeamDetail.class, next).setup().get();
		await(() -> text(a, R.id.team_name_tv).equals("Design Studio"));
		assertEquals("Ann", text(a, R.id.phone_number));
		assertEquals("1", text(a, R.id.team_file_num));
		a.findViewById(R.id.team_file_layout).performClick();
		Intent files = shadowOf(a).getNextStartedActivity();
		assertEquals(MyFileActivity.class.getName(), files.getComponent().getClassName());
		// The team's file count is 1, and tapping it opens MyFileActivity with sort extra 1.
		assertEquals(1, files.getIntExtra("sort", 0));

		a.findViewById(R.id.quite_tv).performClick();
		clickDialogButton(R.id.normal_dialog_positive);
		await(a::isFinishing);
		assertEquals(0, AppConfig.currentLogin.teamId);
		assertEquals(0, BackendServer.account("13800000001").get("teamId").getAsInt());
		// Forwarding the detail screen's result code makes the info screen hide its team row.
		shadowOf(info).receiveResult(next, shadowOf(a).getResultCode(), null);
		assertEquals(View.GONE, info.findViewById(R.id.team_name_layout).getVisibility());
	}

	@Test
	public void changePasswordWithCaptcha() {
		login("13800000001", "123456");
		MotifyPwdActivity a = Robolectric.buildActivity(MotifyPwdActivity.class).setup().get();
		a.findViewById(R.id.get_verify).performClick();
		// The verify button is disabled while the countdown runs, which starts after the captcha
		// request; only then is the backend's last captcha read.
		await(() -> !a.findViewById(R.id.get_verify).isEnabled());
		String code = BackendServer.lastCaptcha("13800000001");
		((TextView) a.findViewById(R.id.verify_code)).setText(code);
		((TextView) a.findViewById(R.id.password)).setText("abc12");
		// A 5-character password keeps the button disabled; the 6-character one set next is
		// accepted.
		assertTrue(!a.findViewById(R.id.button_motify).isEnabled());
		((TextView) a.findViewById(R.id.password)).setText("abc123");
		((CompoundButton) a.findViewById(R.id.checkbox)).setChecked(true);
		// The checkbox shows the password: masking with TYPE_MASK_CLASS drops the variation flags
		// and leaves the plain-text class.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) a.findViewById(R.id.password)).getInputType() & InputType.TYPE_MASK_CLASS);
		a.findViewById(R.id.button_motify).performClick();
		await(a::isFinishing);

		// the new password logs in
		AppConfig.currentLogin = null;
		login("13800000001", "abc123");
	}

	@Test
	public void tagListCacheExpiresAfterAWeek() {
		login("13800000002", "654321");
		PrefsUtils.getInstance().putString("sp_key_person_labels", "[{\"id\":3,\"name\":\"Office worker\"}]");
		// The cache timestamp is one minute younger than cacheExpireMillis, so the cached single
		// tag is used and no request is made.
		PrefsUtils.getInstance().putLong("sp_key_person_labels_time", System.currentTimeMillis() - AppConfig.cacheExpireMillis + 60000);
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		await(() -> text(a, R.id.user_name).equals("Ben"));
		a.findViewById(R.id.label_layout).performClick();
		clickDialogButton(R.id.ok_dialog);
		await(() -> text(a, R.id.label_tv).equals("Office worker"));

		// a week old: the list comes from the server and is cached again
		PrefsUtils.getInstance().putLong("sp_key_person_labels_time", System.currentTimeMillis() - AppConfig.cacheExpireMillis - 60000);
		// The timestamp is now one minute past expiry, so opening the dialog fetches the list
		// again and stores both the list and a fresh time.
		a.findViewById(R.id.label_layout).performClick();
		await(() -> PrefsUtils.getInstance().getString("sp_key_person_labels", "").contains("Designer"));
		// The stored time must fall within the last minute, which shows the timestamp was
		// rewritten along with the list.
		assertTrue(PrefsUtils.getInstance().getLong("sp_key_person_labels_time", 0) > System.currentTimeMillis() - 60000);
	}
}
