/*
 * Shows the details of one print order. addViewIntoContent reads the order id from the intent and
 * calls loadData, whose success handler parses the response into orderDetail and then calls
 * bindData to fill every view. bindData builds the price rows from the page count, copies,
 * per-sheet prices and service prices, and updateStateView writes the state line for pending,
 * completed or closed orders. Click handling branches on orderDetail.state and payState to pick
 * up, reprint, cancel with a refund, or call support, and a finished cancel reloads through
 * loadData(false). A guide popup is shown after the first bind on a device.
 */
package com.welnotia.print.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.process.OrderFlow;
import com.welnotia.print.process.PrintAddrDetailActivity;
import com.welnotia.print.process.PrintFileUtils;
import com.welnotia.print.widget.CommonChooseBean;
import com.welnotia.print.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.order_detail_price_container)
    private LinearLayout mPriceContainer;
    @ViewInject(R.id.order_detail_pick_up_name)
    private TextView mTvPickUpName;
    @ViewInject(R.id.order_pick_up_distance)
    private TextView mTvDistance;
    @ViewInject(R.id.order_pick_up_addr)
    private TextView mTvPickUpAddr;
    @ViewInject(R.id.order_pick_up_detail_addr)
    private TextView mTvPickUpDetailAddr;
    @ViewInject(R.id.order_detail_file_img)
    private ImageView mImgFile;
    @ViewInject(R.id.order_detail_file_name)
    private TextView mTvFileName;
    @ViewInject(R.id.order_detail_file_tip)
    private TextView mTvFileTip;
    @ViewInject(R.id.order_detail_file_print_range)
    private TextView mTvPrintRange;
    @ViewInject(R.id.order_detail_file_copies)
    private TextView mTvFileCopies;
    @ViewInject(R.id.order_detail_price_show)
    private ImageView mImgPriceShow;
    @ViewInject(R.id.order_price_container)
    private LinearLayout mPriceItemContainer;
    @ViewInject(R.id.order_detail_total_price_tip)
    private TextView mTvTotalPriceTip;
    @ViewInject(R.id.order_detail_total_price)
    private TextView mTvTotalPrice;
    @ViewInject(R.id.order_detail_total_real_price_tip)
    private TextView mTvTotalRealPriceTip;
    @ViewInject(R.id.order_detail_total_real_price)
    private TextView mTvTotalRealPrice;
    @ViewInject(R.id.order_detail_expire_time_tip)
    private TextView mTvExpire;
    @ViewInject(R.id.order_detail_expire_time)
    private TextView mTvExpireTime;

    @ViewInject(R.id.order_detail_state)
    private TextView mTvOrderState;

    @ViewInject(R.id.order_detail_num)
    private TextView mTvOrderNum;
    @ViewInject(R.id.order_detail_pay_type)
    private TextView mTvPayType;
    @ViewInject(R.id.order_detail_place_order_time)
    private TextView mTvPlaceTime;
    @ViewInject(R.id.order_detail_pay_time)
    private TextView mTvPayTime;
    @ViewInject(R.id.order_detail_gopay)
    private Button mBtnGoPay;
    @ViewInject(R.id.order_detail_bottom2_leftbtn)
    private Button mBtnLeft;
    @ViewInject(R.id.order_detail_bottom2_rightbtn)
    private Button mBtnRight;
    @ViewInject(R.id.order_detail_gopay_price)
    private TextView mTvPayPrice;

    /**
     * Intent extra keys read in addViewIntoContent. The order id must be put as an int under
     * ORDER_ID, because it is read with getIntExtra and becomes -1 when absent.
     */
    public static final String ORDER_ID = "order_id";
    public static final String STORE_ID = "store_id";
    public static final String IS_RIGHT_BTN_ENABLE = "is_right_btn_enable";
    /**
     * Both come from the intent and are -1 when missing. orderId is the value sent by the load,
     * remind, reorder and refund calls.
     */
    private int orderId, storeId;
    /**
     * Defaults to true when the extra is missing, and it is applied to the right bottom button on
     * every bind.
     */
    private boolean isRightBtnEnabled;
    private PrefsUtils spUtils;
    /**
     * Preference key for the guide popup. Appending the device id makes the shown flag belong to
     * that device id.
     */
    private final String guideShownKey = "MyOrderDetailActivity" + AppConfig.deviceId;
    /**
     * Kept so both click handlers in showGuidePopup can dismiss the window. It is reset to null on
     * dismissal, so the next call builds a new window.
     */
    private PopupWindow guidePopup;
    /**
     * Null until the first successful load. bindData, updateStateView, getSpecText, getFileDesc
     * and every click branch except back read it.
     */
    private MyOrderDetailBean orderDetail;

    /**
     * Must run only after orderDetail is set. It runs again after each reload, which is why the
     * price rows are cleared before they are rebuilt.
     */
    private void bindData() {
        findViewById(R.id.order_detail_bottom2_rightbtn).setEnabled(isRightBtnEnabled);
        updateStateView();
        // The store block is filled for completed orders and for pending orders that can continue
        // printing. In any other case the store name and the detail row are hidden.
        if (orderDetail.state == 1
                || (orderDetail.state == 0 && orderDetail.canContinue == 1)) {
            // distanceF is truncated to an int before formatting, so 1234.9 is formatted as 1234.
            mTvDistance.setText(BaseUtils.formatDistance((int) orderDetail.distanceF));
            mTvPickUpAddr.setText(orderDetail.store);
            mTvPickUpDetailAddr.setText(orderDetail.addressDigest);
        } else {
            mTvPickUpName.setVisibility(View.GONE);
            findViewById(R.id.order_detail_pick_up_detail).setVisibility(View.GONE);
        }

        // An unpaid order has no pay time, so the whole pay-time row is hidden rather than left
        // empty.
        if (TextUtils.isEmpty(orderDetail.payTime)) {
            findViewById(R.id.order_detail_pay_container).setVisibility(View.GONE);
        } else {
            mTvPayTime.setText(orderDetail.payTime);
        }

        /** 价格明细 */
        mPriceContainer.removeAllViews();
        List<CommonChooseBean> chooseBeanList = new ArrayList<CommonChooseBean>();
        // In duplex printing each sheet holds two pages, so the number of double sheets per copy
        // is pages / 2 with integer division.
        if (orderDetail.sidedType == 1) {//双面打印
            // Odd page count, for example pages 7 and copies 2: 7 / 2 = 3 double sheets per copy
            // gives 6 double sheets at doublePriceF * 3 * 2. The leftover page of each copy adds 2
            // single sheets at singlePriceF * 2.
            if (orderDetail.pages % 2 == 1) {//页数为奇数，最后一页单面
                CommonChooseBean doubleBean = new CommonChooseBean();
                doubleBean.stringId = getSpecText(false);
                doubleBean.chooseName = ResourceUtils.getFormattedString(R.string.double_bracket, BaseUtils.formatTwoDecimals(orderDetail.doublePriceF)
                        + ResourceUtils.getString(R.string.yuan) + "*" + (orderDetail.pages / 2) * orderDetail.copies
                        + ResourceUtils.getString(R.string.zhang));
                doubleBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.doublePriceF * (orderDetail.pages / 2) * orderDetail.copies));
                chooseBeanList.add(doubleBean);
                CommonChooseBean singleBean = new CommonChooseBean();
                singleBean.stringId = getSpecText(true);
                singleBean.chooseName = ResourceUtils.getFormattedString(R.string.double_bracket, BaseUtils.formatTwoDecimals(orderDetail.singlePriceF)
                        + ResourceUtils.getString(R.string.yuan) + "*" + orderDetail.copies
                        + ResourceUtils.getString(R.string.zhang));
                singleBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.singlePriceF * orderDetail.copies));
                chooseBeanList.add(singleBean);
            } else {
                // Even page count, for example pages 8 and copies 3: 4 * 3 gives 12 double sheets
                // in a single row. This label is not wrapped in double_bracket.
                CommonChooseBean doubleBean = new CommonChooseBean();
                doubleBean.stringId = getSpecText(false);
                doubleBean.chooseName = BaseUtils.formatTwoDecimals(orderDetail.doublePriceF)
                        + ResourceUtils.getString(R.string.yuan) + "*" + (orderDetail.pages / 2) * orderDetail.copies
                        + ResourceUtils.getString(R.string.zhang);
                doubleBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.doublePriceF * (orderDetail.pages / 2) * orderDetail.copies));
                chooseBeanList.add(doubleBean);
            }
        } else {//单面打印
            // In single-sided printing every page is one sheet, so pages 5 and copies 3 give 15
            // sheets at singlePriceF * 15.
            CommonChooseBean singleBean = new CommonChooseBean();
            singleBean.stringId = getSpecText(true);
            singleBean.chooseName = ResourceUtils.getFormattedString(R.string.double_bracket, BaseUtils.formatTwoDecimals(orderDetail.singlePriceF)
                    + ResourceUtils.getString(R.string.yuan) + "*" + orderDetail.pages * orderDetail.copies
                    + ResourceUtils.getString(R.string.zhang));
            singleBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.singlePriceF * orderDetail.pages * orderDetail.copies));
            chooseBeanList.add(singleBean);
        }
        // Service rows come after the print rows. A null or empty service list adds none.
        if (orderDetail.service != null && orderDetail.service.size() > 0) {
            for (int i = 0; i < orderDetail.service.size(); i++) {
                CommonChooseBean serviceBean = new CommonChooseBean();
                serviceBean.stringId = orderDetail.service.get(i).name;
                // When once == 1 the service is charged one time no matter how many copies there
                // are. Any other value multiplies its price by copies, so 0.50 with 4 copies shows
                // a subtotal of 2.00.
                if (orderDetail.service.get(i).once == 1) {//按次收费
                    serviceBean.chooseName = ResourceUtils.getFormattedString(R.string.double_bracket, BaseUtils.formatTwoDecimals(orderDetail.service.get(i).priceF)
                            + ResourceUtils.getString(R.string.yuan) + "*" + 1
                            + ResourceUtils.getString(R.string.ci));
                    serviceBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.service.get(i).priceF));
                } else {//按份收费
                    serviceBean.chooseName = ResourceUtils.getFormattedString(R.string.double_bracket, BaseUtils.formatTwoDecimals(orderDetail.service.get(i).priceF)
                            + ResourceUtils.getString(R.string.yuan) + "*" + orderDetail.copies
                            + ResourceUtils.getString(R.string.fen));
                    serviceBean.chooseTip = ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.service.get(i).priceF * orderDetail.copies));
                }
                chooseBeanList.add(serviceBean);
            }
        }
        // Each row inflates its own item view. stringId fills the label, chooseName fills the unit
        // price times the quantity, and chooseTip fills the subtotal.
        if (chooseBeanList.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < chooseBeanList.size(); i++) {
                CommonChooseBean bean = chooseBeanList.get(i);
                View itemView = inflater.inflate(R.layout.layout_order_detail_price_detail, null);
                ((TextView) itemView.findViewById(R.id.price_name)).setText(bean.stringId);
                ((TextView) itemView.findViewById(R.id.price_tip)).setText(bean.chooseName);
                ((TextView) itemView.findViewById(R.id.price_value)).setText(bean.chooseTip);
                mPriceContainer.addView(itemView);
            }
        }

        // Both the total and the paid amount show printCostF plus serviceCostF. They do not use
        // actualF or the sum of the row subtotals built above.
        mTvTotalPrice.setText(ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.printCostF + orderDetail.serviceCostF)));
        // Only the caption depends on payment. An unpaid order gets the tip1 caption and a paid
        // order gets the real-payment caption.
        if (orderDetail.payState == 0) {
            mTvTotalRealPriceTip.setText(R.string.activitypaymentmain_tip1);
        } else {
            mTvTotalRealPriceTip.setText(R.string.real_payment);
        }
        mTvTotalRealPrice.setText(ResourceUtils.getFormattedString(R.string.totle_price_value, BaseUtils.formatTwoDecimals(orderDetail.printCostF + orderDetail.serviceCostF)));
        PrintFileUtils.setThumbnailImage(MyOrderDetailActivity.this, mImgFile, orderDetail.fileType, orderDetail.thumb);
        mTvFileName.setText(orderDetail.fileName);
        mTvFileTip.setText(getFileDesc());
        mTvFileCopies.setText(ResourceUtils.getString(R.string.multiply) + orderDetail.copies);
        // The range string is followed by the total page count in brackets.
        mTvPrintRange.setText(ResourceUtils.getString(R.string.print_range) + orderDetail.pointRange + ResourceUtils.getFormattedString(R.string.print_range_with_brackets, orderDetail.pages));
        mTvOrderNum.setText(orderDetail.orderId);
        mTvPayType.setText(ResourceUtils.getString(R.string.pay_online));
        mTvPlaceTime.setText(orderDetail.createTime);

        /** 按钮 */
        if (orderDetail.state == 0) {//待取件
            // For a pending order the left button cancels whatever the pay state. The paid and
            // unpaid cases differ only in the dialog that onClick builds.
            if (orderDetail.payState == 1) {
                mBtnLeft.setText(R.string.cancel_order);
            } else {
                mBtnLeft.setText(R.string.cancel_order);
            }
            // canContinue == 1 chooses the continue label. For both labels, onClick calls
            // remindPickUp.
            if (orderDetail.canContinue == 1) {
                mBtnRight.setText(R.string.go_on_pick_up);
            } else {
                mBtnRight.setText(R.string.go_pick_up);
            }
        } else if (orderDetail.state == 1) {//已完成（已取件）
            // A completed order has no left action, so only the reprint button is left.
            mBtnLeft.setVisibility(View.GONE);
            mBtnRight.setText(R.string.print_again);
        } else if (orderDetail.state == 2) {//关闭订单
            // For a closed order the left button dials customer service in onClick.
            mBtnLeft.setText(R.string.activitypaymentmain_tip24);
            mBtnRight.setText(R.string.print_again);
        } else {
            // Any state other than 0, 1 or 2 hides the whole bottom button bar.
            findViewById(R.id.order_detail_bottom2).setVisibility(View.GONE);
        }

        // For unpaid orders the price container is hidden as well as the pay-time row.
        if (orderDetail.payState == 0) {//未支付
            findViewById(R.id.price_container).setVisibility(View.GONE);
        }

        // The flag defaults to true, so the guide shows on the first bind for this key. The flag
        // is written false before the popup is shown, so a later reload does not show it again.
        if (spUtils.getBoolean(guideShownKey, true)) {
            spUtils.putBoolean(guideShownKey, false);
            // Posted to run 300 ms later instead of inline. showGuidePopup sizes the popup from
            // the on-screen position of a divider in the bound layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuidePopup();
                }
            }, 300);
        }

        // Flips whatever visibility the price list has at this point, and every rebind flips it
        // again.
        togglePriceDetail();
    }

    /**
     * showLoading true is the first load and uses full-page progress. false is the reload after a
     * cancel: it shows a progress dialog and sets RESULT_OK so the caller learns that the order
     * changed.
     */
    private void loadData(final boolean showLoading) {
        if (showLoading)
            showProgress(false);
        else {
            setResult(Activity.RESULT_OK);
            showProgressDialog(true, true);
        }
        OrderApi.fetchOrderDetail(this, orderId, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable t, JSONObject jsonObj) {
                if (showLoading)
                    closeProgress();
                else
                    closeProgressDialog();
                // The retry listener calls loadData with the same showLoading value, so a retried
                // reload keeps the dialog style and the result code.
                showFailedView(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        loadData(showLoading);
                    }
                });
            }

            public void handleSuccess(int statusCode, JSONObject jsonObj) {
                if (showLoading)
                    closeProgress();
                else
                    closeProgressDialog();
                // orderDetail is replaced with the parsed response before bindData reads it.
                orderDetail = OrderApi.parseOrderDetail(jsonObj.toString());
                bindData();
            }

            // These overrides cast the response object to JSONObject and pass it to handleFailure
            // or handleSuccess.
            @Override
            public void onFailed(int statusCode, Throwable t, Object obj) {
                handleFailure(statusCode, t, (JSONObject) obj);
            }

            @Override
            public void onSuccess(int statusCode, Object obj) {
                handleSuccess(statusCode, (JSONObject) obj);
            }
        });
    }

    /**
     * Returns the paper size name, then the color mode name, then the side label chosen by
     * isSingleSide, joined with " | ". It serves as the label of the print price rows.
     */
    private String getSpecText(boolean isSingleSide) {
        String text = PrintFileUtils.getPaperSizeName(orderDetail.paperSize) + " | "
                + PrintFileUtils.getColorModeName(orderDetail.color) + " | ";
        return isSingleSide ? (text + ResourceUtils.getString(R.string.set_type_side1))
                : (text + ResourceUtils.getString(R.string.set_type_side2));
    }

    /**
     * Builds a new guide layout on each call. A tap anywhere on it dismisses the popup. A tap on
     * the guide area also opens page 0 of the document preview, as the document row click does.
     */
    private void showGuidePopup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_my_order_detail_guide_pop, null);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidePopup != null) {
                    guidePopup.dismiss();
                    guidePopup = null;
                }
            }
        });
        layout.findViewById(R.id.detail_guide_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidePopup != null) {
                    guidePopup.dismiss();
                    guidePopup = null;
                }
                PrintFileUtils.openDocPreview(MyOrderDetailActivity.this, orderDetail.fileId, 0, orderDetail.fileType, orderDetail.thumb);
            }
        });
        // The bottom spacer's height is the distance from the divider's top edge to the bottom of
        // the screen, minus px55 when that distance is positive. For example, a screen 1920 high
        // with the divider at y 1200 gives 720 minus that offset.
        View dashView = findViewById(R.id.divider_dotted_line_container);
        int locArr[] = new int[2];
        dashView.getLocationOnScreen(locArr);
        float bottomPos = ResourceUtils.getScreenHeight() - locArr[1];
        if (bottomPos > 0) {
            bottomPos -= ResourceUtils.getDimensionPixelOffset(R.dimen.px55);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bottomPos);
        layout.findViewById(R.id.bottom_position).setLayoutParams(params);
        // A window that already exists is reused. The window fills the screen and is anchored
        // below the head view.
        if (guidePopup == null) {
            guidePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        guidePopup.showAsDropDown(findViewById(R.id.head));
    }

    /**
     * Builds "size-color-duplex-service". When serviceName is empty or null, the trailing "-" is
     * removed by dropping the last character.
     */
    private String getFileDesc() {
        // For example, names "A", "B" and "C" with no service give "A-B-C-", which is trimmed to
        // "A-B-C". A null serviceName is appended as "", so the text never contains "null".
        String fileDesc = PrintFileUtils.getPaperSizeName(orderDetail.paperSize) + "-"
                + PrintFileUtils.getColorModeName(orderDetail.color) + "-"
                + PrintFileUtils.getDuplexModeName(orderDetail.sidedType) + "-"
                + (orderDetail.serviceName == null ? "" : orderDetail.serviceName);
        return TextUtils.isEmpty(orderDetail.serviceName) ? fileDesc.substring(0, fileDesc.length() - 1) : fileDesc;
    }

    /**
     * Sets the state icon, the state text, and the caption and value of the expiry row for states
     * 0, 1 and 2. Other states leave these views as they were inflated.
     */
    private void updateStateView() {
        if (orderDetail.state == 0) {//待取件
            mTvOrderState.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.img_order_pickup), null, null, null);
            // With canContinue, the text is formatted from the printed copies, the print count and
            // the pick-up code. Every character after the first 3 uses the 24px size.
            if (orderDetail.canContinue == 1) {
                SpannableString continueText = new SpannableString(ResourceUtils.getFormattedString(R.string.my_order_wait_pick_up_go_on_tip,
                        orderDetail.printedCopies, orderDetail.printedNumber, orderDetail.pickUpCode));
                // With no code, the last 5 characters are cut off. With a code, the last 6
                // characters are drawn red. These are fixed character counts, so they must be kept
                // in step with the text of the format resource.
                if (TextUtils.isEmpty(orderDetail.pickUpCode)) {
                    continueText.setSpan(new AbsoluteSizeSpan(ResourceUtils.getDimensionPixelOffset(R.dimen.font_24px)), 3, continueText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvOrderState.setText(continueText.subSequence(0, continueText.length() - 5));
                } else {
                    continueText.setSpan(new AbsoluteSizeSpan(ResourceUtils.getDimensionPixelOffset(R.dimen.font_24px)), 3, continueText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    continueText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.red_color)), continueText.length() - 6, continueText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvOrderState.setText(continueText);
                }
            } else {
                // Without continue printing, an empty code gives the plain waiting text. Otherwise
                // the code tip uses the same small size after 3 characters, with the last 6
                // characters in red.
                if (TextUtils.isEmpty(orderDetail.pickUpCode)) {
                    mTvOrderState.setText(R.string.my_order_wait_pick_up);
                } else {
                    SpannableString text = new SpannableString(ResourceUtils.getFormattedString(R.string.my_order_wait_pick_up_tip, orderDetail.pickUpCode));
                    text.setSpan(new AbsoluteSizeSpan(ResourceUtils.getDimensionPixelOffset(R.dimen.font_24px)), 3, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.red_color)), text.length() - 6, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvOrderState.setText(text);
                }
                // Only this pending branch sets the expiry row. The continue-printing branch
                // leaves that row as it was inflated.
                mTvExpire.setText(R.string.order_detail_expire_time);
                mTvExpireTime.setText(orderDetail.deadline);
            }
        } else if (orderDetail.state == 1) {//已完成（已取件）
            mTvOrderState.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.img_order_deal_success), null, null, null);
            mTvOrderState.setText(ResourceUtils.getString(R.string.my_order_pick_up));
            mTvExpire.setText(R.string.order_detail_pickup_time);
            mTvExpireTime.setText(orderDetail.pickupTime);
        } else if (orderDetail.state == 2) {//关闭订单
            mTvOrderState.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.img_order_deal_close), null, null, null);
            // When a refund title exists, the close title keeps its normal size. The appended
            // refund tip uses 24px from the title's length to the end of the text.
            if (TextUtils.isEmpty(orderDetail.refundTitle)) {
                mTvOrderState.setText(R.string.my_order_deal_close);
            } else {
                String hintText = orderDetail.refundTitle;
                String title = ResourceUtils.getString(R.string.my_order_deal_close);
                SpannableString text = new SpannableString(title + ResourceUtils.getFormattedString(R.string.my_order_deal_close_tip, hintText));
                text.setSpan(new AbsoluteSizeSpan(ResourceUtils.getDimensionPixelOffset(R.dimen.font_24px)), title.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvOrderState.setText(text);
            }
            mTvExpire.setText(R.string.order_detail_close_time);
            mTvExpireTime.setText(orderDetail.refundTime);
        }
    }

    /**
     * A visible list is hidden and shows the checked icon, and a hidden list is shown with the
     * normal icon. The price-show click calls it, and so does the end of each bind.
     */
    private void togglePriceDetail() {
        if (mPriceContainer.getVisibility() == View.VISIBLE) {
            mImgPriceShow.setImageDrawable(ResourceUtils.getDrawable(R.drawable.right_view_checkbox_checked));
            mPriceContainer.setVisibility(View.GONE);
        } else {
            mImgPriceShow.setImageDrawable(ResourceUtils.getDrawable(R.drawable.right_view_checkbox_normal));
            mPriceContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every branch except back reads orderDetail, so these clicks depend on a successful load
     * having finished.
     */
    @OnClick({R.id.left_view, R.id.order_detail_bottom2_rightbtn, R.id.order_detail_doc_container,
            R.id.order_detail_price_show, R.id.order_detail_pick_up_detail, R.id.order_detail_bottom2_leftbtn})
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.order_detail_bottom2_rightbtn:
                // For a pending order, pick-up is reminded with the store name and its
                // coordinates. Any other state, closed included, reorders by orderId.
                if (orderDetail.state == 0) {//去取件
                    OrderFlow.remindPickUp(this, orderDetail.store, orderDetail.latF, orderDetail.lngF, orderId);
                } else {//再次打印
                    OrderFlow.reorder(this, orderId);
                }
                break;
            case R.id.order_detail_doc_container:
                PrintFileUtils.openDocPreview(this, orderDetail.fileId, 0, orderDetail.fileType, orderDetail.thumb);
                break;
            case R.id.order_detail_price_show:
                togglePriceDetail();
                break;
            // Opens the store detail with the storeId from orderDetail, not the one from the
            // intent extra.
            case R.id.order_detail_pick_up_detail:
                intent = new Intent(MyOrderDetailActivity.this, PrintAddrDetailActivity.class);
                intent.putExtra("print_id", orderDetail.storeId);
                startActivity(intent);
                break;
            case R.id.order_detail_bottom2_leftbtn:
                // Cancelling a pending order: a paid order gets a dialog showing refundAmount, and
                // an unpaid order gets the cancel prompt with an empty message. In both cases
                // confirming calls OrderFlow.refund.
                if (orderDetail.state == 0) {//取消订单
                    final NormalDialog dialog;
                    if (orderDetail.payState == 1) {
                        dialog = new NormalDialog(this, R.string.return_amount_tip2, ResourceUtils.getFormattedString(R.string.return_amount_tip1, BaseUtils.formatTwoDecimals(orderDetail.refundAmount)));
                    } else {
                        dialog = new NormalDialog(this, R.string.cancel_order_tip, "");
                    }
                    dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            // When the refund completes, the toast is chosen by payState.
                            // loadData(false) then rebinds the screen and sets RESULT_OK.
                            OrderFlow.refund(MyOrderDetailActivity.this, orderId, null, new OrderFlow.DoneCallback() {
                                @Override
                                public void onDone() {
                                    if (orderDetail.payState == 1) {
                                        ToastUtils.showResToast(MyOrderDetailActivity.this, R.string.activitypaymentmain_tip66);
                                    } else {
                                        ToastUtils.showResToast(MyOrderDetailActivity.this, R.string.cancel_order_success);
                                    }
                                    loadData(false);
                                }
                            });
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (orderDetail.state == 2) {//关闭订单，拨打客服电话
                    // A completed order has its left button hidden in bindData, so no branch
                    // handles state 1 here.
                    ImageUtils.dial(this, AppConfig.servicePhone);
                }
                break;
        }
    }

    /**
     * Inflates the layout and reads the intent extras before the first load, which uses full-page
     * progress.
     */
    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_my_order_detail);
        spUtils = PrefsUtils.getInstance();
        orderId = getIntent().getIntExtra(ORDER_ID, -1);
        storeId = getIntent().getIntExtra(STORE_ID, -1);
        isRightBtnEnabled = getIntent().getBooleanExtra(IS_RIGHT_BTN_ENABLE, true);
        setTitle(R.string.order_detail);
        loadData(true);
    }
}
