/*
 * Tests the push side of the app. It covers DownloadFileService fetching an install package with
 * its notification, the registration id reaching the backend, and order pushes. An order push
 * opens a dialog, a screen or nothing, depending on type, status, login and which screen is on
 * top. Pushes are sent as broadcasts to the app's own package; the main looper is then idled, and
 * the next activity started from the application is taken as the outcome.
 */
package com.welnotia.print.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.login.GuidActivity;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.main.MainJobTest;
import com.welnotia.print.order.MyOrderActivity;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.util.NotificationHelper;
import com.welnotia.print.widget.DialogActivity;
import com.welnotia.print.widget.NormalDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class PushJobTest extends JobTestBase {

	/**
	 * The status is filled in through %d, and tests change the type, order id or hasOrder by plain
	 * text replacement.
	 */
	private static final String ORDER_PUSH = "{\"type\":2,\"path\":\"com.welnotia.print.order.MyOrderActivity\","
			+ "\"params\":[{\"msg\":\"Your prints are ready\",\"status\":%d,\"orderId\":7}]}";

	private static Intent push(String action, String extra) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		// Idling the main looper runs the receiver before the started activity is checked; null
		// comes back when the push started none.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadShowsProgressThenOffersInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, DownloadFileService.class).putExtra("download_url", "http://api.example/download/print-2.1.0.apk");
		ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class, start).create();
		// The notification manager is a private static field of NotificationHelper, hence
		// get(null), which is read after the first start command.
		Field f = NotificationHelper.class.getDeclaredField("notificationManager");
		f.setAccessible(true);
		// the server is out of reach: the notification says so, and the same link can be tried again
		int port = BackendServer.getPort();
		BackendServer.stop();
		// The start ids differ: start 1 meets the stopped backend, and start 2 runs after the
		// restart.
		service.startCommand(0, 1);
		NotificationManager nm = (NotificationManager) f.get(null);
		await(() -> app.getString(R.string.downlaod_fail).equals(shownText(nm)));
		BackendServer.start(port);
		service.startCommand(0, 2);
		Intent install = null;
		// The download is polled for up to ten seconds, idling the main looper on each turn so the
		// install activity can be started.
		long end = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.welnotia.print.fileprovider", install.getData().getAuthority());
		File apk = new File(app.getExternalFilesDir(null), "download/apk/print-2.1.0.apk");
		assertEquals(262144, apk.length());
		assertEquals(app.getString(R.string.downlaod_finish), shownText(nm));
		// the system restarts the killed sticky service without an intent
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 3));
	}

	private static String shownText(NotificationManager nm) {
		Notification shown = shadowOf(nm).getNotification(102);
		// Notification 102 is the one the download keeps updating; null means none has been posted
		// yet.
		return shown == null ? null : shown.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void registrationAndOrderPushes() {
		loginAs("13800000001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
		// Once the receiver has passed the registration id on, the backend's channel list is
		// expected to hold it with "1:" in front.
		await(() -> BackendServer.channels().contains("1:reg-42"));

		// Status 1 (failed): the dialog's "view detail" opens the push's target
		Intent dialogIntent = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, String.format(ORDER_PUSH, 1));
		assertEquals(DialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
		DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
		// The screen under the dialog is see-through
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialogActivity.findViewById(R.id.base_layout).getBackground()).getColor());
		NormalDialog dialog = (NormalDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.pick_up_fail),
				((android.widget.TextView) dialog.findViewById(R.id.normal_dialog_title)).getText().toString());
		dialog.findViewById(R.id.normal_dialog_positive).performClick();
		assertEquals(MyOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The dialog screen finishes itself after handing over to the target.
		assertTrue(dialogActivity.isFinishing());

		// An entry whose order is gone (hasOrder false) is passed over for the next one
		Intent next = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2,\"params\":["
				+ "{\"msg\":\"A\",\"status\":2,\"orderId\":7,\"hasOrder\":false},{\"msg\":\"B\",\"status\":1,\"orderId\":8}]}");
		// The started intent carries the chosen entry's message as msg, here B's.
		assertEquals("B", next.getStringExtra("msg"));
	}

	@Test
	public void pushBranchesByTypeStatusAndLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String opened = "{\"path\":\"com.welnotia.print.order.MyOrderActivity\",\"params\":[]}";
		// Logged out: an order push is dropped, a tapped one goes through the launch screen
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, String.format(ORDER_PUSH, 1)));
		Intent guid = push(JPushInterface.ACTION_NOTIFICATION_OPENED, opened);
		assertEquals(GuidActivity.class.getName(), guid.getComponent().getClassName());
		// The whole push text travels unchanged as push_handle_key, so the home screen can handle
		// it later.
		assertEquals(opened, guid.getStringExtra("push_handle_key"));
		// which hands it on to the home screen, and that opens the target once the map is up
		MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.PUSH_HANDLE_KEY, opened)).setup().get();
		// Nothing opens until MainJobTest.showMap has brought the map up.
		MainJobTest.showMap(home);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001", "123456");
		// Once logged in, a tapped push goes straight to the screen named by its path.
		assertEquals(MyOrderActivity.class.getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED, opened).getComponent().getClassName());
		// Only type 2 is an order push
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, String.format(ORDER_PUSH, 1).replace("\"type\":2", "\"type\":5")));

		// While the printing screen is on top: status 3 shows the pick-up result, another status opens the target
		PickUpResultActivity printing = Robolectric.buildActivity(PickUpResultActivity.class).setup().get();
		Intent result = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED,
				String.format(ORDER_PUSH, 3).replace("\"orderId\":7", "\"orderId\":7,\"hasOrder\":true"));
		assertEquals(ActivityPickupResult.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("is_success_key", false));
		assertEquals(4, result.getIntExtra("key_type", 0));
		assertEquals(7, result.getIntExtra("key_orderid", 0));
		assertTrue(result.getBooleanExtra(ActivityPickupResult.KEY_HAS_ORDER, false));
		// Showing the pick-up result closes the printing screen that was on top.
		assertTrue(printing.isFinishing());
		// A fresh printing screen is put on top, so the status 2 push meets the same situation
		// with only the status changed.
		Robolectric.buildActivity(PickUpResultActivity.class).setup();
		assertEquals(MyOrderActivity.class.getName(),
				push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, String.format(ORDER_PUSH, 2)).getComponent().getClassName());
	}
}
