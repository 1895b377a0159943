/*
 * Drives the points mall screens against the in-process backend: the home page's balance, banner
 * and paged product grid; the product detail with its login gate, confirmation and exchange; the
 * result screen; and the server's rejections when price or stock change. Tests edit
 * BackendServer.data() directly, and the next request sees the change. dialog and titled wait for
 * the newest visible NormalDialog and check its message or title. open starts a detail screen and
 * returns only after its data has arrived.
 */
package com.welnotia.print.ecshop.integral;

import static com.welnotia.print.library.LibraryJobTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.result.ActivityExchangeResult;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.ScrollerViewPager;
import com.welnotia.print.widget.refresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PointsMallJobTest extends JobTestBase {

	@Test
	public void mallHomeShowsPointsBannerAndPagedGrid() {
		// Thirty products with ids 10 to 39 are appended. The grid then shows 30 at first and
		// reaches 33 only after loading more, so the first page stops before the end of the
		// catalogue.
		for (int i = 10; i < 40; i++) {
			BackendServer.data().getAsJsonArray("products").add(JsonParser.parseString("{\"id\":" + i
					+ ",\"name\":\"Pen " + i + "\",\"img\":\"/upload/product-1.png\",\"point\":5,\"exchangeMethod\":0,\"inventory\":1,\"des\":[]}"));
		}
		loginAs("13800000001", "123456");
		ActivityIntegralECshopMain a = Robolectric.buildActivity(ActivityIntegralECshopMain.class).setup().get();
		GridView grid = a.findViewById(R.id.enterprise_recommond_select);
		ScrollerViewPager banner = a.findViewById(R.id.library_banner);
		// Both adapters are set only after the backend answers, so the test polls before reading
		// them.
		await(() -> grid.getAdapter() != null && banner.getAdapter() != null);
		// The balance shown is the logged-in account's 200 points, the same figure the exchange
		// dialog later quotes.
		assertEquals("200", ((TextView) a.findViewById(R.id.jifen_tv)).getText().toString());
		assertEquals(30, grid.getAdapter().getCount());
		// The first banner item is expected to open product 1, and grid cell 1 to open product 2,
		// so cells follow product order.
		banner.getChildAt(0).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(ActivityProductDetail.KEY_PRODUCT_ID, 0));
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra(ActivityProductDetail.KEY_PRODUCT_ID, 0));

		PullToRefreshScrollView scroll = a.findViewById(R.id.pull_scroll);
		// Scrolling the inner view to its bottom first makes the upward drag start at the end of
		// the content.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pullUp(scroll);
		// 30 first-page items plus the 3 the next page brings gives 33.
		await(() -> grid.getAdapter().getCount() == 33);
	}

	static Dialog dialog(String message) {
		// Polls until the newest dialog is a NormalDialog and is showing, then compares its
		// message text and returns it so the caller can press a button.
		await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.normal_dialog_message)).getText().toString());
		return d;
	}

	/**
	 * Starts the detail screen for the given product id and returns once the name view has text,
	 * which means the detail request has finished.
	 */
	static ActivityProductDetail open(int id) {
		ActivityProductDetail a = Robolectric.buildActivity(ActivityProductDetail.class,
				new Intent().putExtra(ActivityProductDetail.KEY_PRODUCT_ID, id)).setup().get();
		TextView name = a.findViewById(R.id.name);
		await(() -> name.getText().length() > 0);
		return a;
	}

	@Test
	public void productDetailAndExchange() {
		ActivityProductDetail store = open(2);
		assertEquals("Notebook", ((TextView) store.findViewById(R.id.name)).getText().toString());
		// Product 2 is expected to show a store name and a distance such as 850m or 1.2km.
		assertTrue(((TextView) store.findViewById(R.id.store_name)).getText().length() > 0);
		assertTrue(((TextView) store.findViewById(R.id.store_distance)).getText().toString().matches("[0-9.]+k?m"));
		// For this product the exchange button stays disabled.
		assertFalse(store.findViewById(R.id.exchange_btn).isEnabled());

		ActivityProductDetail a = open(1);
		// rest_num shows product 1's remaining stock, 20.
		assertEquals("20", ((TextView) a.findViewById(R.id.rest_num)).getText().toString());
		// No one is logged in yet, so exchange opens LoginActivity instead of asking for
		// confirmation.
		a.findViewById(R.id.exchange_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001", "123456");
		a.findViewById(R.id.exchange_btn).performClick();
		// The confirmation quotes the price of 100 and the balance of 200. Pressing the positive
		// button sends the exchange.
		dialog("兑换需要100积分，你当前有200积分，确认兑换吗？").findViewById(R.id.normal_dialog_positive).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent result = shadowOf(a).getNextStartedActivity();
		// The started result intent carries a success flag. Both the local login and the server
		// account now hold 200 − 100 = 100 points, and the detail screen finishes itself.
		assertTrue(result.getBooleanExtra("is_success_key", false));
		assertEquals(100, AppConfig.currentLogin.point);
		assertEquals(100, BackendServer.account("13800000001").get("point").getAsInt());
		assertTrue(a.isFinishing());

		// The result screen is built from that same intent: it shows the card number from key_num
		// and a line naming the 100 points and the product.
		ActivityExchangeResult r = Robolectric.buildActivity(ActivityExchangeResult.class, result).setup().get();
		TextView card = r.findViewById(R.id.card_num_tv);
		assertEquals("卡号：" + result.getStringExtra("key_num"), card.getText().toString());
		assertEquals("你已使用100积分兑换“Phone top-up card 10”", ((TextView) r.findViewById(R.id.reason)).getText().toString());
		r.onBackPressed();
		Intent back = shadowOf(r).getNextStartedActivity();
		assertEquals(ActivityIntegralECshopMain.class.getName(), back.getComponent().getClassName());
		// Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// a detail that failed to load has no picture to open
		BackendServer.stop();
		ActivityProductDetail failed = Robolectric.buildActivity(ActivityProductDetail.class,
				new Intent().putExtra(ActivityProductDetail.KEY_PRODUCT_ID, 1)).setup().get();
		// With the backend stopped, the detail shows base_failed. A header-image click then starts
		// nothing, because no picture was loaded.
		await(() -> failed.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
		failed.findViewById(R.id.header_img).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());
	}

	/**
	 * Same as dialog, but it compares the title with the given string resource instead of the
	 * message.
	 */
	static Dialog titled(int title) {
		await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(d.getContext().getString(title), ((TextView) d.findViewById(R.id.normal_dialog_title)).getText().toString());
		return d;
	}

	/**
	 * Returns the live JSON of a product, assuming products are stored in id order starting at 1,
	 * so index id − 1. Edits to it affect the next server answer.
	 */
	private static JsonObject product(int id) {
		return BackendServer.data().getAsJsonArray("products").get(id - 1).getAsJsonObject();
	}

	@Test
	public void exchangeChecksPointsAndStock() {
		loginAs("13800000002", "654321");
		ActivityProductDetail a = open(1);
		a.findViewById(R.id.exchange_btn).performClick();
		// The second account has 30 points against a price of 100, a shortfall of 70. Confirming
		// sends the user to WebViewActivity.
		dialog("你的积分不足，还差70积分").findViewById(R.id.normal_dialog_positive).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Clearing the current login logs the second account out before the first logs in.
		AppConfig.currentLogin = null;

		loginAs("13800000001", "123456");
		// The screen loads with a price of 100. The change below is seen only by the exchange
		// request, so the server rejects a price the client did not show.
		ActivityProductDetail b = open(1);
		// the server's price rose above the balance: 3001
		product(1).addProperty("point", 250);
		b.findViewById(R.id.exchange_btn).performClick();
		// Confirming tip14 sends the exchange; the rejection then appears as tip15, which is
		// simply dismissed.
		titled(R.string.activityproductdetail_tip14).findViewById(R.id.normal_dialog_positive).performClick();
		titled(R.string.activityproductdetail_tip15).dismiss();
		// sold out meanwhile: 3002, and "see others" closes the screen
		product(1).addProperty("point", 100);
		product(1).addProperty("inventory", 0);
		// The price is back within the balance, but the stock is now zero, so the server rejects
		// the exchange for a different reason.
		b.findViewById(R.id.exchange_btn).performClick();
		titled(R.string.activityproductdetail_tip14).findViewById(R.id.normal_dialog_positive).performClick();
		titled(R.string.activityproductdetail_tip18).findViewById(R.id.normal_dialog_positive).performClick();
		// Pressing the tip18 button finishes the screen without starting another one. The server
		// balance is still 200, so neither rejected attempt spent any points.
		assertTrue(b.isFinishing());
		assertEquals(200, BackendServer.account("13800000001").get("point").getAsInt());
		assertNull(shadowOf(b).getNextStartedActivity());
	}
}
