/*
 * Checks when PullToRefreshListView calls its two refresh callbacks, counted in mCalls.
 * setRefreshing calls onPullDownToRefresh unless setFirstLoading(true) came just before it. A drag
 * starts a refresh only when it is long enough and made at an end of the list: down at the top, or
 * up at the bottom.
 */
package com.welnotia.print.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshBaseTest {

	private PullToRefreshListView mPtr;
	/** calls of onPullDownToRefresh, onPullUpToRefresh */
	private final int[] mCalls = new int[2];

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mPtr = new PullToRefreshListView(activity, null);
		mPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCalls[1]++;
			}
		});
		activity.setContentView(mPtr);
	}

	@Test
	public void setRefreshingCallsPullDownUnlessFirstLoadingWasSet() {
		mPtr.setRefreshing();
		assertEquals(1, mCalls[0]);
		// Each refresh is completed before the next setRefreshing is made.
		mPtr.onRefreshComplete();
		mPtr.setFirstLoading(true);
		mPtr.setRefreshing();
		assertEquals(1, mCalls[0]);
		mPtr.onRefreshComplete();
		// The first-loading flag held back only one call, so this call reaches onPullDownToRefresh
		// again.
		mPtr.setRefreshing();
		assertEquals(2, mCalls[0]);
		assertEquals(0, mCalls[1]);
	}

	/**
	 * Presses at fromY, makes ten even moves to toY, lifts, then idles the looper. For example,
	 * drag(100, 500) moves 40 px a step.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		mPtr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingPastTheHeaderAtAnEndRefreshesThatEnd() {
		String[] rows = new String[60];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		// BOTH lets either end of the list refresh.
		mPtr.setMode(PullToRefreshBase.Mode.BOTH);
		mPtr.setAdapter(new ArrayAdapter<String>(mPtr.getContext(), android.R.layout.simple_list_item_1, rows));
		shadowOf(Looper.getMainLooper()).idle();

		// A 30 px pull is too short to refresh, but 400 px at the top does refresh.
		drag(100, 130);
		assertEquals(0, mCalls[0]);
		drag(100, 500);
		assertEquals(1, mCalls[0]);
		mPtr.onRefreshComplete();
		// Pulling up at the top of 60 rows, which is not the bottom, starts nothing.
		drag(400, 100);
		assertEquals(0, mCalls[1]);

		mPtr.getRefreshableView().setSelection(rows.length - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(500, 100);
		assertEquals(1, mCalls[1]);
	}
}
