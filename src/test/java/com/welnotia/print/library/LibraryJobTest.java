/*
 * Drives the document library screens against the in-process backend: the home page's banner and
 * category sections with pull-down reload; search by typed keyword, hot-search chip and category,
 * with paging; the five-entry search history; and book detail preview and purchase with points.
 * Helpers stand in for the user: type fills the search box and presses search, pause advances the
 * main looper past the list request delay, pullUp drags a view upward, and dialog waits for the
 * newest NormalDialog with a given message. pullUp is also used by the points mall tests.
 */
package com.welnotia.print.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.JobTestBase;
import com.google.gson.JsonParser;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.ImageViewActivity;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.process.PrintTypeSetActivity;
import com.welnotia.print.process.SetTypeBean;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.backend.BackendServer;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.ScrollerViewPager;
import com.welnotia.print.widget.refresh.PullToRefreshListView;
import com.welnotia.print.widget.refresh.PullToRefreshScrollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LibraryJobTest extends JobTestBase {

	@Test
	public void libraryHomeShowsBannerAndSectionsAndReloads() {
		LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
		LinearLayout sections = a.findViewById(R.id.lib_main_list_container);
		ScrollerViewPager banner = a.findViewById(R.id.library_banner);
		// Three sections, one per category, plus the banner adapter, all appear only after the
		// backend answers.
		await(() -> sections.getChildCount() == 3 && banner.getAdapter() != null);
		banner.getChildAt(0).performClick();
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(LibBookDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(1, ad.getIntExtra("id", 0));

		View first = sections.getChildAt(0);
		// The first section is Exam guides, with two documents.
		assertEquals("Exam guides", ((TextView) first.findViewById(R.id.lib_item_name)).getText().toString());
		ListView docs = first.findViewById(R.id.lib_main_item_list);
		assertEquals(2, docs.getAdapter().getCount());
		View row = docs.getAdapter().getView(0, null, docs);
		assertEquals("English grammar drills.pdf", ((TextView) row.findViewById(R.id.library_item_name)).getText().toString());
		// Clicking row 0 opens document 2, and the section's more link opens search with that
		// category's name.
		docs.performItemClick(row, 0, 0);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
		first.findViewById(R.id.lib_main_itme_more).performClick();
		assertEquals("Exam guides", shadowOf(a).getNextStartedActivity().getStringExtra(LibSearchActivity.CATEGROY_NAME));

		// a new category on the server shows after a pull-down
		BackendServer.data().getAsJsonObject("library").getAsJsonArray("categories")
				.add(JsonParser.parseString("{\"id\":4,\"name\":\"Maps\"}"));
		// The new category gets a document of its own in the same reload.
		BackendServer.data().getAsJsonObject("library").getAsJsonArray("documents").add(JsonParser.parseString(
				"{\"id\":9,\"category\":4,\"fileName\":\"City map.pdf\",\"point\":5,\"img\":\"/upload/lib-9.png\"}"));
		((PullToRefreshScrollView) a.findViewById(R.id.lib_main_content_container)).setRefreshing();
		// setRefreshing starts the same reload a pull-down would, and the fourth section appears.
		await(() -> sections.getChildCount() == 4);
	}

	/**
	 * Puts the text in the search box and sends IME_ACTION_SEARCH, as the keyboard's search key
	 * would.
	 */
	private static void type(LibSearchActivity a, String text) {
		EditText edit = a.findViewById(R.id.search_content);
		edit.requestFocus();
		// The box is also registered as Robolectric's current focus, so code reading the
		// activity's focused view finds it.
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchByKeywordChipAndCategoryWithPaging() {
		// Adds 25 documents, ids 10 to 34, to category 3, which the later Reading list is expected
		// to show. Its expected 20 and then 26 rows imply one Reading document was already there.
		for (int i = 10; i < 35; i++) {
			BackendServer.data().getAsJsonObject("library").getAsJsonArray("documents").add(JsonParser.parseString(
					"{\"id\":" + i + ",\"category\":3,\"fileName\":\"Story " + i + "\",\"point\":5,\"img\":\"/upload/lib-9.png\"}"));
		}
		LibSearchActivity a = Robolectric.buildActivity(LibSearchActivity.class).setup().get();
		ViewGroup chips = a.findViewById(R.id.lib_hot_search_container);
		// Four hot-search chips arrive from the backend, the first being exam.
		await(() -> chips.getChildCount() == 4);
		assertEquals("exam", ((TextView) chips.getChildAt(0)).getText().toString());
		// A blank keyword only shows the search_toast message.
		type(a, "   ");
		assertEquals(a.getString(R.string.search_toast), toast());

		PullToRefreshListView results = a.findViewById(R.id.lib_search_list);
		ListView list = results.getRefreshableView();
		type(a, "grammar");
		// Each search waits out the delay before the list request, then polls for its answer.
		pause();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Clicking the second chip copies resume into the box and searches for it, giving the
		// single result Resume template.docx, which opens document 3.
		chips.getChildAt(1).performClick();
		pause();
		await(() -> list.getAdapter().getCount() == 1 && "Resume template.docx".equals(((LibraryMainItemBean.Item) list.getAdapter().getItem(0)).fileName));
		assertEquals("resume", ((EditText) a.findViewById(R.id.search_content)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
		type(a, "nothing like it");
		pause();
		// A keyword with no match leaves the adapter empty and shows the empty view with the
		// lib_search_no_data_tip title.
		await(() -> list.getAdapter().getCount() == 0 && list.getEmptyView() != null && list.getEmptyView().isShown());
		assertEquals(a.getString(R.string.lib_search_no_data_tip),
				((TextView) list.getEmptyView().findViewById(R.id.empty_title)).getText().toString());

		// a category's list, 20 a page
		LibSearchActivity c = Robolectric.buildActivity(LibSearchActivity.class,
				new Intent().putExtra(LibSearchActivity.CATEGROY_NAME, "Reading")).setup().get();
		// Opened with a category name, the screen lists that category at once, shows a back
		// button, and loads 20 rows on its first page.
		ListView clist = ((PullToRefreshListView) c.findViewById(R.id.lib_search_list)).getRefreshableView();
		pause();
		await(() -> clist.getAdapter() != null && clist.getAdapter().getCount() == 20);
		assertEquals(View.VISIBLE, c.findViewById(R.id.back).getVisibility());
		// Selecting row 19 brings the end of the list into view, so the pull up loads the next
		// page and the total rises from 20 to 26.
		clist.setSelection(19);
		pullUp(c.findViewById(R.id.lib_search_list));
		pause();
		await(() -> clist.getAdapter().getCount() == 26);
	}

	@Test
	public void searchHistoryKeepsFiveNewestFirstUntilCleared() {
		LibSearchActivity a = Robolectric.buildActivity(LibSearchActivity.class).setup().get();
		// Six searches are made. A fresh screen shows only the five newest, newest first, so k1
		// has dropped out.
		for (String k : new String[] { "k1", "k2", "k3", "k4", "k5", "k6" }) {
			type(a, k);
		}
		// A new screen is built, so the history must have been saved outside the first screen.
		LibSearchActivity b = Robolectric.buildActivity(LibSearchActivity.class).setup().get();
		ListView records = b.findViewById(R.id.lib_search_record_list);
		assertEquals(View.VISIBLE, b.findViewById(R.id.lib_record_container).getVisibility());
		String shown = "";
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			shown += ((TextView) records.getAdapter().getView(i, null, records)).getText() + " ";
		}
		assertEquals("k6 k5 k4 k3 k2 ", shown);
		// Tapping record 1 puts k5 in the box and hides the record scroll.
		records.performItemClick(null, 1, 0);
		assertEquals("k5", ((EditText) b.findViewById(R.id.search_content)).getText().toString());
		assertEquals(View.GONE, b.findViewById(R.id.lib_search_record_scroll).getVisibility());

		// Clear all hides the history container, and a fresh screen shows none either, so the
		// clearing is saved too.
		b.findViewById(R.id.lib_record_clear_all).performClick();
		assertEquals(View.GONE, b.findViewById(R.id.lib_record_container).getVisibility());
		LibSearchActivity c = Robolectric.buildActivity(LibSearchActivity.class).setup().get();
		assertEquals(View.GONE, c.findViewById(R.id.lib_record_container).getVisibility());
	}

	/**
	 * Polls until the newest dialog is a showing NormalDialog, checks its message and returns it
	 * so the caller can press a button.
	 */
	static Dialog dialog(String message) {
		await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.normal_dialog_message)).getText().toString());
		return d;
	}

	@Test
	public void bookDetailPreviewAndBuyWithPoints() {
		// Book 1's name, category with author, and price of 50 are shown before anyone logs in.
		LibBookDetailActivity a = Robolectric.buildActivity(LibBookDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		TextView name = a.findViewById(R.id.lib_book_name);
		await(() -> "Maths exam guide.pdf".equals(name.getText().toString()));
		assertEquals("Exam guides | J. Park", ((TextView) a.findViewById(R.id.lib_book_tip)).getText().toString());
		assertEquals("50 积分", ((TextView) a.findViewById(R.id.lib_book_point)).getText().toString());
		a.findViewById(R.id.lib_book_preview).performClick();
		// Without a login, both preview and buy send the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.lib_book_buy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001", "123456");
		a.findViewById(R.id.lib_book_preview).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), preview.getComponent().getClassName());
		// Once logged in, preview opens ImageViewActivity with three page image paths.
		assertEquals(3, preview.getStringArrayListExtra("imagePathKey").size());

		a.findViewById(R.id.lib_book_buy).performClick();
		// The dialog is formatted with the price of 50 and the balance of 200. Confirming buys the
		// book and starts print setup with a SetTypeBean whose to is 24. The balance becomes 200 −
		// 50 = 150 both locally and on the server.
		dialog(a.getString(R.string.lib_buy_doc_dialog, 50, 200)).findViewById(R.id.normal_dialog_positive).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		SetTypeBean set = (SetTypeBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("set_type_bean");
		assertEquals(24, set.to);
		assertEquals(150, AppConfig.currentLogin.point);
		assertEquals(150, BackendServer.account("13800000001").get("point").getAsInt());
		// bought once, printed again without paying
		a.findViewById(R.id.lib_book_buy).performClick();
		// The second buy shows no dialog and starts print setup again with the same fileId.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(set.fileId, ((SetTypeBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("set_type_bean")).fileId);

		// The header's right button is expected to open an AlertDialog.
		a.findViewById(R.id.right_content).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void tooFewPointsLeadToEarningThem() {
		// The second account holds 30 points against book 1's price of 50.
		loginAs("13800000002", "654321");
		LibBookDetailActivity a = Robolectric.buildActivity(LibBookDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		await(() -> "Maths exam guide.pdf".equals(((TextView) a.findViewById(R.id.lib_book_name)).getText().toString()));
		a.findViewById(R.id.lib_book_buy).performClick();
		// lib_buy_doc_dialog2 is given the shortfall, 50 − 30 = 20. Confirming opens
		// WebViewActivity with type 3.
		dialog(a.getString(R.string.lib_buy_doc_dialog2, 20)).findViewById(R.id.normal_dialog_positive).performClick();
		Intent earn = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), earn.getComponent().getClassName());
		assertEquals(3, earn.getIntExtra(WebViewActivity.TYPE_KEY, 0));
		// Nothing was spent: the server balance is still 30.
		assertEquals(30, BackendServer.account("13800000002").get("point").getAsInt());

		// a limited-free book needs no points
		LibBookDetailActivity free = Robolectric.buildActivity(LibBookDetailActivity.class,
				new Intent().putExtra("id", 2)).setup().get();
		await(() -> ((TextView) free.findViewById(R.id.lib_book_name)).getText().length() > 0);
		free.findViewById(R.id.lib_book_buy).performClick();
		// Book 2 is offered at 0 points against the 30 held, and confirming goes straight to
		// PrintTypeSetActivity.
		dialog(a.getString(R.string.lib_buy_doc_dialog, 0, 30)).findViewById(R.id.normal_dialog_positive).performClick();
		await(() -> shadowOf(free).peekNextStartedActivity() != null);
		assertEquals(PrintTypeSetActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
	}

	/** runs the main looper past the list adapters' 500 ms request delay */
	static void pause() {
		// idleFor advances the looper's clock, running every delayed message due within 600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** a finger pulling the view up from its bottom */
	public static void pullUp(View v) {
		// Pending main-looper work, such as layout or posted data, is run first so the gesture
		// acts on the current view state.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves up in ten 30 px steps, 10 ms apart, to y 100,
		// then lifts at 120 ms: a 300 px drag toward the top.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - 30 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
	}
}
