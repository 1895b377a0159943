/*
 * Provides a shared screen frame: onCreate inflates a common layout with a header bar, content
 * area, overlay loading bar and failure view, then calls the subclass hook addViewIntoContent to
 * fill the content. The overlay and a ProgressDialog are two loading indicators that share the
 * isCancelable flag, which the back key and the close methods reset. While resumed, a connectivity
 * receiver reports network loss and return by toast or by a tip bar inserted into the base layout.
 * A static list records each created instance in creation order for the static helpers that close
 * screens by class, check the top ones and exit after clearing login state.
 */
package com.welnotia.print.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.db.DatabaseHelper;
import com.welnotia.print.gif.GifDrawable;
import com.welnotia.print.gif.GifImageView;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.PersistentCookieStore;
import com.welnotia.print.inject.ViewUtils;
import com.welnotia.print.login.LoginService;
import com.welnotia.print.main.MainActivity;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.ProgressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;

/**
 * Subclasses must implement addViewIntoContent, which onCreate calls only after every base view
 * has been looked up, so addView and the header setters are usable inside it.
 */
public abstract class BaseActivity extends FragmentActivity {
	// 设置进度条是否可取消
	private boolean isCancelable = false;
	// 进度条
	private ProgressDialog mProgressDialog;
	// 进度条
	private LinearLayout mProgressBar;
	// gif图
	private GifImageView mGifView;
	/**
	 * A new drawable is created on each gif-style showProgress; the close methods only stop it,
	 * and onDestroy recycles the last one.
	 */
	private GifDrawable mGifDrawable;
	// 加载过渡串
	private View mLoadingText;
	// 需要返回按钮
	private ImageView mLeftImage;
	// 需要返回按钮
	private TextView mTvLeftText;
	// 内容布局
	protected LinearLayout mBaseLayout;
	// 网络通知
	private View mNetNotifyView;
	// 是否默认以toast方式提示网络状态
	private boolean mShowNetDefault = true;
	// 没有网络连接
	private boolean mNetNotConnect = false;
	// 界面内容
	private FrameLayout mBaseContent;
	// 右边内容容器
	protected FrameLayout mRightContent;
	// 界面内容
	protected FrameLayout mParentContent;

	// 更新数字
	private TextView mMsgText;
	/**
	 * The text title and this image title replace each other: setTitle hides this image and
	 * setImageTitle hides the text.
	 */
	private ImageView mIvMiddle;

	// 头部布局
	private View mHeadLayout;
	
	protected TextView mTvTitle;
	protected ImageView mBtnRight;
	protected TextView mTvRight;
	// 加载失败
	private LinearLayout mFailedView;
	// 失败点击监听
	private OnRetryListener mClickListener;

	// 失败点击时间监听
	public interface OnRetryListener {
		/**
		 * Called when the failure view receives a finger-up event.
		 */
		public void onRetry();
	}

	/**
	 * Order matters: base layout and view lookups first, then the subclass content hook, then
	 * registration in the static activity list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mBaseLayout = (LinearLayout) findViewById(R.id.base_layout);
		mBaseContent = (FrameLayout) findViewById(R.id.base_content);
		mRightContent = (FrameLayout) findViewById(R.id.right_content);
		mParentContent = (FrameLayout) findViewById(R.id.parent_content);
		
		mProgressBar = (LinearLayout) findViewById(R.id.base_progress);
		mGifView = (GifImageView) findViewById(R.id.progress_gif);
		mLoadingText = findViewById(R.id.text_loading);

		// The overlay consumes every touch, so content beneath it cannot be tapped while loading.
		mProgressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFailedView = (LinearLayout) findViewById(R.id.base_failed);
		// The failure view also consumes every touch, but retries only on ACTION_UP, so one tap
		// gives one onRetry call rather than one per down, move and up event.
		mFailedView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
					mClickListener.onRetry();
				}
				return true;
			}
		});
		mHeadLayout =  findViewById(R.id.head);
		
		mTvTitle = (TextView) findViewById(R.id.middle_view);
		mLeftImage = (ImageView) findViewById(R.id.left_image);
		mTvLeftText = (TextView) findViewById(R.id.left_text);
		mBtnRight = (ImageView) findViewById(R.id.right_image);
		mTvRight = (TextView) findViewById(R.id.right_view);
		mIvMiddle = (ImageView) findViewById(R.id.middle_image);
		mMsgText = (TextView) findViewById(R.id.select_top);
		
		addViewIntoContent(savedInstanceState);
		// The list is static and created lazily by the first instance, so it is shared by every
		// BaseActivity subclass in the process.
		if (mActvityList == null) {
			mActvityList = new ArrayList<Activity>();
		}
		// Appended last, so the newest registered screen is at the end, which isTopActivity and
		// isSecondActivity rely on.
		mActvityList.add(this);
	}

	/**
	 * Asks the shared HttpClient to cancel requests for this activity; also run when the progress
	 * dialog is dismissed or cancelled.
	 */
	protected void cancelAllRequest() {
		HttpClient.getInstance().cancelRequests(this);
	}

	/**
	 * Removal from the static list means the class queries no longer see this screen once it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAllRequest();
		if (mGifDrawable != null) {
			mGifDrawable.stop();
			mGifDrawable.recycle();
			mGifDrawable = null;
		}
		if (mActvityList != null) {
			mActvityList.remove(this);
		}
	}

	/**
	 * Back while cancelable closes only the overlay and consumes the key; the dialog handles back
	 * itself through setCancelable, and otherwise the key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isCancelable && keyCode == KeyEvent.KEYCODE_BACK) {
			isCancelable = false;
			closeProgress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示底部进度条。
	 * 
	 * @param isCancelable
	 *            是否可以点击取消。
	 */
	public final void showProgress(boolean isCancelable) {
		// Defaults to the gif style with a dimmed background.
		showProgress(isCancelable, false);
	}

	/**
	 * 显示底部进度条。
	 * 
	 * @param cancelable
	 *            是否可以点击取消。
	 */
	public final void showProgress(boolean cancelable, boolean showLoadingStr) {
		isCancelable = cancelable;
		// true gives a transparent background with a text line; false gives the dim background
		// with a freshly started gif.
		if (showLoadingStr) {
			mProgressBar.setBackgroundResource(R.color.transparent);
			mGifView.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setBackgroundResource(R.color.dialog_bg);
			mLoadingText.setVisibility(View.GONE);
			mGifView.setVisibility(View.VISIBLE);
			showGif();
		}
		// Hiding the failure view keeps it and the loading bar from being shown together.
		mFailedView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭底部进度条。
	 */
	public final void closeProgress() {
		isCancelable = false;
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载失败，点击重新加载。
	 */
	public final void showFailedView(OnRetryListener listener) {
		isCancelable = false;
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.VISIBLE);
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
		// A null listener keeps the earlier one, so a later tap still calls the previously set
		// retry listener.
		if (listener != null) {
			mClickListener = listener;
		}
	}

	/**
	 * 显示对话框进度条。
	 * 
	 * @param isCancelable
	 *            是否可以点击取消。
	 */
	public final void showProgressDialog(boolean isCancelable) {
		// Defaults to the dialog style without a mask.
		showProgressDialog(isCancelable, false);
	}

	/**
	 * 显示对话框进度条。
	 * 
	 * @param cancelable
	 *            是否可以点击取消。
	 * @param showBg
	 *            是否为带蒙板样式
	 */
	public final void showProgressDialog(boolean cancelable, boolean showBg) {
		// A resid of 0 selects the default loading string below.
		showProgressDialog(cancelable, showBg, 0);
	}

	/**
	 * 显示对话框进度条。
	 * 
	 * @param cancelable
	 *            是否可以点击取消。
	 * @param showBg
	 *            是否为带蒙板样式
	 * @param resid
	 *            显示提示语ID
	 */
	public final void showProgressDialog(boolean cancelable, boolean showBg, int resid) {
		// A dialog still shown from an earlier call is closed first; every call builds a new one.
		closeProgressDialog();
		isCancelable = cancelable;
		if (showBg) {
			mProgressDialog = new ProgressDialog(this, R.style.normal_dialog_viewbg);
		} else {
			mProgressDialog = new ProgressDialog(this, R.style.normal_dialog);
		}
		mProgressDialog.setCancelable(isCancelable);
		// When the user dismisses or cancels the dialog, all requests of this activity are
		// cancelled and the dialog reference is dropped.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				cancelAllRequest();
				isCancelable = false;
				mProgressDialog = null;
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancelAllRequest();
				isCancelable = false;
				mProgressDialog = null;
			}
		});
		mProgressDialog.show();
		// Any resid of 0 or below falls back to R.string.loading.
		if (resid > 0) {
			mProgressDialog.setLoadintText(resid);
		} else {
			mProgressDialog.setLoadintText(R.string.loading);
		}
	}
	
	// 显示gif进度条图
	private void showGif() {
		// A failure is only printed; the overlay stays visible without an animation.
		try {
			mGifDrawable = new GifDrawable(getResources(), R.drawable.loading);
			mGifView.setImageDrawable(mGifDrawable);
			mGifDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭对话框进度条。
	 */
	public final void closeProgressDialog() {
		isCancelable = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// Closed by the app, not the user: the dismiss listener, which runs later, would cancel
			// a request started right after this, so it is removed first.
			mProgressDialog.setOnDismissListener(null);
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 关闭所有进度条。
	 */
	public final void closeAllPro() {
		isCancelable = false;
		// Unlike closeProgressDialog, the dismiss listener is kept here, so closing the dialog
		// this way also cancels all requests of this activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mGifDrawable != null) {
			mGifDrawable.stop();
		}
		mProgressBar.setVisibility(View.GONE);
		mFailedView.setVisibility(View.GONE);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 *            提示信息
	 * @param type
	 *            通知提示图片
	 */
	public final void showMsg(String message, int type) {
		// No dialog is created once the activity is finishing.
		if (!isFinishing()) {
			final NormalDialog dialog = new NormalDialog(this, message, type);
			dialog.setNegativeButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
				@Override
				public void onClick() {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param Msgid
	 *            提示信息资源ID
	 * @param type
	 *            通知提示图片
	 */
	public final void showMsg(int Msgid, int type) {
		if (!isFinishing()) {
			final NormalDialog dialog = new NormalDialog(this, Msgid, type);
			dialog.setNegativeButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
				@Override
				public void onClick() {
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 *            提示信息
	 * @param type
	 *            通知提示图片
	 */
	public final void showCancelableMsg(String message, int type) {
		if (!isFinishing()) {
			final NormalDialog dialog = new NormalDialog(this, message, type);
			// The dialog cannot be dismissed by back or outside touch; its only button closes it
			// and finishes the activity.
			dialog.setCancellable(false);
			dialog.setNegativeButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
				@Override
				public void onClick() {
					dialog.cancel();
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 *            提示信息
	 * @param type
	 *            通知提示图片
	 * @param bid
	 *            按钮文字资源ID
	 */
	public final void showCancelableMsg(String message, int type, int bid) {
		if (!isFinishing()) {
			final NormalDialog dialog = new NormalDialog(this, message, type);
			dialog.setCancellable(false);
			// bid is the string resource for the button text, in place of the default confirm
			// text.
			dialog.setNegativeButton(bid, new NormalDialog.DialogOnClickListener() {
				@Override
				public void onClick() {
					dialog.cancel();
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 增加内容view，子类实现如何增加
	 * 
	 * @param savedInstanceState
	 */
	public abstract void addViewIntoContent(Bundle savedInstanceState);

	/**
	 * 加载一个layout界面
	 * 
	 * @param layoutId
	 *            需要加载的layoutId
	 * @return 返回加载之后的view
	 */
	public View addView(int layoutId) {
		View view = null;
		// Any previous content is removed first, so each call replaces the content area.
		if (layoutId > 0) {
			mBaseContent.removeAllViews();
			// With a root given, inflate attaches the layout and returns the root, so the returned
			// view is the content container, not the layout's own top view.
			view = getLayoutInflater().inflate(layoutId, mBaseContent);
			// Runs after inflation so injection can find the new views, such as the list field in
			// BaseListActivity.
			ViewUtils.injectAll(this);
		} else {
			// An id of 0 or below only logs a stack trace and the method returns null.
			try {
				throw new Exception("layout ID can not be 0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	/**
	 * Pairs with registration in onResume, so network changes are handled only while this screen
	 * is resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		unregisterReceiver(mNetReceviver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		registerNetReceviver();
	}

	/**
	 * CONNECTIVITY_ACTION is a sticky broadcast, so the receiver also runs once on registration
	 * with the current state.
	 */
	private void registerNetReceviver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetReceviver, iFilter);
	}

	private BroadcastReceiver mNetReceviver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Connected: a toast is shown only when returning from a lost connection, with Wi-Fi
			// preferred over mobile, then the main screen's error view and any tip bar are
			// removed.
			if (info != null && info.isAvailable()) {
				// The flag makes the return toast appear once per outage, not on every broadcast
				// while online.
				if (mNetNotConnect) {
					mNetNotConnect = false;
					NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3G/2G网络

					// 判断WIFI是否可用
					if (wifiInfo.isAvailable()) {
						// WIFI 连接提示
						ToastUtils.showResIconToast(BaseActivity.this, R.drawable.toast_wifi, R.string.toast_net_wifi, Toast.LENGTH_SHORT);
					} else {
						// 判断GPRS是否可用
						if (mobileInfo.isAvailable()) {
							// 手机流量
							ToastUtils.showResIconToast(BaseActivity.this, R.drawable.toast_gprs, R.string.toast_net_2g, Toast.LENGTH_SHORT);
						}
					}
				}
				if (BaseActivity.this instanceof MainActivity) {
					((MainActivity) BaseActivity.this).mErrorContent.setVisibility(View.GONE);
				}
				removeNetworkInfo();
			} else {
				// Remembered so the next connected broadcast knows to announce the return.
				mNetNotConnect = true;
				// Toast mode also shows the main screen's error view; the tip-bar mode inserts the
				// bar only when it is not already in the layout.
				if (mShowNetDefault) {
					// 无网络提示
					ToastUtils.showResIconToast(BaseActivity.this, R.drawable.toast_no_network, R.string.toast_no_net, Toast.LENGTH_SHORT);
					if (BaseActivity.this instanceof MainActivity) {
						((MainActivity) BaseActivity.this).mErrorContent.setVisibility(View.VISIBLE);
					}
				} else if (mNetNotifyView == null || mBaseLayout.getChildAt(1) != mNetNotifyView) {
					// 显示网络提示: only while the bar is not shown, as notifyNetworkInfo toggles it
					notifyNetworkInfo();
				}
			}
		}
	};

	/**
	 * 移除网络框
	 */
	public final void removeNetworkInfo() {
		// The tip bar always sits at child index 1 of the base layout, and it is removed only if
		// that child is the bar itself.
		View netView = mBaseLayout.getChildAt(1);
		if (mBaseLayout != null && netView != null && netView == mNetNotifyView) {
			mBaseLayout.removeView(mNetNotifyView);
		}
	}

	/**
	 * 设置提示
	 */
	public final void notifyNetworkInfo() {
		// Toggles the tip bar: if it is already at index 1 it is removed, otherwise a new one is
		// inserted there.
		View netView = mBaseLayout.getChildAt(1);
		if (mBaseLayout == null || (netView != null && netView == mNetNotifyView)) {
			removeNetworkInfo();
		} else {
			// Tapping the new bar opens NoNetGuidActivity.
			mNetNotifyView = new HeaderTip(this).getView();
			mBaseLayout.addView(mNetNotifyView, 1);
			mNetNotifyView.setClickable(true);
			mNetNotifyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, NoNetGuidActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 设置是否默认显示网络提示
	 * 
	 * @param isShow
	 *            是否显示
	 */
	public void setShowNetDefault(boolean isShow) {
		// false switches no-network reporting from a toast to the tip bar.
		mShowNetDefault = isShow;
	}

	/**
	 * 获取head高度
	 * 
	 * @return head高度
	 */
	public final int getHeadHeight() {
		// Returns 0 until the header has been laid out.
		return mHeadLayout.getHeight();
	}
	
	/**
	 * 设置头部是否隐藏
	 * 
	 * @param visible
	 *            显示与否
	 */
	protected final void needHeader(boolean visible) {
		if (visible) {
			mHeadLayout.setVisibility(View.VISIBLE);
		} else {
			mHeadLayout.setVisibility(View.GONE);
		}
	}
	
	public final void setBaseBg(int color){
		if(mBaseLayout != null){
			mBaseLayout.setBackgroundColor(color);
		}
	}
	
	/**
	 * Null or empty text hides the title and leaves the image title as it was.
	 */
	public final void setTitle(String value) {
		if (!TextUtils.isEmpty(value)) {
			mTvTitle.setText(value);
			mTvTitle.setVisibility(View.VISIBLE);
			mIvMiddle.setVisibility(View.INVISIBLE);
		} else {
			mTvTitle.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void setTitle(int resid) {
		// Overrides the platform setTitle so resource titles go to this header instead of the
		// window title; ids of 0 or below hide the text title.
		if (resid > 0 && getResources().getText(resid) != null) {
			mTvTitle.setText(resid);
			mTvTitle.setVisibility(View.VISIBLE);
			mIvMiddle.setVisibility(View.INVISIBLE);
		} else {
			mTvTitle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A valid drawable id shows the image title and hides the text title; otherwise only the image
	 * is hidden.
	 */
	public final void setImageTitle(int resid) {
		if (resid > 0 && getResources().getDrawable(resid) != null) {
			mIvMiddle.setImageResource(resid);
			mIvMiddle.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.INVISIBLE);
		} else {
			mIvMiddle.setVisibility(View.INVISIBLE);
		}
	}

	public final void setLeftDrawable(int resId) {
		mTvLeftText.setVisibility(View.GONE);
		mLeftImage.setImageResource(resId);
		mLeftImage.setVisibility(View.VISIBLE);
	}

	/**
	 * An id of 0 is ignored and leaves the left side unchanged.
	 */
	public final void setLeftText(int resId) {
		if (resId != 0) {
			mLeftImage.setVisibility(View.GONE);
			mTvLeftText.setText(resId);
			mTvLeftText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Affects only the left image, not the left text.
	 */
	public final void setLeftVisibility(int visibility) {
		mLeftImage.setVisibility(visibility);
	}

	public final void setRightDrawable(int resId) {
		mBtnRight.setImageResource(resId);
		mBtnRight.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.GONE);
	}

	/**
	 * The right image is hidden in both branches; an invalid id also leaves the text invisible but
	 * still taking space.
	 */
	public final void setRightTxt(int resId) {
		if (resId > 0 && getResources().getText(resId) != null) {
			mTvRight.setText(resId);
			mTvRight.setVisibility(View.VISIBLE);
		} else {
			mTvRight.setVisibility(View.INVISIBLE);
		}
		mBtnRight.setVisibility(View.GONE);
	}

	public final void setRightTxtEnable(boolean enable) {
		if (mTvRight != null)
			mTvRight.setEnabled(enable);
	}

	/**
	 * This changes the right content container, not the header's right button or text.
	 */
	public final void setRightVisibility(int visibility) {
		mRightContent.setVisibility(visibility);
	}

	/**
	 * 1 to 99 shows the number, such as 42 as "42"; 100 or more, such as 150, shows "···"; 0 or
	 * negative hides the badge.
	 */
	public final void setMsgText(int messageCount) {
		if (messageCount > 0 && messageCount < 100) {
			mMsgText.setText(messageCount + "");
			mMsgText.setVisibility(View.VISIBLE);
		} else if (messageCount > 99) {
			mMsgText.setText("···");
			mMsgText.setVisibility(View.VISIBLE);
		} else {
			mMsgText.setVisibility(View.GONE);
		}
	}

	protected void setContentBackground(int color) {
		// Any colour but 0 is applied, so also an opaque ARGB colour such as 0xFF000000, which
		// is negative as an int.
		if (color != 0) {
			mBaseContent.setBackgroundColor(color);
		}
	}

	/**
	 * Matches the exact class only, so subclasses are not closed; for example [Main, A, B, A] with
	 * A becomes [Main, B], and every A still running is finished.
	 */
	public static void closeActivity(Class<?> clazz) {
		if (mActvityList != null) {
			List<Activity> activityList = new ArrayList<Activity>();
			for (Activity activity : mActvityList) {
				if (activity.getClass() == clazz) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
					continue;
				} else {
					activityList.add(activity);
				}
			}
			// The list is replaced rather than edited during the loop, and later onDestroy
			// removals of the closed screens find nothing to remove.
			mActvityList = activityList;
		}
	}

	/**
	 * True only when the most recently registered screen that is still listed is exactly this
	 * class.
	 */
	public static boolean isTopActivity(Class<?> clazz) {
		if (mActvityList != null && mActvityList.size() > 0) {
			return mActvityList.get(mActvityList.size() - 1).getClass() == clazz;
		} else {
			return false;
		}
	}

	/**
	 * Same check against the next-to-last entry; needs at least two entries.
	 */
	public static boolean isSecondActivity(Class<?> clazz) {
		if (mActvityList != null && mActvityList.size() > 1) {
			return mActvityList.get(mActvityList.size() - 2).getClass() == clazz;
		} else {
			return false;
		}
	}
	
	/**
	 * Shared by every BaseActivity subclass; filled in onCreate and trimmed in onDestroy and
	 * closeActivity.
	 */
	private static List<Activity> mActvityList;

	/**
	 * Closes the database, drops the session token and login without showing the login screen,
	 * then finishes each registered activity still running.
	 */
	public static void clearExit() {
		DatabaseHelper.closeDatabase();
		AppConfig.sessionToken = null;
		clearLoginInfo(false);
		for (int i = 0; i < mActvityList.size(); i++) {
			Activity activity = mActvityList.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Cookies are cleared only if the store is a PersistentCookieStore; showLogin true also calls
	 * LoginService.logout.
	 */
	public static void clearLoginInfo(boolean showLogin) {
		CookieStore cookieStore = HttpClient.getInstance().getCookieStore();
		if (cookieStore != null && cookieStore instanceof PersistentCookieStore) {
			((PersistentCookieStore) cookieStore).clear();
		}
		AppConfig.currentLogin = null;
		if (showLogin) {
			LoginService.logout();
		}
	}
}
