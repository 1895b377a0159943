/*
 * Robolectric tests cover the pay screens: order pay, in-store bill, copy bill and the result
 * screens, all against the in-process BackendServer. ANN starts with 50 in balanceF and 100 in
 * teamBalanceF, and one copy of the first file costs ¥0.20. The helpers here are shared: newOrder
 * creates an unpaid order, next takes the next started intent, and rows lists the pay method rows.
 * With a team, the rows are team balance, personal balance, Alipay and WeChat; without a team, the
 * team row is missing. The tests pick a row, press pay, and check the intent that comes next and
 * the balance on the server.
 */
package com.welnotia.print.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.login.BeanLogin;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.result.ActivityPayResult;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.swip.BeanCopyPay;
import com.welnotia.print.swip.BeanOfflinePay;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19, 20 and 23: paying an order, in store and for a copy job, and the payment result. */
public class PayJobTest extends JobTestBase {
	/**
	 * The phone number used as ANN's login account. BalanceJobTest and OrderJobTest import it as
	 * well.
	 */
	public static final String ANN = "13800000001";

	/** A new unpaid order of the logged-in user's first file at a store. */
	public static int newOrder(int storeId, int copies) throws Exception {
		// Always orders the first document in the user's file list, printing page 1 to page 1, so
		// the price is the copy count times ¥0.20.
		int file = call("/app/myFile/docList").getJSONArray("list").getJSONObject(0).getInt("id");
		return call("/app/printService/order", "fileId", file, "storeId", storeId, "from", 1, "to", 1, "copies", copies)
				.getJSONObject("data").getInt("orderId");
	}


	public static Intent next(Activity a) {
		// peekNextStartedActivity leaves the intent queued, so the await only waits.
		// getNextStartedActivity then takes the intent, so each call returns the next start in
		// order.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The pay method rows shown, by name. */
	private static List<View> rows(Activity a) {
		ViewGroup layout = a.findViewById(R.id.pay_flatform_layout);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The layout also holds divider children. Only a child that has a type_name_tv counts
			// as a row.
			if (layout.getChildAt(i).findViewById(R.id.type_name_tv) != null) {
				rows.add(layout.getChildAt(i));
			}
		}
		return rows;
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.type_name_tv)).getText().toString();
	}

	private static boolean checked(View row) {
		return ((RadioButton) row.findViewById(R.id.type_select_cb)).isChecked();
	}

	private static boolean blocked(View row) {
		// A visible enable_view over a row marks that pay method as unusable for this amount.
		return row.findViewById(R.id.enable_view).getVisibility() == View.VISIBLE;
	}

	private static ActivityController<ActivityPayOnline> payScreen(int order, double amount, int type) {
		BeanPayInfo info = new BeanPayInfo();
		info.totalPrice = amount;
		// The product list is empty but not null.
		info.productInfos = new ArrayList<>();
		// The screen gets this order, store 1 and a pay type, but no login is set here. Callers
		// either log in first or set AppConfig.currentLogin themselves.
		return Robolectric.buildActivity(ActivityPayOnline.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityPayOnline.class).putExtra("key_order_id", order).putExtra("key_store_id", 1)
				.putExtra("key_type", type).putExtra("key_pay_info_bean", info)).setup();
	}

	@Test
	public void payOrderFromPickUpListWithTeamBalanceThenPrint() throws Exception {
		loginAs(ANN, "123456");
		int order = newOrder(1, 5);
		Activity list = Robolectric.buildActivity(PickUpListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PickUpListActivity.class).putExtra("store_id", 1)).setup().get();
		await(() -> list.findViewById(R.id.pick_up_go) != null);
		list.findViewById(R.id.pick_up_go).performClick();
		Intent pay = next(list);
		assertEquals(ActivityPayOnline.class.getName(), pay.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ActivityPayOnline.class, pay).setup().get();
		List<View> rows = rows(a);
		// The team-balance row (tip105) comes first and is preselected. The order is five copies,
		// so the total is ¥1.00.
		assertEquals(4, rows.size());
		assertEquals(a.getString(R.string.activitypaymentmain_tip105), name(rows.get(0)));
		assertTrue(checked(rows.get(0)));
		assertEquals("¥1.00", ((TextView) a.findViewById(R.id.total_price_tv)).getText().toString());

		a.findViewById(R.id.pay_btn).performClick();
		assertEquals(PickUpResultActivity.class.getName(), next(a).getComponent().getClassName());
		// The team-balance payment leaves teamBalanceF at 99, and the server then reports the
		// order's state as 1.
		assertEquals(99.0, BackendServer.account(ANN).get("teamBalanceF").getAsDouble(), 0.001);
		JSONObject detail = call("/app/myOrder/orderDetail", "id", order).getJSONObject("data");
		assertEquals(1, detail.getInt("state"));

		// From print settings (type 2) a paid order goes back to print there.
		ActivityPayOnline settings = payScreen(newOrder(1, 1), 0.2, ActivityPayOnline.PAY_TYPE_PRINT_PICKUP).get();
		// Row 1 is the personal balance. Paying ¥0.20 from it leaves 49.8, and the settings screen
		// finishes with RESULT_OK instead of starting a result screen.
		rows(settings).get(1).performClick();
		settings.findViewById(R.id.pay_btn).performClick();
		await(settings::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(49.8, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);
	}

	@Test
	public void payMethodsShownPreselectedAndBlockedByBalance() {
		BeanLogin user = new BeanLogin();
		// No server call is made in this test. The pay screen reads the balances straight from
		// this BeanLogin, so each change below takes effect on the next payScreen.
		AppConfig.currentLogin = user;
		user.teamId = 1;
		user.teamBalanceF = 10;
		user.balanceF = 50;
		// With a team balance of 10 against an amount of 6, the first row stays preselected and no
		// row is blocked.
		List<View> rows = rows(payScreen(1, 6, 1).get());
		assertTrue(checked(rows.get(0)));
		for (View row : rows) {
			assertFalse(blocked(row));
		}

		// Now the team balance (1) is below the amount (6). The team row is blocked and the
		// selection moves to the personal balance.
		user.teamBalanceF = 1;
		rows = rows(payScreen(1, 6, 1).get());
		assertTrue(checked(rows.get(1)));
		assertTrue(blocked(rows.get(0)));
		assertFalse(blocked(rows.get(1)) || blocked(rows.get(2)) || blocked(rows.get(3)));

		// Without a team there are only three rows. A personal balance of 5 is below 6, so that
		// row is blocked and Alipay (tip3) is preselected.
		user.teamId = 0;
		user.balanceF = 5;
		Activity a = payScreen(1, 6, 1).get();
		rows = rows(a);
		assertEquals(3, rows.size());
		assertEquals(a.getString(R.string.activitypaymentmain_tip106), name(rows.get(0)));
		assertTrue(blocked(rows.get(0)));
		assertEquals(a.getString(R.string.activitypaymentmain_tip3), name(rows.get(1)));
		assertTrue(checked(rows.get(1)));
		assertFalse(blocked(rows.get(1)) || blocked(rows.get(2)));

		// Without pay info the screen says so and closes; without a product list it has no header
		assertTrue(Robolectric.buildActivity(ActivityPayOnline.class).setup().get().isFinishing());
		assertEquals(a.getString(R.string.activitypaymentmain_error2), toast());
		Activity bare = Robolectric.buildActivity(ActivityPayRecharge.class, new Intent(a, ActivityPayRecharge.class)
				.putExtra(ActivityPaymentMain.KEY_PAY_INFO_BEAN, new BeanPayInfo())).setup().get();
		// A BeanPayInfo without productInfos leaves the goods header empty.
		assertEquals(0, ((ViewGroup) bare.findViewById(R.id.goods_info_layout)).getChildCount());
	}

	@Test
	public void alipayAndWeixinAnswerUnpaidOnTheResultScreen() throws Exception {
		loginAs(ANN, "123456");
		int order = newOrder(1, 1);
		ActivityController<ActivityPayOnline> c = payScreen(order, 0.2, ActivityPayOnline.PAY_TYPE_PRINT_NEW);
		// Row 2 is Alipay. No PayTask.payNextOrder() call comes before this pay click, and the
		// result intent carries is_success_key false.
		rows(c.get()).get(2).performClick();
		c.get().findViewById(R.id.pay_btn).performClick();
		Intent result = next(c.get());
		assertEquals(ActivityPayResult.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("is_success_key", true));

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// The WeChat package is registered with the package manager before the WeChat row is paid.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		rows(c.get()).get(3).performClick();
		c.get().findViewById(R.id.pay_btn).performClick();
		Intent entry = next(c.get());
		assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
		Activity wxEntry = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
		Intent back = shadowOf(wxEntry).getNextStartedActivity();
		// The WeChat entry screen sends ERRCODE -1 back to the pay screen and finishes.
		assertEquals(-1, back.getIntExtra("ERRCODE", 0));
		assertTrue(wxEntry.isFinishing());
		// That intent is delivered to the still-open pay screen as a new intent. The pay screen
		// then opens the failed result, and the server still shows payState 0.
		c.newIntent(back);
		result = next(c.get());
		assertEquals(ActivityPayResult.class.getName(), result.getComponent().getClassName());
		assertFalse(result.getBooleanExtra("is_success_key", true));
		assertEquals(0, call("/app/myOrder/orderDetail", "id", order).getJSONObject("data").getInt("payState"));

		// The failure screen offers the service phone.
		Activity failed = Robolectric.buildActivity(ActivityPayResult.class, result).setup().get();
		failed.findViewById(R.id.communicate).performClick();
		// The failure screen's contact button starts a dial intent.
		assertEquals(Intent.ACTION_DIAL, shadowOf(failed).getNextStartedActivity().getAction());
	}

	/** The pay screen's intent for a scanned bill, built as the scanner builds it. */
	private static Intent billPay(Class<?> screen, String path, String code) {
		JSONObject r = call(path, "id", code);
		BeanPayInfo info = new BeanPayInfo();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key_store_id", 2);
		// The two bill types are parsed into different bean classes, which is why the same three
		// fields are copied in two branches.
		if (screen == ActivityPayCopy.class) {
			BeanCopyPay bill = BaseUtils.parseData(r, BeanCopyPay.class);
			info.totalPrice = bill.amountF;
			info.productInfos = bill.prices;
			i.putExtra("key_pay_id", bill.id);
		} else {
			BeanOfflinePay bill = BaseUtils.parseData(r, BeanOfflinePay.class);
			info.totalPrice = bill.amountF;
			info.productInfos = bill.prices;
			i.putExtra("key_pay_id", bill.id);
		}
		return i.putExtra("key_pay_info_bean", info);
	}

	@Test
	public void payInStoreAndCopyJobFromBalances() throws Exception {
		loginAs(ANN, "123456");
		Activity offline = Robolectric.buildActivity(ActivityPayOffline.class,
				billPay(ActivityPayOffline.class, "/app/offline/pay", "30001")).setup().get();
		// In-store bill 30001 comes to ¥7.00, and the team-balance row is preselected. Paying it
		// takes 100 down to 93.
		assertEquals("¥7.00", ((TextView) offline.findViewById(R.id.total_price_tv)).getText().toString());
		assertTrue(checked(rows(offline).get(0)));
		offline.findViewById(R.id.pay_btn).performClick();
		Intent result = next(offline);
		assertTrue(result.getBooleanExtra("is_success_key", false));
		assertTrue(result.getBooleanExtra("key_is_offline_pay", false));
		assertEquals(93.0, BackendServer.account(ANN).get("teamBalanceF").getAsDouble(), 0.001);

		Activity copy = Robolectric.buildActivity(ActivityPayCopy.class,
				billPay(ActivityPayCopy.class, "/app/copyscan/pay", "40001")).setup().get();
		// The copy bill is paid from the personal balance, row 1. Going from 50 to 48 shows that
		// the bill costs 2.
		rows(copy).get(1).performClick();
		copy.findViewById(R.id.pay_btn).performClick();
		result = next(copy);
		assertTrue(result.getBooleanExtra("key_iscopy", false));
		assertEquals(48.0, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);
		Activity done = Robolectric.buildActivity(ActivityPayResult.class, result).setup().get();
		assertEquals(done.getString(R.string.activitypaymentmain_tip93),
				((TextView) done.findViewById(R.id.tip)).getText().toString());
		// The copy-job result shows tip93 and hides the pick-up button.
		assertEquals(View.GONE, done.findViewById(R.id.get).getVisibility());
	}

	/**
	 * Builds a success result screen for an online order. store is passed as key_storeid, and
	 * swiped sets key_already_swip.
	 */
	private static Activity paidResult(int order, boolean swiped, int store) {
		return Robolectric.buildActivity(ActivityPayResult.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityPayResult.class).putExtra("is_success_key", true).putExtra("key_is_offline_pay", false)
				.putExtra("key_orderid", order).putExtra("key_storeid", store).putExtra("key_already_swip", swiped))
				.setup().get();
	}

	@Test
	public void paymentResultShowsPickUpCodeAndStoresThenPicksUp() throws Exception {
		loginAs(ANN, "123456");
		int order = newOrder(1, 1);
		call("/app/printService/buildPayUrl", "id", order, "payManner", 2, "storeId", 1);
		String code = call("/app/myOrder/orderDetail", "id", order).getJSONObject("data").getString("pickUpCode");
		// Store -1 is passed here. The screen still shows the order's pick-up code and fills a
		// list of print points.
		Activity a = paidResult(order, false, -1);
		await(() -> code.equals(((TextView) a.findViewById(R.id.get_code)).getText().toString()));
		await(() -> ((ViewGroup) a.findViewById(R.id.print_point_list)).getChildCount() > 0);
		a.findViewById(R.id.get).performClick();
		Intent remind = next(a);
		assertEquals(order, remind.getIntExtra("order_id", 0));
	}

	@Test
	public void swipedPickUpFromResultFailsOn3003AndTells3004() throws Exception {
		loginAs(ANN, "123456");
		int order = newOrder(1, 1);
		call("/app/printService/buildPayUrl", "id", order, "payManner", 2, "storeId", 1);
		// A result marked as already swiped at store 4: the pick-up button opens
		// ActivityPickupResult with key_type 4 and failure, and no money is returned, so the
		// balance stays at 49.8.
		Activity a = paidResult(order, true, 4);
		a.findViewById(R.id.get).performClick();
		Intent failed = next(a);
		assertEquals(ActivityPickupResult.class.getName(), failed.getComponent().getClassName());
		assertEquals(4, failed.getIntExtra("key_type", 0));
		assertFalse(failed.getBooleanExtra("is_success_key", true));
		assertEquals(49.8, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);

		// once refunded on request, the order is closed: 3004
		call("/app/myOrder/refund", "id", order);
		assertEquals(50.0, BackendServer.account(ANN).get("balanceF").getAsDouble(), 0.001);
		a.findViewById(R.id.get).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
