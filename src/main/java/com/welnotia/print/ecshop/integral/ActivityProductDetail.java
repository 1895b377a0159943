/*
 * Point-shop product detail screen: reads a product id from the intent, loads the product with
 * PointShopApi.getProductDetail, builds the page from it and lets the user exchange points for it.
 * loadDetail keeps an accepted response in productInfo, which bindDetail, the dialogs and the
 * click handler read afterwards. Only the header-image click checks productInfo for null; the rest
 * read it directly. An exchange goes through a login check, a local balance check and a
 * confirmation dialog before exchange() calls the server. A successful exchange writes the new
 * balance into AppConfig.currentLogin.point and opens ActivityExchangeResult.
 */
package com.welnotia.print.ecshop.integral;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.base.ImageViewActivity;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.process.CenterStoreListActivity;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.result.ActivityExchangeResult;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.NormalDialog;
import com.tendcloud.tenddata.TCAgent;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityProductDetail extends BaseActivity
{
    /**
     * Intent extra carrying the product id as an int; readIntent stops without it.
     */
    public static final String KEY_PRODUCT_ID = "key_product_id";

    /**
     * Keeps its default 0 when readIntent finds no id. Used for loading, sharing, exchanging and
     * the result screen.
     */
    private int productId;

    /**
     * Set only by a loadDetail response that passed validation; null until then.
     */
    private BeanProductDetailInfo productInfo;

    @ViewInject(R.id.header_img)
    private ImageView mHeaderImg;

    @ViewInject(R.id.name)
    private TextView mNameTv;

    @ViewInject(R.id.backup)
    private TextView mBackUpTv;

    @ViewInject(R.id.jifen)
    private TextView mJiFenTv;

    @ViewInject(R.id.exchange_num)
    private TextView mExchangeNumTv;

    @ViewInject(R.id.rest_title)
    private TextView mRestTitleTv;

    @ViewInject(R.id.rest_num)
    private TextView mRestNumTv;

    @ViewInject(R.id.center_store_layout)
    private LinearLayout mCenterStoreLayout;

    @ViewInject(R.id.store_name)
    private TextView mStoreNameTv;

    @ViewInject(R.id.store_distance)
    private TextView mStoreDistanceTv;

    @ViewInject(R.id.store_addr)
    private TextView mStoreAddrTv;

    @ViewInject(R.id.look_all_stores)
    private TextView mLookAllStoresTv;

    @ViewInject(R.id.call)
    private Button mCallBtn;

    @ViewInject(R.id.des_all_layout)
    private LinearLayout mDesAllLayout;

    @ViewInject(R.id.des_layout)
    private LinearLayout mDesLayout;

    @ViewInject(R.id.jifen_unit)
    private TextView mJiFenUnitTv;

    @ViewInject(R.id.look_all_stroe_divider)
    private View mLookAllStroeDivider;

    @ViewInject(R.id.exchange_btn)
    private Button mExchangeBtn;

    /**
     * Shows a cancelable error message and returns when the intent or the id extra is missing,
     * leaving productId unchanged.
     */
    private void readIntent()
    {
        Intent intent = getIntent();
        if (intent == null)
        {
            showCancelableMsg(getString(R.string.activitypaymentmain_error2), R.string.activitypaymentmain_error1);
            return;
        }
        else
        {
            if (!intent.hasExtra(KEY_PRODUCT_ID))
            {
                showCancelableMsg(getString(R.string.activitypaymentmain_error2), R.string.activitypaymentmain_error1);
                return;
            }
            else
            {
                // getIntExtra falls back to -1 only when the extra is present but is not an int.
                productId = intent.getIntExtra(KEY_PRODUCT_ID, -1);
            }
        }
    }

    /**
     * Shows the progress view and fetches the product. On a network failure or an unusable
     * response it offers a retry, which calls loadDetail again with the same id.
     */
    private void loadDetail(final int id)
    {
        showProgress(true);
        PointShopApi.getProductDetail(ActivityProductDetail.this, id, new JsonResponseHandler() {

            public void handleFailure(int statusCode, Throwable throwable, JSONObject data)
            {
                closeProgress();
                showFailedView(new OnRetryListener() {

                    @Override
                    public void onRetry()
                    {
                        loadDetail(id);
                    }
                });
            }

            public void handleSuccess(int statusCode, JSONObject data)
            {
                closeProgress();
                BeanProductDetailInfo info = BaseUtils.parseData(data, BeanProductDetailInfo.class);
                // The response is rejected if parsing returns null, or if exchangeMethod is 1 (at a
                // store) and the store list is null or empty.
                if (info == null || (info.exchangeMethod == 1 && (info.stores == null || info.stores.size() <= 0)))
                {
                    showFailedView(new OnRetryListener() {

                        @Override
                        public void onRetry()
                        {
                            loadDetail(id);
                        }
                    });
                }
                else
                {
                    // productInfo must be set before bindDetail, because bindDetail reads the
                    // store list through it.
                    productInfo = info;
                    bindDetail(productInfo);
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object data)
            {
                handleFailure(statusCode, throwable, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data)
            {
                handleSuccess(statusCode, (JSONObject) data);
            }

        });
    }

    private void bindDetail(BeanProductDetailInfo info)
    {
        mNameTv.setText(info.name);
        mBackUpTv.setText(info.remark);
        mJiFenTv.setText(String.valueOf(info.point));
        mExchangeNumTv.setText(String.valueOf(info.quantity));

        ImageLoader.getInstance(this).display(info.img, mHeaderImg, ImageOptions.create(101));

        // The drawable's level is set to exchangeMethod so that one resource can draw differently
        // per method. Bounds must be set by hand because setCompoundDrawables uses them as they
        // are; a drawable with empty bounds draws nothing.
        Drawable drawable = getResources().getDrawable(R.drawable.type_exchange_list_drawable);
        drawable.setLevel(info.exchangeMethod);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mJiFenUnitTv.setCompoundDrawables(null, null, drawable, null);

        // Exchange method 1 shows the first store and a disabled exchange button; loadDetail has
        // already ensured that at least one store exists. Any other method shows the stock count
        // and hides the store section.
        if (info.exchangeMethod == 1)
        {
            // The call button appears only when the first store has a phone number; the call click
            // dials that same number.
            if (TextUtils.isEmpty(productInfo.stores.get(0).phone))
            {
                mCallBtn.setVisibility(View.GONE);
            }
            else
            {
                mCallBtn.setVisibility(View.VISIBLE);
            }
            mCenterStoreLayout.setVisibility(View.VISIBLE);
            mStoreNameTv.setText(info.stores.get(0).name);
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            mRestTitleTv.setVisibility(View.INVISIBLE);
            mStoreAddrTv.setText(info.stores.get(0).address);
            mStoreDistanceTv.setText(BaseUtils.formatDistance(info.stores.get(0).distanceF));

            // The link to all stores appears, with its divider, only when storeNumber is above 1.
            // MessageFormat fills the count into tip6 and applies locale number formatting.
            if (info.storeNumber > 1)
            {
                mLookAllStoresTv.setText(MessageFormat.format(getString(R.string.activityproductdetail_tip6), info.storeNumber));
            }
            else
            {
                mLookAllStoresTv.setVisibility(View.GONE);
                mLookAllStroeDivider.setVisibility(View.GONE);
            }
            mExchangeBtn.setEnabled(false);
            mExchangeBtn.setText(R.string.activityproductdetail_tip1);
        }
        else
        {
            mRestNumTv.setText(String.valueOf(info.inventory));
            mCenterStoreLayout.setVisibility(View.GONE);
            // The button is enabled only while inventory is above 0; an inventory of 0 leaves it
            // disabled.
            if (info.inventory > 0)
            {
                mExchangeBtn.setEnabled(true);
            }
            else
            {
                mExchangeBtn.setEnabled(false);
            }
            mExchangeBtn.setText(R.string.activityproductdetail_tip);
        }
        // Each description block becomes a view appended to mDesLayout in list order: type 0 as a
        // styled TextView, type 1 as an image sized to the content width. Other types add nothing.
        // With no blocks at all, the whole description section is hidden.
        if (info.des != null && info.des.size() > 0)
        {
            for (BeanProductDetailInfo.BeanDes bean : info.des)
            {
                switch (bean.type)
                {
                case 0: // text block
                {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.px30);
                    TextView textView = new TextView(ActivityProductDetail.this);
                    textView.setLineSpacing(getResources().getDimension(R.dimen.px20), 1.0f);
                    textView.setTextColor(Color.parseColor("#465564"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_28px));
                    textView.setText(bean.content);
                    mDesLayout.addView(textView, params);
                }
                    break;
                case 1: // image block
                {
                    // Content width is the screen width minus the px60 dimension.
                    int width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.px60);
                    // A block with a zero width or height is skipped, because its aspect ratio
                    // cannot be computed.
                    if (bean.height == 0 || bean.width == 0)
                    {
                        continue;
                    }
                    // The height keeps the block's aspect ratio, and the double cast avoids
                    // integer division. Example: a width of 1020 for a 600x400 image gives 1020 /
                    // 600.0 * 400 = 680.
                    int height = (int) ((double) width / bean.width * bean.height);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.px30);
                    ImageView tmpImg = new ImageView(ActivityProductDetail.this);
                    // The fixed LayoutParams reserve the block's size before the image has loaded.
                    mDesLayout.addView(tmpImg, params);
                    ImageLoader.getInstance(ActivityProductDetail.this).display(bean.content, tmpImg, ImageOptions.create(101));
                }
                    break;

                }
            }
        }
        else
        {
            mDesAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the card number unchanged; the success path of exchange passes the first gift's
     * cardNo through it to the result screen.
     */
    private String formatCardNo(String cardNo)
    {
        return cardNo;
    }

    /**
     * Returns the value unchanged; the success path of exchange passes the first gift's
     * cardsCloses through it.
     */
    private String formatPassword(String password)
    {
        return password;
    }

    private void initView()
    {
        setTitle(R.string.activityproductdetail_tip8);
        setRightVisibility(View.VISIBLE);
        // Shows a share icon at the right of the title bar and makes it clickable; sharing is
        // handled in onClick.
        setRightDrawable(R.drawable.top_share_btn_seclector);
        mBtnRight.setClickable(true);

        mHeaderImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw()
            {
                // The listener removes itself on its first call, so the sizing runs only once. The
                // header becomes square at full screen width, e.g. 1080 x 1080 on a
                // 1080-pixel-wide screen.
                mHeaderImg.getViewTreeObserver().removeOnPreDrawListener(this);
                mHeaderImg.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                mHeaderImg.getLayoutParams().height = mHeaderImg.getLayoutParams().width;
                return true;
            }
        });

        // Placeholder shown until bindDetail displays the product image.
        mHeaderImg.setImageResource(R.drawable.default_img_bg_720x720);

        loadDetail(productId);
    }

    /**
     * Shows a progress dialog and asks the server to exchange the product. Success opens the
     * result screen and closes this one. Status 3001 or 3002 shows a dialog and keeps the screen
     * open. Any other failure opens the failure result screen and closes this one.
     */
    private void exchange(int id)
    {
        showProgressDialog(false, true);
        PointShopApi.exchangeProduct(ActivityProductDetail.this, id, new JsonResponseHandler() {

            public void handleFailure(int statusCode, Throwable throwable, JSONObject data)
            {
                closeProgressDialog();
                switch (BaseUtils.getStatus(data))
                {
                case 3001:
                    showPointsInsufficient();
                    break;
                case 3002:
                    showStockShortage();
                    break;
                default:
                    startActivity(new Intent(ActivityProductDetail.this, ActivityExchangeResult.class).putExtra("key_type", ActivityExchangeResult.TYPE_INTEGRAL_EXCHANGE).putExtra("is_success_key", false));
                    finish();
                    break;
                }
            }

            public void handleSuccess(int statusCode, JSONObject data)
            {
                closeProgressDialog();
                try
                {
                    BeanEchangeBack beanEchangeBack = BaseUtils.parseData(data, BeanEchangeBack.class);
                    // Updates the shared balance, so the home screen and later confirmations show
                    // the new value.
                    AppConfig.currentLogin.point = beanEchangeBack.currentPoint;
                    // If gifts came back, the result screen shows the first gift's name, cost,
                    // card number and cardsCloses. Otherwise it shows the product's name and cost
                    // with empty card fields.
                    if (beanEchangeBack.gifts != null && beanEchangeBack.gifts.size() > 0)
                    {
                        startActivity(new Intent(ActivityProductDetail.this, ActivityExchangeResult.class).putExtra("key_type", ActivityExchangeResult.TYPE_INTEGRAL_EXCHANGE).putExtra("is_success_key", true).putExtra("key_exchangeproduct_id", productId).putExtra("key_name", beanEchangeBack.gifts.get(0).name).putExtra("key_jifen", beanEchangeBack.gifts.get(0).pointConsume).putExtra("key_num", formatCardNo(beanEchangeBack.gifts.get(0).cardNo)).putExtra("key_password", formatPassword(beanEchangeBack.gifts.get(0).cardsCloses)));
                    }
                    else
                    {
                        startActivity(new Intent(ActivityProductDetail.this, ActivityExchangeResult.class).putExtra("key_type", ActivityExchangeResult.TYPE_INTEGRAL_EXCHANGE).putExtra("is_success_key", true).putExtra("key_exchangeproduct_id", productId).putExtra("key_name", productInfo.name).putExtra("key_jifen", productInfo.point).putExtra("key_num", "").putExtra("key_password", ""));
                    }
                    finish();
                }
                catch (Exception e)
                {
                    // Any exception while reading the parsed response opens the failure result
                    // screen; on this path this screen is not finished.
                    startActivity(new Intent(ActivityProductDetail.this, ActivityExchangeResult.class).putExtra("key_type", ActivityExchangeResult.TYPE_INTEGRAL_EXCHANGE).putExtra("is_success_key", false));
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object data)
            {
                handleFailure(statusCode, throwable, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data)
            {
                handleSuccess(statusCode, (JSONObject) data);
            }

        });
    }

    private void showExchangeConfirm()
    {
        // The message is tip16 filled with the product's cost and the user's balance, in that
        // order.
        final NormalDialog dialog = new NormalDialog(ActivityProductDetail.this, MessageFormat.format(getString(R.string.activityproductdetail_tip16), productInfo.point, AppConfig.currentLogin.point), R.string.activityproductdetail_tip14);
        // Only the positive button starts the exchange; each button logs its own analytics event.
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                dialog.dismiss();
                TCAgent.onEvent(ActivityProductDetail.this, "exchange_confirm");
                exchange(productId);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                TCAgent.onEvent(ActivityProductDetail.this, "exchange_cannel");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showPointsInsufficient()
    {
        // The shortfall is the absolute difference between cost and balance: a cost of 500 and a
        // balance of 320 give 180. The positive button opens the same web page as the home
        // screen's button for getting more points.
        final NormalDialog dialog = new NormalDialog(ActivityProductDetail.this, MessageFormat.format(getString(R.string.activityproductdetail_tip17), Math.abs(productInfo.point - AppConfig.currentLogin.point)), R.string.activityproductdetail_tip15);
        dialog.setPositiveButton(R.string.activityproductdetail_tip11, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                dialog.dismiss();
                TCAgent.onEvent(ActivityProductDetail.this, "points_mall_get_more");
                startActivity(new Intent(ActivityProductDetail.this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 3));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showStockShortage()
    {
        // The message is filled with the same cost-minus-balance difference; the positive button
        // closes this screen.
        final NormalDialog dialog = new NormalDialog(ActivityProductDetail.this, MessageFormat.format(getString(R.string.activityproductdetail_tip19), Math.abs(productInfo.point - AppConfig.currentLogin.point)), R.string.activityproductdetail_tip18);
        dialog.setPositiveButton(R.string.activityproductdetail_tip20, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick({ R.id.left_view, R.id.header_img, R.id.center_store_layout, R.id.call, R.id.look_all_stores, R.id.exchange_btn, R.id.right_image })
    private void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.left_view:
        {
            finish();
        }
            break;
        case R.id.right_image:
            ShareHelper.shareContentById(this, ShareHelper.SHARE_TYPE_7, productId);
            break;
        case R.id.header_img:
            // The only handler that checks productInfo; the image viewer gets a one-element list
            // and starts at position 0.
            if (productInfo == null)
            {
                break;
            }
            ArrayList<Object> imagePaths = new ArrayList<Object>();
            imagePaths.add(productInfo.img);
            startActivity(new Intent(ActivityProductDetail.this, ImageViewActivity.class)
                    .putExtra("imagePathKey", imagePaths)
                    .putExtra("imagePositionKey", 0));
            break;
        case R.id.center_store_layout:
            // The store layout and the call button both use the first store, just as bindDetail
            // does.
            startActivity(new Intent(ActivityProductDetail.this, PrintAddrDetailActivity.class).putExtra("print_id", productInfo.stores.get(0).id));
            break;
        case R.id.call:
            ImageUtils.dial(ActivityProductDetail.this, productInfo.stores.get(0).phone);
            break;
        case R.id.look_all_stores:
            // Opens the general store list; no product or store id is passed.
            startActivity(new Intent(ActivityProductDetail.this, CenterStoreListActivity.class).putExtra("type", CenterStoreListActivity.TYPE_LIST));
            break;
        case R.id.exchange_btn:
            TCAgent.onEvent(ActivityProductDetail.this, "exchange_points");
            // Login comes first. Then, if the cost is above the balance, the shortfall dialog
            // appears without contacting the server. A balance equal to the cost goes on to
            // confirmation.
            if (AppConfig.currentLogin == null)
            {
                startActivity(new Intent(ActivityProductDetail.this, LoginActivity.class));
            }
            else if (productInfo.point > AppConfig.currentLogin.point)
            {
                showPointsInsufficient();
            }
            else
            {
                showExchangeConfirm();
            }
            break;
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState)
    {
        // The layout goes in first because initView and bindDetail use its views. readIntent must
        // run before initView so that loadDetail gets the product id.
        addView(R.layout.activity_product_detail);
        readIntent();
        initView();

    }

}
