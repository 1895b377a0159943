/*
 * Tests sharing from a successful pick-up's result screen. share() opens that screen, taps
 * left_view, waits for a new share dialog and clicks the platform at the given position. When a
 * logged-in user shares a task to WeChat with its package installed, the popup must show exactly
 * the points the server added. Logged out, a share completes with only a toast and no popup, and
 * WeChat without its app gives a no-platform toast.
 */
package com.welnotia.print.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.swip.SwipJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 41: sharing a pick-up through the share dialog, and the points reward of a task share. */
public class ShareJobTest extends JobTestBase {

	/** Shares from a successful pick-up's result screen to the platform at the dialog's position. */
	private static ActivityPickupResult share(int which) {
		ActivityPickupResult screen = Robolectric.buildActivity(ActivityPickupResult.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityPickupResult.class).putExtra("is_success_key", true))
				.setup().get();
		// The latest dialog can remain from an earlier share, so the new one is found by comparing
		// identity with the one saved before the tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.left_view).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return screen;
	}

	@Test
	public void aTaskShareToWeChatEarnsPointsShownInAPopup() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering the package makes the package manager report WeChat as installed, which the
		// share at position 0 needs; the second test skips this.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		SwipJobTest.login("13800000001", "123456");
		// Points are read before sharing, so the expected reward is the difference rather than an
		// absolute value.
		int before = BackendServer.account("13800000001").get("point").getAsInt();
		share(0);
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int reward = BackendServer.account("13800000001").get("point").getAsInt() - before;
		assertEquals(String.valueOf(reward), ((TextView) popup.getContentView().findViewById(R.id.get_points)).getText().toString());
	}

	@Test
	public void aShareThatIsNoTaskGetsNoPopupAndWeChatNeedsItsApp() {
		// not logged in: the server marks the content as no task
		ActivityPickupResult screen = share(2);
		await(() -> screen.getString(R.string.ssdk_recomm_share_completed).equals(toast()));
		// Idling the main looper runs any posted work first, so a popup shown late could not slip
		// past the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// No WeChat package is installed in this test, so position 0 ends in the no-platform
		// toast.
		share(0);
		await(() -> screen.getString(R.string.no_platform_share).equals(toast()));
	}
}
