/*
 * Robolectric tests cover the "my orders" list and the order detail screen, against the in-process
 * BackendServer. Orders are created and moved to paid, printed or refunded through direct server
 * calls, using helpers from PayJobTest. The screens are then checked: the tab helper taps a tab
 * and waits until its fragment's pull-to-refresh list holds the expected number of data rows. The
 * detail test also cancels a paid order and checks that the refund returns ANN's balance to 50.
 */
package com.welnotia.print.order;

import static com.welnotia.print.pay.PayJobTest.ANN;
import static com.welnotia.print.pay.PayJobTest.newOrder;
import static com.welnotia.print.pay.PayJobTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.process.PrintTypeSetActivity;
import com.welnotia.print.process.RemindPickUpActivity;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 24 and 25: my orders by tab and the order detail. */
public class OrderJobTest extends JobTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Looks up the view in the window's decor view, so views anywhere in the window can be
		// found, not only in the content.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list of a tab, once its rows are laid out. */
	private static ListView tab(MyOrderActivity a, int pos, int rows) {
		// The tab bar's children are in the same order as the fragments, so child pos opens
		// fragment pos.
		ViewGroup bar = a.findViewById(R.id.base_tab_bar);
		bar.getChildAt(pos).performClick();
		// A fragment's view exists only after its tab is shown, so the await waits for it before
		// searching inside it.
		await(() -> a.getFragment(pos).getView() != null);
		ListView lv = ((PullToRefreshListView) a.getFragment(pos).getView().findViewById(R.id.pull_to_refresh_list))
				.getRefreshableView();
		// The wanted count leaves out headers and footers. The second condition makes sure at
		// least one data row is laid out, so getChildAt(getHeaderViewsCount()) returns a data row.
		await(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows
				&& lv.getChildCount() > lv.getHeaderViewsCount());
		return lv;
	}

	@Test
	public void myOrdersByTabOpenPickUpReorderAndDetail() throws Exception {
		loginAs(ANN, "123456");
		// These orders are for 1, 2 and 3 copies. The second is then paid with payManner 2 and
		// printed, and the third is refunded, so each lands in a different tab.
		int waiting = newOrder(1, 1), printed = newOrder(1, 2), closed = newOrder(1, 3);
		call("/app/printService/buildPayUrl", "id", printed, "payManner", 2, "storeId", 1);
		call("/app/printService/print", "id", printed, "storeId", 1);
		call("/app/myOrder/refund", "id", closed);
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The first tab lists all three orders.
		tab(a, 0, 3);

		ListView lv = tab(a, 1, 1);
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals(a.getString(R.string.activitypaymentmain_tip18), text(row, R.id.order_btn2));
		row.findViewById(R.id.order_btn2).performClick();
		Intent remind = next(a);
		assertEquals(RemindPickUpActivity.class.getName(), remind.getComponent().getClassName());
		// The second tab's single row is the first order. Its second button, labelled tip18, opens
		// RemindPickUpActivity for that order.
		assertEquals(waiting, remind.getIntExtra("order_id", 0));

		lv = tab(a, 2, 1);
		row = lv.getChildAt(lv.getHeaderViewsCount());
		row.findViewById(R.id.order_btn2).performClick();
		// In the third tab, the single row's second button opens the print settings screen.
		assertEquals(PrintTypeSetActivity.class.getName(), next(a).getComponent().getClassName());
		// The position passed to performItemClick counts the header rows, so the header count is
		// the position of the first data row.
		lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
		Intent detail = next(a);
		assertEquals(printed, detail.getIntExtra("order_id", 0));
		Activity d = Robolectric.buildActivity(MyOrderDetailActivity.class, detail).setup().get();
		// The detail loads asynchronously. This await waits for the pick-up address of store 1
		// before the state text is checked.
		await(() -> "Library Print Point".equals(text(d, R.id.order_pick_up_addr)));
		assertEquals(a.getString(R.string.my_order_pick_up), text(d, R.id.order_detail_state));

		// The fourth tab holds one order.
		tab(a, 3, 1);
	}

	@Test
	public void orderDetailShowsPaidOrderAndCancelRefunds() throws Exception {
		loginAs(ANN, "123456");
		int order = newOrder(1, 5);
		call("/app/printService/buildPayUrl", "id", order, "payManner", 2, "storeId", 1);
		// The pick-up code is read from the server so it can be compared with the detail screen's
		// state text.
		String code = call("/app/myOrder/orderDetail", "id", order).getJSONObject("data").getString("pickUpCode");
		Activity d = Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MyOrderDetailActivity.class).putExtra("order_id", order)).setup().get();
		await(() -> "meeting-notes.txt".equals(text(d, R.id.order_detail_file_name)));
		// The state line ends with the pick-up code.
		assertTrue(text(d, R.id.order_detail_state).endsWith(code));
		// Five copies cost ¥1.00, taken from ANN's balance of 50, which leaves the 49 checked
		// below.
		assertEquals("¥1.00", text(d, R.id.order_detail_total_price));
		assertEquals("¥1.00", text(d, R.id.order_detail_total_real_price));
		assertEquals(d.getString(R.string.go_pick_up), text(d, R.id.order_detail_bottom2_rightbtn));
		assertEquals(49.0, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);

		d.findViewById(R.id.order_detail_bottom2_leftbtn).performClick();
		// Cancelling asks for confirmation, and the test confirms it with the dialog's positive
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
		await(() -> text(d, R.id.order_detail_state).startsWith(d.getString(R.string.my_order_deal_close)));
		// After the cancel, the detail reports RESULT_OK, and the refund brings the balance back
		// to 50.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(50.0, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);
		d.findViewById(R.id.order_detail_bottom2_rightbtn).performClick();
		assertEquals(PrintTypeSetActivity.class.getName(), next(d).getComponent().getClassName());
	}
}
