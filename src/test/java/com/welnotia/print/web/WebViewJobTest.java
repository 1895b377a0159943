package com.welnotia.print.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.welnotia.print.JobTestBase;
import com.welnotia.print.R;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.order.MyOrderActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewJobTest extends JobTestBase {

	private static void callClient(WebViewActivity page, int action, String json) throws Exception {
		WebView web = page.findViewById(R.id.web);
		Object bridge = shadowOf(web).getJavascriptInterface("H5CALLCLIENT");
		Method call = bridge.getClass().getMethod("callClient", int.class, String.class);
		call.setAccessible(true);
		call.invoke(bridge, action, json);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pageByTypeWithTokenAndItsBridge() throws Exception {
		loginAs("13800000001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		int points = BackendServer.account("13800000001").get("point").getAsInt();

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 3)).setup().get();
		WebView web = page.findViewById(R.id.web);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(BackendServer.baseUrl() + "/h5/3?")
				&& url.contains("&token=" + HttpClient.getInstance().getValue("token") + "&w="));

		// share (a task: points are added), open a screen, close
		callClient(page, 1, "{\"clickUrl\":\"" + url + "\",\"title\":\"Earn points\",\"content\":\"Print\",\"isTask\":true}");
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		await(() -> BackendServer.account("13800000001").get("point").getAsInt() > points);
		assertEquals(app.getString(R.string.ssdk_recomm_share_completed), toast());
		callClient(page, 2, "{\"path\":\"com.welnotia.print.order.MyOrderActivity\",\"params\":[{\"tab\":1}]}");
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("tab", 0));
		callClient(page, 3, "");
		assertTrue(page.isFinishing());

		// A type the server has no page for shows the failed view
		WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 99)).setup().get();
		await(() -> none.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
	}
}
