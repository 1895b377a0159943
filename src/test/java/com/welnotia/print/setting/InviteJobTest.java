/*
 * Drives the invitation screens of a logged-in user against BackendServer. The hub helper logs in
 * and waits for the invitation image. The qr helper decodes that image, and the first test checks
 * that the decoded code matches the printed one, that sharing and the help page work, that a
 * second account can redeem the code in lower case, and that the inviter's awards list then shows
 * that invitee. The second test covers the code-entry states. The open helper clicks a view and
 * consumes the one intent that click started, so every call must follow exactly one click.
 */
package com.welnotia.print.setting;

import static com.welnotia.print.setting.ProfileJobTest.login;
import static com.welnotia.print.setting.ProfileJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tendcloud.tenddata.TCAgent;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class InviteJobTest extends JobTestBase {

	/** Opens the invite hub of a logged-in user once its data is shown. */
	private static InviteFriendActivity hub(String phone, String pwd) {
		// Clearing the session first means login starts from nothing, even when another account
		// was logged in earlier in the same test, as happens when the first test switches users.
		AppConfig.currentLogin = null;
		login(phone, pwd);
		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		// The image is set only once the hub's data has arrived, and qr() casts its drawable to
		// BitmapDrawable, so returning before this would hand qr() a null drawable.
		await(() -> ((ImageView) a.findViewById(R.id.invitation_image)).getDrawable() != null);
		return a;
	}

	/** Reads the hub's QR code back with zxing. */
	private static String qr(InviteFriendActivity a) throws Exception {
		// The pixels are copied as packed ARGB ints, converted to luminance, then thresholded by
		// HybridBinarizer. decode throws if no QR code is found, which fails the test.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.invitation_image)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes and returns the oldest recorded intent, and returns null
		// when the click started nothing; inviteCodeStates relies on that null.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void invitationsQrShareCodeAndRewards() throws Exception {
		InviteFriendActivity ann = hub("13800000001", "123456");
		// The QR text is a URI whose code query parameter is the invitation code shown beside the
		// image.
		String code = Uri.parse(qr(ann)).getQueryParameter("code");
		assertTrue(text(ann, R.id.invitation_code).contains(code));
		ann.findViewById(R.id.invite_share).performClick();
		// Sharing opens an alert dialog, and only then is the analytics event checked.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(TCAgent.EVENTS.contains("invite_friends"));
		// The hub's right_view opens a web page whose loaded URL must contain /h5/13?.
		assertTrue(SettingsJobTest.h5Url(open(ann, R.id.right_view)).contains("/h5/13?"));

		InviteFriendActivity ben = hub("13800000002", "654321");
		Intent in = open(ben, R.id.invite_input_invite_code);
		InputInviteCodeActivity input = Robolectric.buildActivity(InputInviteCodeActivity.class, in).setup().get();
		((TextView) input.findViewById(R.id.edit_invite_code)).setText(code.toLowerCase());
		// The code is typed in lower case, so the test passes only if the redemption ignores
		// letter case.
		input.findViewById(R.id.invite_code_sure).performClick();
		// The input screen finishes once the code is accepted; its started activity and its result
		// are read from its shadow afterwards.
		await(input::isFinishing);
		ActivityHasInvited has = Robolectric.buildActivity(ActivityHasInvited.class, shadowOf(input).getNextStartedActivity()).setup().get();
		assertEquals("Ann", text(has, R.id.nick_name_tv));
		// Handing the input screen's result back to the hub makes the next tap on the same entry
		// open ActivityHasInvited directly, with the inviter's nickname as an extra, instead of
		// the input screen.
		shadowOf(ben).receiveResult(in, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		Intent again = open(ben, R.id.invite_input_invite_code);
		assertEquals(ActivityHasInvited.class.getName(), again.getComponent().getClassName());
		assertEquals("Ann", again.getStringExtra(ActivityHasInvited.KEY_NICKNAME));

		// The first account is logged in again; hub() clears the second account's session first.
		ann = hub("13800000001", "123456");
		InviteAwardsActivity awards = Robolectric.buildActivity(InviteAwardsActivity.class, open(ann, R.id.invite_friends_view_awards))
				.setup().get();
		ListView list = ((com.welnotia.print.widget.refresh.PullToRefreshListView) awards.findViewById(R.id.pull_to_refresh_list))
				.getRefreshableView();
		// The awards list fills asynchronously; one row is expected for the single invitation that
		// was redeemed.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ben", text(list.getAdapter().getView(0, null, list), R.id.user_name));
		// Both totals are read as plain strings after the one redeemed invitation.
		assertEquals("50", text(awards, R.id.total_points));
		assertEquals("2", text(awards, R.id.total_gold));
	}

	@Test
	public void inviteCodeStates() {
		// registered long ago: the entry period is over
		InputInviteCodeActivity late = Robolectric.buildActivity(InputInviteCodeActivity.class,
				open(hub("13800000001", "123456"), R.id.invite_input_invite_code)).setup().get();
		// For this account the code field is disabled and the expired tip is shown.
		assertFalse(late.findViewById(R.id.edit_invite_code).isEnabled());
		assertEquals(View.VISIBLE, late.findViewById(R.id.has_out_data_tips).getVisibility());

		// a new user may enter a code; Sure needs text, a wrong code is told
		InputInviteCodeActivity a = Robolectric.buildActivity(InputInviteCodeActivity.class,
				open(hub("13800000002", "654321"), R.id.invite_input_invite_code)).setup().get();
		// For a new account the expired tip stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.has_out_data_tips).getVisibility());
		// Sure stays disabled while the field is empty and becomes enabled as soon as it holds
		// text.
		assertFalse(a.findViewById(R.id.invite_code_sure).isEnabled());
		((TextView) a.findViewById(R.id.edit_invite_code)).setText("NOSUCH");
		assertTrue(a.findViewById(R.id.invite_code_sure).isEnabled());
		a.findViewById(R.id.invite_code_sure).performClick();
		// An unknown code is reported by a toast, and the screen stays open so the user can retry.
		await(() -> "No such invitation code".equals(toast()));
		assertFalse(a.isFinishing());

		// while the hub has failed to load, the code entry opens nothing
		BackendServer.stop();
		InviteFriendActivity failed = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		await(() -> failed.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
		assertNull(open(failed, R.id.invite_input_invite_code));
	}
}
