/*
 * Shows one library document's details, fetched by the id passed in the intent, and lets the user
 * preview, share, or get it printed. addViewIntoContent reads the id and calls loadBookDetail.
 * showBookDetail then fills the views and stores the price, the free flag and a ChooseFileBean in
 * fields that the buy flow reads later. The buy button first needs a login, then asks the server
 * through checkPurchase. Code 0 opens print settings straight away; any other code opens the buy
 * dialog. That dialog either spends points through exchangeBook or sends the user to earn more.
 */
package com.welnotia.print.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.image.ImageLoadError;
import com.welnotia.print.image.ImageLoadListener;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.process.ChooseFileBean;
import com.welnotia.print.process.PrintFileUtils;
import com.welnotia.print.process.PrintTypeSetActivity;
import com.welnotia.print.process.SetTypeBean;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.util.BlurUtil;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.FlowLayout;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class LibBookDetailActivity extends BaseActivity {

	/**
	 * Intent extra key for the document id; if the extra is missing, bookId falls back to 0.
	 */
	public static final String	ID	= "id";

	@ViewInject(R.id.lib_book_pic_bg)
	private ImageView			mImgBookBg;

	@ViewInject(R.id.lib_book_pic)
	private ImageView			mImgBook;

	@ViewInject(R.id.lib_book_pic_cover_container)
	private View				mCoverView;

	@ViewInject(R.id.lib_book_name)
	private TextView			mTvBookName;

	@ViewInject(R.id.lib_book_tip)
	private TextView			mTvBookTip;

	@ViewInject(R.id.lib_book_info)
	private TextView			mTvBookInfo;

	@ViewInject(R.id.lib_book_content)
	private TextView			mTvBookContent;

	@ViewInject(R.id.lib_book_tags)
	private FlowLayout			mTagsContainer;

	@ViewInject(R.id.lib_book_point)
	private TextView			mTvBookPoint;

	@ViewInject(R.id.lib_book_orgin_point)
	private TextView			mTvBookOriginPoint;

	@ViewInject(R.id.lib_book_buy)
	private TextView			mTvBookBuy;

	private String				bookFileName;

	private int					bookId;

	/**
	 * Built in showBookDetail; startPrintSetting reads pages from it, so printing only works after
	 * the detail has loaded.
	 */
	private ChooseFileBean		fileBean;

	/**
	 * Copied from the detail's point value; showBuyDialog sets it to 0 for free documents, and it
	 * stays 0 for the rest of the screen.
	 */
	private int					requiredPoint;

	/**
	 * True only when the detail's free field equals 1.
	 */
	private boolean				isFree;

	/**
	 * Last purchase-check reply; only its code and fileId are read here.
	 */
	private LibBookVerifyBean	verifyBean;

	private void initHeader() {
		setTitle(R.string.lib_doc_detail);
		setRightDrawable(R.drawable.share_selector);
	}

	/**
	 * Requests the whole document: pages 1 through fileBean.pages, one copy, with storeId -1. The
	 * given fileId is used rather than bookId, because the purchase and verify replies return the
	 * id of the file to print.
	 */
	private void startPrintSetting(int fileId) {
		SetTypeBean bean = new SetTypeBean();
		bean.fileId = fileId;
		bean.pages = fileBean.pages;
		bean.from = 1;
		bean.to = bean.pages;
		bean.storeId = -1;
		bean.copies = 1;
		startActivity(new Intent(this, PrintTypeSetActivity.class).putExtra("set_type_bean", bean));
	}

	private void showBookDetail(LibBookDetailBean bean) {
		requiredPoint = bean.point;
		bookFileName = bean.fileName;
		// Any value of free other than 1 counts as priced here and in showBuyDialog.
		isFree = bean.free == 1;

		this.fileBean = new ChooseFileBean();
		fileBean.createTime = bean.createTime;
		fileBean.id = bookId;
		fileBean.isFavorite = true;
		fileBean.name = bean.fileName;
		fileBean.pages = bean.pages;
		fileBean.size = bean.fileSize;
		fileBean.thumb = bean.img;

		ImageLoader loader = ImageLoader.getInstance(this);
		// The cover is fetched twice: this raw bitmap is blurred with radius 20 into the
		// background, and display below fills the sharp cover. A null bitmap leaves the background
		// untouched.
		loader.loadImage(bean.img, new ImageLoadListener() {

			@Override
			public void onLoadingStarted(String imagePath, View loadingView) {

			}

			@Override
			public void onLoadingComplete(String imagePath, View loadingView, Bitmap loadImage) {
				if (loadImage != null) {
					mImgBookBg.setImageBitmap(BlurUtil.blur(loadImage, 20, false));
				}
			}

			@Override
			public void onLoadingFailed(String imagePath, View loadingView, ImageLoadError failInfo) {

			}

			@Override
			public void onLoadingCancelled(String imagePath, View loadingView) {

			}
		});
		loader.display(bean.img, mImgBook, ImageOptions.create(102));

		mTvBookName.setText(bean.fileName);
		// Builds the line as category, separator string, author, with a space on each side of the
		// separator.
		mTvBookTip.setText(bean.categroy + " " + ResourceUtils.getString(R.string.char_fengefu) + " " + bean.author);

		// Sizes under 1024 are divided by 1024 and given a "kb" suffix. For example, 512 gives
		// formatTwoDecimals(0.5) + "kb".
		String size = bean.fileSize < 1024 ? BaseUtils.formatTwoDecimals(bean.fileSize / 1024d) + "kb" : StorageUtil.formatFileSize(this, bean.fileSize);

		// Purchase counts below 10000 are shown as they are. From 10000 up, the count is divided
		// by 10000 and followed by the R.string.wan text, so 25000 becomes formatTwoDecimals(2.5) plus
		// that text.
		String info = size + ResourceUtils.getFormattedString(R.string.print_range_with_brackets, bean.pages) + " "
				+ ResourceUtils.getString(R.string.char_fengefu) + " " + bean.createTime + "\n"
				+ ResourceUtils.getFormattedString(R.string.lib_buy_times, bean.number < 10000 ? bean.number : (BaseUtils.formatTwoDecimals(bean.number / 10000d) + ResourceUtils.getString(R.string.wan))) ;
		mTvBookInfo.setText(info);

		mTvBookContent.setText(bean.des);

		// A null or empty tag list hides the whole tag row.
		if (bean.tag == null || bean.tag.size() == 0) {
			mTagsContainer.setVisibility(View.GONE);
		} else {
			mTagsContainer.setVisibility(View.VISIBLE);
			// Clears tags from an earlier call so a reload does not add them twice.
			mTagsContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);

			for (int i = 0; i < bean.tag.size(); i ++) {
				// Inflated with no parent, so the layout attributes are dropped and the size,
				// margin and padding are set by hand below.
				TextView itemView = (TextView) inflater.inflate(R.layout.layout_tag_grey, null);
				itemView.setBackgroundResource(R.drawable.img_orange_tag);
				itemView.setTextColor(ResourceUtils.getColor(R.color.tag_orange));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.px30));
				params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.px10);
				itemView.setLayoutParams(params);
				itemView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.px10), 0, ResourceUtils.getDimensionPixelSize(R.dimen.px20), 0);
				itemView.setText(bean.tag.get(i));
				itemView.setIncludeFontPadding(false);
				mTagsContainer.addView(itemView);
			}
		}
		// Free documents show the second point format and the original points struck through.
		// Priced ones use the plain format and hide the struck-through view.
		if (bean.free == 1) {
			mTvBookPoint.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.lib_book_point_instead2, bean.point)));
			mTvBookOriginPoint.setVisibility(View.VISIBLE);
			mTvBookOriginPoint.setText(bean.point + ResourceUtils.getString(R.string.integration));
			// setFlags replaces the whole flag set, which clears anti-aliasing, so the next line
			// turns it back on.
			mTvBookOriginPoint.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTvBookOriginPoint.getPaint().setAntiAlias(true);
		} else {
			mTvBookPoint.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.lib_book_point_instead, bean.point)));
			mTvBookOriginPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * On success the response is parsed into LibBookDetailBean and shown. On failure a failed view
	 * appears whose retry calls this method again.
	 */
	private void loadBookDetail() {
		showProgress(false);
		LibraryApi.fetchDocDetail(this, bookId, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Object response) {
				closeProgress();
				showBookDetail(BaseUtils.parseData((JSONObject) response, LibBookDetailBean.class));
			}

			@Override
			public void onFailed(int statusCode, Throwable throwable, Object response) {
				closeProgress();
				showFailedView(new OnRetryListener() {

					@Override
					public void onRetry() {
						loadBookDetail();
					}
				});
			}
		});
	}

	/**
	 * Buys the document for bookId. A reply holding "data" updates the logged-in user's point
	 * total and the file id, then opens print settings with that id. A reply without "data" only
	 * closes the dialog, and a failure shows the server's error message in a toast.
	 */
	private void exchangeBook(int points) {
		showProgressDialog(true, true);
		LibraryApi.buyDocument(this, bookId, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Object response) {
				closeProgressDialog();
				JSONObject json = (JSONObject) response;
				if (json.has("data")) {
					JSONObject data = json.optJSONObject("data");
					AppConfig.currentLogin.point = data.optInt("currentPoint");
					fileBean.id = data.optInt("id");
					startPrintSetting(fileBean.id);
				}
			}

			@Override
			public void onFailed(int statusCode, Throwable throwable, Object response) {
				closeProgressDialog();
				ToastUtils.showToast(LibBookDetailActivity.this, BaseUtils.getErrorMessage((JSONObject) response));
			}
		});
	}

	/**
	 * Returns false and opens the login screen when nobody is logged in; callers stop their action
	 * on false.
	 */
	private boolean checkLogin() {
		if (AppConfig.currentLogin == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Asks the server whether this document can go straight to print. Code 0 opens print settings
	 * with the returned fileId. Any other code, for example one meaning not bought yet, opens the
	 * buy dialog.
	 */
	private void checkPurchase() {
		showProgressDialog(true, true);
		LibraryApi.printDocument(this, bookId, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Object response) {
				closeProgressDialog();
				verifyBean = BaseUtils.parseData((JSONObject) response, LibBookVerifyBean.class);
				if (verifyBean.code == 0) {
					startPrintSetting(verifyBean.fileId);
				} else {
					showBuyDialog();
				}
			}

			@Override
			public void onFailed(int statusCode, Throwable throwable, Object response) {
				closeProgressDialog();
				ToastUtils.showToast(LibBookDetailActivity.this, BaseUtils.getErrorMessage((JSONObject) response));
			}
		});
	}

	/**
	 * Does nothing when logged out. Example: the document needs 30 points and the user has 10, not
	 * free, so the message shows the shortfall of 20 and the positive button goes to earning
	 * points. With 50 points, the message shows 30 and 50 and the positive button exchanges.
	 */
	private void showBuyDialog() {
		if (AppConfig.currentLogin != null) {
			String msg;
			boolean canPurchase = true;
			if (AppConfig.currentLogin.point < requiredPoint && !isFree) {
				canPurchase = false;
				msg = ResourceUtils.getFormattedString(R.string.lib_buy_doc_dialog2, requiredPoint - AppConfig.currentLogin.point);
			} else {
				// For a free document the cost drops to 0 before the message is formatted,
				// whatever the user's balance.
				if (isFree) {
					requiredPoint = 0;
				}
				msg = ResourceUtils.getFormattedString(R.string.lib_buy_doc_dialog, requiredPoint, AppConfig.currentLogin.point);
			}

			final NormalDialog dialog = new NormalDialog(this, msg, R.string.lib_buy_doc_title);
			if (canPurchase) {
				dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {

					@Override
					public void onClick() {
						dialog.dismiss();
						TCAgent.onEvent(LibBookDetailActivity.this, "library_exchange");
						exchangeBook(requiredPoint);
					}
				});
			} else {
				dialog.setPositiveButton(R.string.earn_point, new NormalDialog.DialogOnClickListener() {

					@Override
					public void onClick() {
						dialog.dismiss();
						TCAgent.onEvent(LibBookDetailActivity.this, "library_get_points");
						// Opens the web page of type 3 from the earn-points button.
						startActivity(new Intent(LibBookDetailActivity.this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY,
								3));
					}
				});
			}
			dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {

				@Override
				public void onClick() {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Preview and buy need a login first. The left view closes the screen, and the right view
	 * shares this document by its id.
	 */
	@OnClick({ R.id.lib_book_preview, R.id.lib_book_buy, R.id.left_view, R.id.right_content })
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.lib_book_preview:
				if (checkLogin()) {
					PrintFileUtils.openDocPreview(this, bookId, 1,
							-1, "");
				}
				break;

			case R.id.lib_book_buy:
				if (checkLogin()) {
					checkPurchase();
				}
				break;
			case R.id.left_view:
				finish();
				break;
			case R.id.right_content:
				ShareHelper.shareContentById(this, ShareHelper.SHARE_TYPE_6, bookId);
				break;
		}
	}

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_lib_book_detail);
		// The id must be read before loadBookDetail, which sends it in the request.
		bookId = getIntent().getIntExtra(ID, 0);
		initHeader();

		loadBookDetail();
	}
}
