/*
 * Checks two store screens against the backend's data. The first is the print point detail, whose
 * print button sends a logged-out user to login and a logged-in one to file choice, carrying the
 * point and swap mode along. The second is the center store list, which either returns the tapped
 * store or opens a route to it, depending on its type extra. Backend data is edited between
 * screens, so each later screen sees the changed store.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: a print point's detail, and the center store list in its two modes. */
public class StoreJobTest extends JobTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void printPointDetailLeadsToPrinting() {
		// The same intent is used again later for a second detail screen, after the store's state
		// has been changed.
		Intent in = new Intent(BackendCalls.app(), PrintAddrDetailActivity.class).putExtra("print_id", 1).putExtra("is_swap", true);
		PrintAddrDetailActivity detail = Robolectric.buildActivity(PrintAddrDetailActivity.class, in).setup().get();
		// The name stays empty until the detail arrives from the backend, so its text is the
		// signal to go on.
		await(() -> text(detail, R.id.print_point_name).length() > 0);
		assertEquals("Library Print Point", text(detail, R.id.print_point_name));
		assertEquals("Library hall, ground floor", text(detail, R.id.detail_address));
		assertEquals("0.3km", text(detail, R.id.detail_distance));
		assertEquals(detail.getString(R.string.print_addr_color_tip2), text(detail, R.id.print_detail_color_tip));
		ShadowActivity shadow = shadowOf(detail);
		detail.findViewById(R.id.print_detail_value_list).performClick();
		// The price list link passes the point id as a string extra, "1".
		assertEquals("1", shadow.getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_ID));
		detail.findViewById(R.id.print_go).performClick();
		assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Logging in while the screen is still open is enough: the same button now leads on
		// instead of to login.
		loginAs("13800000001", "123456");
		detail.findViewById(R.id.print_go).performClick();
		Intent next = shadow.getNextStartedActivity();
		assertEquals(ChoosePrintFileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("print_id", -1));
		assertTrue(next.getBooleanExtra("is_swap", false));

		// a state with no notice of its own asks first, and keeps the swap mode
		BackendServer.data().getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("state", 6);
		PrintAddrDetailActivity asks = Robolectric.buildActivity(PrintAddrDetailActivity.class, in).setup().get();
		await(() -> text(asks, R.id.print_point_name).length() > 0);
		asks.findViewById(R.id.print_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_positive).performClick();
		assertTrue(shadowOf(asks).getNextStartedActivity().getBooleanExtra("is_swap", false));
	}

	@Test
	public void centerStoresAreChosenOrRouted() {
		Intent in = new Intent(BackendCalls.app(), CenterStoreListActivity.class).putExtra("type", 101);
		// Type 101 is the choosing mode: tapping a row finishes the screen with that store as its
		// result.
		CenterStoreListActivity choose = Robolectric.buildActivity(CenterStoreListActivity.class, in).setup().get();
		ListView list = choose.mListView.getRefreshableView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(1);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		StoreBean store = (StoreBean) shadowOf(choose).getResultIntent().getSerializableExtra("data");
		assertEquals("Campus Center", store.name);

		// Clearing store 5's phone before the second list is built gives one row without a phone.
		BackendServer.data().getAsJsonArray("stores").get(5).getAsJsonObject().addProperty("phone", "");
		in = new Intent(BackendCalls.app(), CenterStoreListActivity.class).putExtra("type", 102);
		CenterStoreListActivity plain = Robolectric.buildActivity(CenterStoreListActivity.class, in).setup().get();
		ListView rows = plain.mListView.getRefreshableView();
		// In type 102 mode two rows are expected, and a tap routes to the store instead of
		// returning it.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// the row of a store without phone, reused for one with a phone, shows its phone icon
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.GONE, row.findViewById(R.id.center_store_right_img).getVisibility());
		// Passing the phoneless row back as convertView for row 0 checks that the icon is made
		// visible again rather than left hidden from the row's earlier use.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, row, rows).findViewById(R.id.center_store_right_img).getVisibility());
		shadowOf(rows).performItemClick(1);
		assertFalse(plain.isFinishing());
		Intent route = shadowOf(plain).getNextStartedActivity();
		assertEquals(MapRouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("Hillside Center", route.getStringExtra("name"));
	}
}
