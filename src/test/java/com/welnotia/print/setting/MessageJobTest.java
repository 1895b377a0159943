/*
 * Checks the message list of the second account, which holds three messages, newest first.
 * Accepting a team invitation must set the team on both the session and the server account, and a
 * repeated accept is refused by a toast. A message with a target starts its screen, while a plain
 * message hides its detail button and is deleted only after a confirmation dialog. A fresh screen
 * then shows the deletion came from the server. The second test bypasses the server and feeds the
 * adapter JSON directly to check how message times are labelled.
 */
package com.welnotia.print.setting;

import static com.welnotia.print.setting.ProfileJobTest.clickDialogButton;
import static com.welnotia.print.setting.ProfileJobTest.login;
import static com.welnotia.print.setting.ProfileJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.library.LibraryMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageJobTest extends JobTestBase {

	@Test
	public void messagesOpenDeleteAndJoinATeam() {
		login("13800000002", "654321");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = a.mListView.getRefreshableView();
		// The adapter is attached only after the first load, so its absence is waited on before
		// its count is read.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// newest first: the team invitation
		View invite = list.getAdapter().getView(0, null, list);
		assertEquals("Team invitation", text(invite, R.id.msg_type));
		invite.findViewById(R.id.view_msg_detail).performClick();
		clickDialogButton(R.id.normal_dialog_positive);
		// Joining happens after a server round trip, so the session's teamId is polled.
		await(() -> AppConfig.currentLogin.teamId == 1);
		assertEquals(a.getString(R.string.join_team_success), toast());
		assertEquals(1, BackendServer.account("13800000002").get("teamId").getAsInt());
		// The second tap is checked without waiting, so the refusal must come from state already
		// held on the client rather than from a new request.
		invite.findViewById(R.id.view_msg_detail).performClick();
		assertEquals(a.getString(R.string.already_agree_invite), toast());

		// a message with a target opens its screen
		View books = list.getAdapter().getView(1, null, list);
		books.findViewById(R.id.view_msg_detail).performClick();
		// The target screen's intent is read from the application's shadow, not from the
		// activity's.
		assertEquals(LibraryMainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// a plain message has no detail button; delete asks first
		View welcome = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, welcome.findViewById(R.id.view_msg_detail).getVisibility());
		welcome.findViewById(R.id.msg_delete).performClick();
		clickDialogButton(R.id.normal_dialog_positive);
		// The row disappears only after the dialog's positive button is clicked and the deletion
		// returns.
		await(() -> list.getAdapter().getCount() == 2);

		// gone on the server too
		MyMessageActivity b = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list2 = b.mListView.getRefreshableView();
		await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
	}

	@Test
	public void messageTimeLabels() throws Exception {
		login("13800000002", "654321");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = a.mListView.getRefreshableView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		MessageAdapter adapter = (MessageAdapter) list.getAdapter();
		// One day is 24 × 3600 × 1000 = 86,400,000 ms; times are formatted in the same pattern the
		// adapter parses.
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String today = f.format(new Date(now)), yesterday = f.format(new Date(now - day)), older = f.format(new Date(now - 2 * day));
		// reset empties the adapter, so onSuccess receives one JSON array as the whole list (its
		// second argument is null) and the three rows keep this order.
		adapter.reset();
		adapter.onSuccess("[{\"id\":7,\"time\":\"" + today + "\"},{\"id\":8,\"time\":\"" + yesterday + "\"},{\"id\":9,\"time\":\""
				+ older + "\"}]", null);
		// substring(11, 16) keeps the HH:mm of "yyyy-MM-dd HH:mm:ss" (for example "14:05"), and
		// substring(0, 16) keeps the date plus HH:mm. The last two days get a localized prefix,
		// while older messages show the date.
		String[] expected = {a.getString(R.string.today) + " " + today.substring(11, 16),
				a.getString(R.string.yesterday) + " " + yesterday.substring(11, 16), older.substring(0, 16)};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(list.getAdapter().getView(i, null, list), R.id.msg_time));
		}
	}
}
