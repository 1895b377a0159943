/*
 * Drives WebViewActivity against BackendServer, using JobTestBase's login and wait helpers. A page
 * opened by type loads a URL carrying the session token. The page's H5CALLCLIENT bridge is then
 * called directly to share, open a native screen and close the page. The page's file chooser must
 * hand a picked result back to the page, and a type the server lacks shows the failed view.
 */
package com.welnotia.print.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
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

	/**
	 * Calls the bridge's callClient(action, json) as page script would. It then idles the main
	 * looper so that whatever the bridge posted there has run before the test checks.
	 */
	private static void callClient(WebViewActivity page, int action, String json) throws Exception {
		WebView web = page.findViewById(R.id.web);
		Object bridge = shadowOf(web).getJavascriptInterface("H5CALLCLIENT");
		Method call = bridge.getClass().getMethod("callClient", int.class, String.class);
		// getMethod finds only public methods, but if the bridge's own class is not public, invoke
		// still needs setAccessible.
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
		// With this package installed, a share platform that looks it up through isClientValid
		// reports onComplete instead of onError.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// Points before the share, so the wait below can see them rise.
		int points = BackendServer.account("13800000001").get("point").getAsInt();

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 3)).setup().get();
		WebView web = page.findViewById(R.id.web);
		// The URL may be loaded only after setup returns, so the test waits for it.
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// Type 3 from TYPE_KEY becomes the /h5/3 path, and the query carries HttpClient's token
		// right before a w parameter.
		assertTrue(url, url.startsWith(BackendServer.baseUrl() + "/h5/3?")
				&& url.contains("&token=" + HttpClient.getInstance().getValue("token") + "&w="));

		// share (a task: points are added), open a screen, close
		callClient(page, 1, "{\"clickUrl\":\"" + url + "\",\"title\":\"Earn points\",\"content\":\"Print\",\"isTask\":true}");
		// isTask true makes this share earn points. The share opens a chooser dialog, and its
		// first item is tapped.
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		await(() -> BackendServer.account("13800000001").get("point").getAsInt() > points);
		assertEquals(app.getString(R.string.ssdk_recomm_share_completed), toast());
		// Action 2 starts the class named in path, and each key of the params object becomes an
		// extra. The number array w arrives as the double array {0.5, 2.0}.
		callClient(page, 2, "{\"path\":\"com.welnotia.print.order.MyOrderActivity\",\"params\":[{\"tab\":1,\"w\":[0.5,2]}]}");
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("tab", 0));
		assertEquals(2.0, opened.getDoubleArrayExtra("w")[1], 0);
		callClient(page, 2, "{\"path\":\"com.welnotia.print.order.MyOrderActivity\"}");
		assertEquals(MyOrderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// A file input, with a camera installed: the chooser's pick reaches the page
		ResolveInfo camera = new ResolveInfo();
		// A camera activity for ACTION_IMAGE_CAPTURE is registered so that intent resolves while
		// the page builds its file-picking intent.
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Uri[][] picked = new Uri[1][];
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {"image/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, params);
		Intent files = shadowOf(page).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/external/images/1");
		// The picked image comes back as the result's data Uri and must be the first element
		// handed to the page's callback.
		shadowOf(page).receiveResult(files, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, picked[0][0]);
		callClient(page, 3, "");
		assertTrue(page.isFinishing());

		// A type the server has no page for shows the failed view
		WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 99)).setup().get();
		await(() -> none.findViewById(R.id.base_failed).getVisibility() == View.VISIBLE);
	}
}
