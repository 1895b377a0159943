/*
 * Tests the print settings screen end to end: it opens PrintTypeSetActivity on an uploaded text
 * file, changes range, copies, duplex and colour, and reads back the price tip. Each expected
 * price is worked out from the per-page price ranges on the backend. Orders are then submitted and
 * followed into the result, payment or pick-up screens. Two smaller tests cover the
 * customised-service picker and the SlideButton knob.
 */
package com.welnotia.print.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.pay.PaymentApi;
import com.welnotia.print.result.ActivitySelectAddrs;
import com.welnotia.print.result.ActivitySubmitOrderResult;
import com.welnotia.print.widget.SlideButton;
import com.welnotia.print.widget.wheelview.WheelView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: print settings with their price, then the order. */
public class PrintTypeSetJobTest extends JobTestBase {

	/**
	 * Swap mode goes with print point 1 and normal mode with print_id -1. The screen counts as
	 * ready once the price tip has any text, so every test starts after the prices have loaded.
	 */
	private PrintTypeSetActivity open(ChooseFileBean file, boolean swap) {
		Intent intent = new Intent().putExtra("file_bean", file).putExtra("print_id", swap ? 1 : -1).putExtra("is_swap", swap);
		PrintTypeSetActivity activity = Robolectric.buildActivity(PrintTypeSetActivity.class, intent).setup().get();
		await(() -> price(activity).length() > 0);
		return activity;
	}

	private static String price(PrintTypeSetActivity activity) {
		return ((TextView) activity.findViewById(R.id.set_type_price_range_tip)).getText().toString();
	}

	private static void chooseColour(PrintTypeSetActivity activity, int item) {
		activity.findViewById(R.id.set_type_color).performClick();
		ChoosePrintFileJobTest.dialogItem(item);
	}

	/** Turns the two wheels of the page range dialog to the given rows and confirms. */
	private static void pageRange(PrintTypeSetActivity activity, int from, int to) {
		// The wheels take zero-based rows, so rows 2 and 6 mean pages 3 to 7.
		activity.findViewById(R.id.set_type_print_range_container).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.one_row)).setCurrentItem(from);
		((WheelView) dialog.findViewById(R.id.two_row)).setCurrentItem(to);
		dialog.findViewById(R.id.ok_dialog).performClick();
	}

	private static void tapSwitch(SlideButton slide) {
		// Only an ACTION_UP at (1, 1) is sent, with equal down and event times; the switch is
		// expected to toggle on that event alone.
		long now = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void settingsPriceAndSubmit() throws Exception {
		loginAs("13800000001", "123456");
		ChooseFileBean file = PrintJobs.upload(PrintJobs.textFile("seven.txt", 270), 7);
		PrintTypeSetActivity activity = open(file, false);
		// 7 pages mono simplex at 0.20 to 0.30 a page
		assertEquals("预计 ¥1.40～¥2.10", price(activity));
		// An end row before the start row is refused with a toast instead of setting a range.
		pageRange(activity, 2, 0);
		assertEquals(activity.getString(R.string.please_choose_right_page), toast());
		pageRange(activity, 2, 6);
		assertEquals("共5页，第3页至第7页", ((TextView) activity.findViewById(R.id.set_type_print_range)).getText().toString());
		EditText copies = (EditText) activity.findViewById(R.id.plus_reduce_edit);
		// Two copies of the five chosen pages give 10 × 0.20 = 2.00 and 10 × 0.30 = 3.00.
		copies.setText("2");
		assertEquals("预计 ¥2.00～¥3.00", price(activity));
		// duplex: 2 sheets at 0.30 to 0.45 and the odd last page at 0.20 to 0.30, twice
		tapSwitch((SlideButton) activity.findViewById(R.id.set_type_slide));
		assertEquals("预计 ¥1.60～¥2.40", price(activity));
		chooseColour(activity, 1);
		assertEquals("彩色", ((TextView) activity.findViewById(R.id.set_type_color_tip)).getText().toString());
		// colour duplex: 2 × 1.80 + 1.00 and 2 × 2.50 + 1.50, twice
		assertEquals("预计 ¥9.20～¥13.00", price(activity));

		activity.findViewById(R.id.set_type_commmit_order).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivitySubmitOrderResult.class.getName(), result.getComponent().getClassName());
		assertTrue(result.getBooleanExtra("is_success_key", false));
		String code = result.getStringExtra("key_code");
		assertEquals(6, code.length());
		// the link to choose another pick-up point
		ActivitySubmitOrderResult submitted = Robolectric.buildActivity(ActivitySubmitOrderResult.class, result).setup().get();
		TextView other = (TextView) submitted.findViewById(R.id.type2);
		assertEquals(submitted.getString(R.string.activitypaymentmain_tip94), other.getText().toString());
		other.performClick();
		assertEquals(ActivitySelectAddrs.class.getName(), shadowOf(submitted).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swapOrderIsPaidThenPrinted() throws Exception {
		loginAs("13800000001", "123456");
		PrintTypeSetActivity activity = open(PrintJobs.upload(PrintJobs.textFile("one.txt", 3), 7), true);
		activity.findViewById(R.id.set_type_commmit_order).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPayOnline.class.getName(), pay.getComponent().getClassName());
		// The pay screen is expected with key_type 2 and with the order id that the payment call
		// below reads back.
		assertEquals(2, pay.getIntExtra("key_type", 0));
		// the pay screen pays from the balance and answers OK
		PrintJobs.answer(h -> PaymentApi.buildPrintServicePayUrl(activity, pay.getIntExtra("key_order_id", 0), 2, 1, h));
		// Feeding RESULT_OK back as the pay screen's answer is what moves the settings screen on
		// to the printing screen.
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(PickUpResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapsBeforeThePricesArrive() throws Exception {
		loginAs("13800000001", "123456");
		Intent intent = new Intent().putExtra("file_bean", PrintJobs.upload(PrintJobs.textFile("seven.txt", 270), 7));
		// the prices asked for in onCreate come in at a later turn of the main looper
		PrintTypeSetActivity activity = Robolectric.buildActivity(PrintTypeSetActivity.class, intent).create().get();
		activity.findViewById(R.id.set_type_color).performClick();
		tapSwitch((SlideButton) activity.findViewById(R.id.set_type_slide));
		// The price that arrives reflects the duplex tap but not colour: 3 × 0.30 + 0.20 = 1.10
		// and 3 × 0.45 + 0.30 = 1.65.
		await(() -> price(activity).contains("～"));
		// mono duplex: 3 sheets and the odd last page
		assertEquals("预计 ¥1.10～¥1.65", price(activity));
	}

	@Test
	public void customisedServicesAreChosen() {
		ArrayList<SetTypeServicePriceBean> services = new ArrayList<>();
		for (int type = 1; type <= 2; type++) {
			SetTypeServicePriceBean service = new SetTypeServicePriceBean();
			service.type = type;
			service.name = "service " + type;
			services.add(service);
		}
		// Type 2 comes in already checked as a JSON list. Clicking row 0 adds type 1, and
		// confirming returns both as "[1,2]".
		Intent intent = new Intent().putExtra("choose_bean", services).putExtra("checked", "[2]");
		ChooseCustomisedServiceActivity activity = Robolectric.buildActivity(ChooseCustomisedServiceActivity.class, intent).setup().get();
		shadowOf((ListView) activity.findViewById(R.id.choose_service_list)).performItemClick(0);
		activity.findViewById(R.id.right_content).performClick();
		assertEquals("[1,2]", shadowOf(activity).getResultIntent().getStringExtra("choose_bean"));
	}

	@Test
	public void switchKnobFollowsItsState() throws Exception {
		SlideButton slide = new SlideButton(BackendCalls.app());
		new FrameLayout(BackendCalls.app()).addView(slide);
		// The knob position is read through reflection from SlideButton's private field start.
		Field knob = SlideButton.class.getDeclaredField("start");
		knob.setAccessible(true);
		// checked before it is first drawn: drawn at the right end
		slide.setcheck(true);
		// Layout gives the switch 100 × 40 pixels before the first draw, and the checked knob is
		// then expected at 80.
		slide.layout(0, 0, 100, 40);
		slide.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
		assertEquals(80, knob.getInt(slide));
		// a second tap while the first one still slides: the knob ends where the second sends it
		tapSwitch(slide);
		tapSwitch(slide);
		// Half a second lets the slide finish. Two taps starting from checked end at checked
		// again, with the knob back at 80.
		Thread.sleep(500);
		assertTrue(slide.getIscheck());
		assertEquals(80, knob.getInt(slide));
	}

	@Test
	public void sheetLimitAndColourWithoutDuplex() throws Exception {
		// colour only single-sided, at one price
		JsonArray plans = BackendServer.data().getAsJsonArray("cities").get(0).getAsJsonObject().getAsJsonArray("printPricing");
		// Edits to BackendServer.data() change what the backend serves next, so they are made
		// before the screen asks for prices.
		plans.remove(3);
		plans.get(2).getAsJsonObject().addProperty("priceMaxF", 1.0);
		loginAs("13800000002", "654321");
		PrintTypeSetActivity activity = open(PrintJobs.upload(PrintJobs.textFile("seven.txt", 270), 7), false);
		EditText copies = (EditText) activity.findViewById(R.id.plus_reduce_edit);
		SlideButton slide = (SlideButton) activity.findViewById(R.id.set_type_slide);
		// 300 sheets: 42 copies of 7 single-sided sheets, 75 of 4 double-sided ones
		copies.setText("50");
		// The limit is 300 sheets. 42 × 7 = 294 fits and 43 × 7 = 301 does not, so 50 is cut to 42
		// with a toast. The price is then 294 × 0.20 = 58.80 to 294 × 0.30 = 88.20.
		assertEquals("42", copies.getText().toString());
		assertEquals(activity.getString(R.string.set_type_toast1), toast());
		assertEquals("预计 ¥58.80～¥88.20", price(activity));
		tapSwitch(slide);
		copies.setText("75");
		// Double-sided, a copy takes 4 sheets, so 75 × 4 = 300 is just within the limit.
		assertEquals("75", copies.getText().toString());
		// colour has no duplex plan: single-sided again, and the copies with it
		chooseColour(activity, 1);
		assertFalse(slide.isEnabled() || slide.getIscheck());
		// Going back to single-sided cuts the 75 copies to 42 again. The 294 sheets at 1.00 each
		// are shown as one figure, 294.00, because both ends of the range are equal.
		assertEquals("42", copies.getText().toString());
		assertEquals("预计 ¥294.00", price(activity));
		activity.findViewById(R.id.set_type_commmit_order).performClick();
		// The submit is only expected to start some next screen; which one is not checked.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}
}
