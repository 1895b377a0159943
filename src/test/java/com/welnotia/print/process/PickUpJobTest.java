/*
 * Covers the pick-up list of paid and unpaid orders at a store and the screens it leads to:
 * printing, paying, a failed result with a refund, the pick-up reminder and choosing another print
 * point. Orders are created on the backend through BackendCalls after a login, the list is built
 * for a store id and awaited until its data row count matches, and every click is checked through
 * the next started intent, whose extras are asserted before the test builds that screen itself.
 * Some steps change the backend's data in place so the server answers differently.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.result.ActivitySelectAddrs;
import com.welnotia.print.swip.ActivitySwipOneSwip;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the pick-up list, printing at a store, the reminder and the results. */
public class PickUpJobTest extends JobTestBase {

	private static ListView rows(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
	}

	private static PickUpListActivity list(int storeId, int count) {
		// store_id picks whose orders the list shows.
		Intent in = new Intent(BackendCalls.app(), PickUpListActivity.class).putExtra("store_id", storeId);
		PickUpListActivity a = Robolectric.buildActivity(PickUpListActivity.class, in).setup().get();
		ListView lv = rows(a);
		// Counts data rows only, so header views are subtracted from the adapter count.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == count);
		return a;
	}

	/** The row of an order as the list shows it (newest first). */
	private static View row(PickUpListActivity a, int index) {
		ListView lv = rows(a);
		// Builds a fresh row view from the adapter rather than a laid-out child, so no layout pass
		// is needed.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Fails when nothing was started; getNextStartedActivity also takes the intent off the
		// queue.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void paidOrderPrintsAtTheStore() throws Exception {
		loginAs("13800000001", "123456");
		// A single paid order, so the store's list has exactly one row.
		BackendCalls.order(true);
		PickUpListActivity a = list(1, 1);
		assertEquals("Library Print Point", ((TextView) a.findViewById(R.id.head_shop_name)).getText().toString());
		row(a, 0).findViewById(R.id.pick_up_go).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent result = next(a, PickUpResultActivity.class);
		PickUpResultActivity printing = Robolectric.buildActivity(PickUpResultActivity.class, result).setup().get();
		// Back from the printing result finishes it and goes to the main screen.
		printing.findViewById(R.id.left_view).performClick();
		assertTrue(printing.isFinishing());
		next(printing, MainActivity.class);
		// Once printed, the server has no order left to pick up.
		assertEquals(0, call("/app/printService/pickupList").getJSONArray("list").length());
	}

	@Test
	public void loginFromAStoreListThenAStoreTheServerLacks() {
		// Opened before any login.
		Intent in = new Intent(BackendCalls.app(), PickUpListActivity.class).putExtra("store_id", 1);
		PickUpListActivity a = Robolectric.buildActivity(PickUpListActivity.class, in).setup().get();
		// Starting a new print while logged out leads to the login screen first.
		a.findViewById(R.id.pickup_print_new).performClick();
		Intent login = next(a, LoginActivity.class);
		loginAs("13800000001", "123456");
		// Returning OK from login makes the screen reload, after which the login prompt is gone.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		await(() -> a.findViewById(R.id.login_view) != null);
		assertEquals(View.GONE, a.findViewById(R.id.login_view).getVisibility());
		// no store data in the answer: an empty list without store name
		PickUpListActivity gone = list(99, 0);
		await(() -> gone.findViewById(R.id.normal_view) != null);
	}

	@Test
	public void rowsBranchOnPaymentAndStatus() throws Exception {
		loginAs("13800000001", "123456");
		// The unpaid order is newer, so it is row 0 and the paid order row 1.
		int paid = BackendCalls.order(true);
		int unpaid = BackendCalls.order(false);
		PickUpListActivity a = list(1, 2);
		row(a, 0).findViewById(R.id.pick_up_go).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Going on with the unpaid order opens online payment for it, with key_type 1.
		Intent pay = next(a, ActivityPayOnline.class);
		assertEquals(unpaid, pay.getIntExtra("key_order_id", -1));
		assertEquals(1, pay.getIntExtra("key_type", -1));

		// Changes the first store's state in the backend's live data so the next pick-up at the
		// store fails.
		JsonObject store = BackendServer.data().getAsJsonArray("stores").get(0).getAsJsonObject();
		store.addProperty("state", 2);
		row(a, 1).findViewById(R.id.pick_up_go).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent failed = next(a, ActivityPickupResult.class);
		assertFalse(failed.getBooleanExtra("is_success_key", true));
		assertEquals(4, failed.getIntExtra("key_type", -1));
		assertEquals(paid, failed.getIntExtra("key_orderid", -1));
		// The reason and the refund of 0.2 come from the server's failure answer.
		assertEquals("Out of paper", failed.getStringExtra("key_failed_reason"));
		assertEquals(0.2, failed.getDoubleExtra("refundMoney", 0), 1e-9);

		// The balance is read before the refund so the credit can be measured.
		double balance = BackendServer.account("13800000001").get("balanceF").getAsDouble();
		ActivityPickupResult result = Robolectric.buildActivity(ActivityPickupResult.class, failed).setup().get();
		await(() -> result.findViewById(R.id.body_layout).getVisibility() == View.VISIBLE);
		assertEquals("Out of paper", ((TextView) result.findViewById(R.id.faied_reason)).getText().toString());
		result.findViewById(R.id.request_money_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
		await(() -> result.getString(R.string.activitypaymentmain_tip66).equals(toast()));
		// The confirmed refund adds 0.2; the 1e-9 tolerance absorbs floating-point error in the
		// sum.
		assertEquals(balance + 0.2, BackendServer.account("13800000001").get("balanceF").getAsDouble(), 1e-9);

		// A second attempt on the same order is refused with a dialog, and no screen is started.
		row(a, 1).findViewById(R.id.pick_up_go).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && "This order has already been picked up or closed"
				.equals(((NormalDialog) ShadowDialog.getLatestDialog()).getmMessageNoTitle(false).getText().toString()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// Only one row is left, and while the store's state stays changed its go button is
		// disabled with a tip.
		PickUpListActivity closed = list(1, 1);
		View off = row(closed, 0);
		assertFalse(off.findViewById(R.id.pick_up_go).isEnabled());
		assertEquals("This print point cannot print this order", ((TextView) off.findViewById(R.id.pick_up_tip)).getText().toString());
	}

	@Test
	public void resultsPrintAgainRemindOrChooseAnotherPoint() throws Exception {
		loginAs("13800000001", "123456");
		int order = BackendCalls.order(true);
		// A successful result for the paid order at store 1.
		Intent in = new Intent(BackendCalls.app(), ActivityPickupResult.class).putExtra("is_success_key", true)
				.putExtra("key_type", 4).putExtra("key_orderid", order).putExtra("storeId", 1).putExtra("hasOrder", true);
		ActivityPickupResult done = Robolectric.buildActivity(ActivityPickupResult.class, in).setup().get();
		done.findViewById(R.id.go_on).performClick();
		// go_on reopens the pick-up list for the same store id.
		assertEquals(1, next(done, PickUpListActivity.class).getIntExtra("store_id", -1));
		done.findViewById(R.id.print_again).performClick();
		await(() -> shadowOf(done).peekNextStartedActivity() != null);
		// Print again fetches the order's settings, which carry its single copy.
		SetTypeBean again = (SetTypeBean) next(done, PrintTypeSetActivity.class).getSerializableExtra("set_type_bean");
		assertEquals(1, again.copies);

		// With store id -1, the row's go button opens the reminder rather than printing.
		PickUpListActivity all = list(-1, 1);
		row(all, 0).findViewById(R.id.pick_up_go).performClick();
		Intent remindIntent = next(all, RemindPickUpActivity.class);
		assertEquals("Library Print Point", remindIntent.getStringExtra("print_name"));
		RemindPickUpActivity remind = Robolectric.buildActivity(RemindPickUpActivity.class, remindIntent).setup().get();
		assertEquals(remind.getString(R.string.pick_up_tip, "Library Print Point"),
				((TextView) remind.findViewById(R.id.pick_up_addr_tip)).getText().toString());
		// Checking the box before reminding stores is_remind_again, so a later reminder screen
		// finishes at once and goes straight to the scanner.
		remind.findViewById(R.id.pick_up_remind_check).performClick();
		remind.findViewById(R.id.remind_pick_up).performClick();
		Intent scan = next(remind, ActivitySwipOneSwip.class);
		assertEquals(order, scan.getIntExtra("key_order_num_key", -1));
		assertEquals(2, scan.getIntExtra("key_type", -1));
		assertTrue(PrefsUtils.getInstance().getBoolean("is_remind_again", false));
		RemindPickUpActivity skipped = Robolectric.buildActivity(RemindPickUpActivity.class, remindIntent).setup().get();
		assertTrue(skipped.isFinishing());
		next(skipped, ActivitySwipOneSwip.class);

		ActivitySelectAddrs other = Robolectric.buildActivity(ActivitySelectAddrs.class,
				new Intent(BackendCalls.app(), ActivitySelectAddrs.class).putExtra("key_orderid", order)).setup().get();
		await(() -> other.mListView.getAdapter() != null);
		// Four print points are listed, and the first leads to print point 1.
		assertEquals(4, other.mListView.getAdapter().getCount());
		other.mListView.getAdapter().getView(0, null, other.mListView).performClick();
		assertEquals(1, next(other, PrintAddrDetailActivity.class).getIntExtra("print_id", -1));
	}
}
