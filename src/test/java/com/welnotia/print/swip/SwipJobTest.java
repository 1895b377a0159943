/*
 * Tests the scanner screen, first through a real decode of a QR code drawn into a fake camera
 * preview frame. The other tests call resultBack directly with decoded text, which the screen
 * routes to pay, copy, file or pick-up screens or to a toast. A code scanned while logged out is
 * replayed after login. With the pick-up reminder type, a printer's code pays for, or reports on,
 * a given order. The login helper drives the real login screen, and next() polls for the next
 * started activity.
 */
package com.welnotia.print.swip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.pay.ActivityPayCopy;
import com.welnotia.print.pay.ActivityPayOffline;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.process.CommitOrderBean;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.process.ProcessApi;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 26: a code scanned with the camera, routed by its first character. */
public class SwipJobTest extends JobTestBase {

	/**
	 * The preview is 320×240, so an NV21 frame holds W*H = 76,800 luma bytes followed by 38,400
	 * interleaved chroma bytes.
	 */
	private static final int W = 320, H = 240;

	/** Logs in through the login screen and returns it, finished with its result. */
	public static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes once the server accepts the credentials; its result code is
		// used by the replay test.
		await(login::isFinishing);
		return login;
	}

	private static ActivitySwipOneSwip scanner(int type, int orderId) {
		// The camera permission is granted before setup, so the scanner can open its camera while
		// it is created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySwipOneSwip.class)
				.putExtra(ActivitySwipOneSwip.KEY_TYPE, type).putExtra(ActivitySwipOneSwip.KEY_ORDER_NUM_KEY, orderId);
		return Robolectric.buildActivity(ActivitySwipOneSwip.class, intent).setup().get();
	}

	/** Hands the camera's preview callback an NV21 frame showing the text as a QR code. */
	private static void showCode(Activity scanner, String text) throws Exception {
		// The scanner's private mCamera is read by reflection, and its preview size is set so the
		// frame is interpreted as 320×240.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(W, H);
		camera.setParameters(p);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] nv21 = new byte[W * H * 3 / 2];
		// Luma 255 makes a white background, and chroma 128 carries no colour.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Dark modules of the 200×200 code get luma 0 at offset (60, 20), filling
					// columns 60–259 and rows 20–219 inside the 320×240 frame.
					nv21[(20 + y) * W + 60 + x] = 0;
				}
			}
		}
		// The shadow hands the frame to the preview callback the scanner registered, as the camera
		// would.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static Intent next(Activity a) {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it popped; polling stops at the
		// first non-null one.
		await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String nextActivity(Activity a) {
		return next(a).getComponent().getClassName();
	}

	@Test
	public void aPrinterCodeScannedFromHomeOpensThatStoresPickUpList() throws Exception {
		login("13800000001", "123456");
		ActivitySwipOneSwip scanner = scanner(ActivitySwipOneSwip.TYPE_GET_SWIP, 0);
		// an unknown code is told and scanning goes on
		showCode(scanner, "9999");
		// An unknown code only shows a toast, and the same scanner then decodes the next frame.
		await(() -> scanner.getString(R.string.activityswiponeswip_error1).equals(toast()));
		showCode(scanner, "https://print.example/p?x=1&code=10001");
		Intent list = next(scanner);
		assertEquals(PickUpListActivity.class.getName(), list.getComponent().getClassName());
		// The URL's code parameter 10001 leads to the pick-up list of store 1.
		assertEquals(1, list.getIntExtra("store_id", -1));
	}

	@Test
	public void codesRoutedByFirstCharacter() {
		login("13800000001", "123456");
		ActivitySwipOneSwip scanner = scanner(ActivitySwipOneSwip.TYPE_GET_SWIP, 0);
		// resultBack skips the camera and routes the text as though it had been decoded.
		scanner.resultBack("30001");
		Intent offline = next(scanner);
		assertEquals(ActivityPayOffline.class.getName(), offline.getComponent().getClassName());
		// The offline pay screen receives the backend's price of 7.0, compared within 0.001.
		assertEquals(7.0, ((BeanPayInfo) offline.getSerializableExtra("key_pay_info_bean")).totalPrice, 0.001);
		scanner.resultBack("http://print.example/copy?code=40001");
		assertEquals(ActivityPayCopy.class.getName(), nextActivity(scanner));
		scanner.resultBack("50001");
		// The same code gives a toast the first time and opens MyFileActivity the second time.
		await(() -> scanner.getString(R.string.activityswiponeswip_tip22).equals(toast()));
		scanner.resultBack("50001");
		assertEquals(MyFileActivity.class.getName(), nextActivity(scanner));
		scanner.resultBack("2000");
		await(() -> "Unknown exchange code".equals(toast()));
		scanner.resultBack("weixin://pay");
		// These toasts are checked without waiting, so such codes are answered with no server
		// round trip.
		assertEquals(scanner.getString(R.string.activityswiponeswip_tip23), toast());
		scanner.resultBack("https://print.example/news");
		assertEquals(scanner.getString(R.string.activityswiponeswip_tip24), toast());
	}

	@Test
	public void aCodeThatNeedsALoginIsReplayedAfterIt() {
		ActivitySwipOneSwip scanner = scanner(ActivitySwipOneSwip.TYPE_GET_SWIP, 0);
		scanner.resultBack("30001");
		// Logged out, the scanner shows a toast and starts the login screen while keeping the
		// code.
		assertEquals(scanner.getString(R.string.activityswiponeswip_tip21), toast());
		Intent toLogin = shadowOf(scanner).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = login("13800000001", "123456");
		// Returning the login screen's result code makes the scanner replay the kept code, which
		// then opens the offline pay screen.
		shadowOf(scanner).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals(ActivityPayOffline.class.getName(), nextActivity(scanner));
	}

	@Test
	public void anOrderIsPaidByItsCodeOrAtThePrinterFromThePickUpReminder() {
		login("13800000001", "123456");
		CommitOrderBean order = new CommitOrderBean();
		order.fileId = 1000;
		order.from = order.to = order.copies = 1;
		order.storeId = 1;
		int[] orderId = new int[1];
		// The order is submitted through the app's API. onFailed does nothing, so a failure leaves
		// the id at 0 and the wait below never succeeds.
		ProcessApi.submitOrder(RuntimeEnvironment.getApplication(), order, new JsonResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				orderId[0] = response.optJSONObject("data").optInt("orderId");
			}

			@Override
			public void onFailed(int statusCode, Throwable error, JSONObject response) {
			}
		});
		await(() -> orderId[0] != 0);

		ActivitySwipOneSwip scanner = scanner(ActivitySwipOneSwip.TYPE_GET_SWIP, 0);
		// The code is made of "8", the order id and a suffix; the pay screen it opens carries that
		// order id and store id 2.
		scanner.resultBack("8" + orderId[0] + "AAA2");
		Intent pay = next(scanner);
		assertEquals(ActivityPayOnline.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderId[0], pay.getIntExtra("key_order_id", 0));
		assertEquals(2, pay.getIntExtra("key_store_id", 0));

		// from the reminder a printer's code asks for the unpaid order's payment there
		ActivitySwipOneSwip atPrinter = scanner(ActivitySwipOneSwip.TYPE_GET_LIST, orderId[0]);
		// In reminder mode the scanner carries the order id, so this printer code opens online
		// payment of that order with type 2 at store 3.
		atPrinter.resultBack("10003");
		Intent payHere = next(atPrinter);
		assertEquals(ActivityPayOnline.class.getName(), payHere.getComponent().getClassName());
		assertEquals(2, payHere.getIntExtra("key_type", 0));
		assertEquals(3, payHere.getIntExtra("key_store_id", 0));

		// once printed, its code at a printer tells that the order is done
		call("/app/printService/buildPayUrl", "id", orderId[0], "payManner", 2, "storeId", 1);
		call("/app/printService/print", "id", orderId[0], "storeId", 1);
		scanner(ActivitySwipOneSwip.TYPE_GET_LIST, orderId[0]).resultBack("10001");
		// The done state is shown in a dialog whose title is the activityswiponeswip_tip19 string.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activityswiponeswip_tip19),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_title)).getText().toString());
	}
}
