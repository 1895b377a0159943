/*
 * Robolectric tests cover topping up the personal balance and the balance history. They run
 * against the in-process BackendServer, where ANN starts with 50 in balanceF and 100 in
 * teamBalanceF. The top-up test moves from the balance overview to the amount picker, then to the
 * recharge screen, then back, and checks both the server account and the refreshed overview. The
 * history test makes two spends, one from each balance, and filters them. It also checks a user
 * with no team and a failed load, where the history must not offer the filter.
 */
package com.welnotia.print.mine.balance;

import static com.welnotia.print.pay.PayJobTest.ANN;
import static com.welnotia.print.pay.PayJobTest.newOrder;
import static com.welnotia.print.pay.PayJobTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.pay.ActivityPayRecharge;
import com.welnotia.print.pay.BeanPayInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 21 and 22: top up, balance overview and its history with the filter. */
public class BalanceJobTest extends JobTestBase {

	/**
	 * Reads the text of the TextView with this id in the activity's content.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only the history items. When the ListView has headers or footers, its adapter is a
	 * HeaderViewListAdapter, so the wrapped adapter is counted instead.
	 */
	private static int rows(ActivityBalanceDetail a) {
		ListAdapter adapter = a.mListView.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter.getCount();
	}

	@Test
	public void topUpWithAlipayRaisesTheBalance() throws Exception {
		loginAs(ANN, "123456");
		ActivityController<ActivityBalanceMain> main = Robolectric.buildActivity(ActivityBalanceMain.class).setup();
		main.get().findViewById(R.id.person_pay_layout).performClick();
		Activity pay = Robolectric.buildActivity(ActivityBalancePay.class, next(main.get())).setup().get();
		// ¥10.00 is the preselected amount, shown once the amount options have loaded.
		await(() -> "¥10.00".equals(text(pay, R.id.money_tv)));
		ViewGroup grid = pay.findViewById(R.id.money_list);
		await(() -> grid.getChildCount() == 4);
		// Ticking the second of the four options changes the amount to ¥20.00 at once. The
		// assertion right after it does not wait.
		grid.getChildAt(1).findViewById(R.id.balance_cb).performClick();
		assertEquals("¥20.00", text(pay, R.id.money_tv));
		pay.findViewById(R.id.pay_now_btn).performClick();
		Intent recharge = next(pay);
		// The amount reaches the recharge screen as totalPrice in the BeanPayInfo extra.
		assertEquals(20.0, ((BeanPayInfo) recharge.getSerializableExtra("key_pay_info_bean")).totalPrice, 0.001);

		ActivityPayRecharge r = Robolectric.buildActivity(ActivityPayRecharge.class, recharge).setup().get();
		ViewGroup methods = r.findViewById(R.id.pay_flatform_layout);
		assertEquals(r.getString(R.string.activitypaymentmain_tip3),
				((TextView) methods.getChildAt(0).findViewById(R.id.type_name_tv)).getText().toString());
		// Three children, of which the middle one is a divider, so only two are pay methods.
		assertEquals(3, methods.getChildCount()); // Alipay, divider, WeChat
		PayTask.payNextOrder();
		r.findViewById(R.id.pay_btn).performClick();
		await(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// completeLastPay settles the pending top-up on the server: 50 plus 20 gives the 70
		// checked next.
		assertTrue(BackendServer.completeLastPay());
		assertEquals(70.0, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);
		// The recharge result is handed back to the amount screen, and RESULT_OK makes that screen
		// finish.
		shadowOf(pay).receiveResult(recharge, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
		// Pausing and resuming the overview makes it show the new balance. Without this step, it
		// would still show the balance loaded when it opened.
		main.pause().resume();
		assertEquals("¥70.00", text(main.get(), R.id.blance_person_tv));

		// a recycled history row shows what a new row of its item shows
		call("/app/printService/buildPayUrl", "id", newOrder(1, 1), "payManner", 2, "storeId", 1);
		main.get().findViewById(R.id.person_detail_layout).performClick();
		ActivityBalanceDetail detail = Robolectric.buildActivity(ActivityBalanceDetail.class, next(main.get())).setup().get();
		await(() -> rows(detail) == 2);
		ListView list = detail.mListView.getRefreshableView();
		for (int i = 0; i < 2; i++) {
			TextView fresh = list.getAdapter().getView(i, null, list).findViewById(R.id.small_tv);
			// The view of the other row (1 - i) is passed as convertView. The row view must then
			// overwrite small_tv, not keep the other row's text.
			View recycled = list.getAdapter().getView(i, list.getAdapter().getView(1 - i, null, list), list);
			assertEquals(fresh.getText().toString(), ((TextView) recycled.findViewById(R.id.small_tv)).getText().toString());
		}
	}

	@Test
	public void balanceOverviewAndHistoryFilteredByPersonAndTeam() throws Exception {
		loginAs(ANN, "123456");
		// These calls spend one copy (¥0.20) with payManner 2 from the personal balance and five
		// copies (¥1.00) with payManner 3 from the team balance. That gives 50 - 0.20 = 49.80 and
		// 100 - 1 = 99.00.
		call("/app/printService/buildPayUrl", "id", newOrder(1, 1), "payManner", 2, "storeId", 1);
		call("/app/printService/buildPayUrl", "id", newOrder(1, 5), "payManner", 3, "storeId", 1);
		Activity main = Robolectric.buildActivity(ActivityBalanceMain.class).setup().get();
		await(() -> "¥49.80".equals(text(main, R.id.blance_person_tv)));
		assertEquals("¥99.00", text(main, R.id.blance_team_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.blance_team_main_layout).getVisibility());

		main.findViewById(R.id.person_detail_layout).performClick();
		ActivityBalanceDetail detail = Robolectric.buildActivity(ActivityBalanceDetail.class, next(main)).setup().get();
		// The history opens under the tip29 title and lists only one of the two spends.
		assertEquals(detail.getString(R.string.activitybalancemain_tip29), text(detail, R.id.middle_view));
		await(() -> rows(detail) == 1);
		detail.findViewById(R.id.middle_view).performClick();
		ViewGroup filter = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.filter_layout)).getChildAt(0);
		await(() -> filter.getChildCount() == 3);
		// The third filter option switches the title to tip30 and the list to the ¥1.00 team
		// spend, shown as -1.00.
		filter.getChildAt(2).findViewById(R.id.filter_cb).performClick();
		assertEquals(detail.getString(R.string.activitybalancemain_tip30), text(detail, R.id.middle_view));
		await(() -> rows(detail) == 1 && "-1.00".equals(text(detail, R.id.money_tv)));
		detail.findViewById(R.id.middle_view).performClick();
		await(() -> filter.getChildCount() == 3);
		// The first filter option lists both spends.
		filter.getChildAt(0).findViewById(R.id.filter_cb).performClick();
		await(() -> rows(detail) == 2);

		// Without a team: no team block, and the history has no filter.
		AppConfig.currentLogin = null;
		loginAs("13800000002", "654321");
		Activity ben = Robolectric.buildActivity(ActivityBalanceMain.class).setup().get();
		// The await waits until the progress view is gone, so the team block's visibility is
		// checked only after the load has finished.
		await(() -> ben.findViewById(R.id.base_progress).getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, ben.findViewById(R.id.blance_team_main_layout).getVisibility());
		ben.findViewById(R.id.person_detail_layout).performClick();
		ActivityBalanceDetail team = Robolectric.buildActivity(ActivityBalanceDetail.class, next(ben)).setup().get();
		team.findViewById(R.id.middle_view).performClick();
		assertEquals(View.GONE, team.findViewById(R.id.filter_layout).getVisibility());

		// A failed load: the history opens without the filter
		BackendServer.stop();
		Activity failed = Robolectric.buildActivity(ActivityBalanceMain.class).setup().get();
		await(() -> failed.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
		failed.findViewById(R.id.person_detail_layout).performClick();
		// getBooleanExtra is given true as its default, so the false read here shows that the
		// overview put false under KEY_HAS_TEAM after the failed load.
		assertFalse(next(failed).getBooleanExtra(ActivityBalanceDetail.KEY_HAS_TEAM, true));
	}
}
