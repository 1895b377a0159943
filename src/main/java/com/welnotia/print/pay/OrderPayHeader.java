/*
 * Builds the order-payment header: a total-price line, a free-amount line that can be shown later,
 * and a collapsible list of product rows whose visibility follows a checkbox. createHeaderView
 * inflates everything from the BeanPayInfo given at construction and keeps the free-amount and
 * detail views in fields, which the other methods then update. Every amount is shown with two
 * decimals inside a string-resource pattern filled by MessageFormat.
 */
package com.welnotia.print.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseUtils;

import java.text.MessageFormat;

/*
 * 创建订单详情页面
 */
public class OrderPayHeader {

    /**
     * The free-amount methods use freeLayout, which is only assigned in createHeaderView, so they
     * must be called after it; without a header they do nothing.
     */
    private Context context;

    private View freeLayout;
    private CheckBox rightCheckBox;
    private TextView totalMoneyText;
    private TextView freeText;
    private BeanPayInfo payInfo;

    private LinearLayout detailLayout;
    private View detailTitleLayout;

    private double freeAmount;

    public OrderPayHeader(Context context, BeanPayInfo payInfo) {
        this.context = context;
        this.payInfo = payInfo;
    }

    public void hideFreeLayout() {
        if (freeLayout == null) return;
        freeLayout.setVisibility(View.GONE);
    }

    /**
     * The amount is stored even when no header exists yet, but the text is written only when
     * freeLayout is there. The text view is looked up again on each call.
     */
    public void showFreeAmount(double freeAmount) {
        this.freeAmount = freeAmount;
        if (freeLayout == null) return;
        freeLayout.setVisibility(View.VISIBLE);
        freeText = (TextView) freeLayout.findViewById(R.id.free_tv);
        freeText.setText(MessageFormat.format(context.getString(R.string.activitypaymentmain_tip10), BaseUtils.formatTwoDecimals(this.freeAmount)));
    }

    /**
     * Returns null when payInfo or its product list is missing, so callers must handle a null
     * header. With an empty product list the header is still built, with no detail rows.
     */
    public View createHeaderView() {
        if (payInfo == null || payInfo.productInfos == null) {
            return null;
        }

        View headerView = LayoutInflater.from(context).inflate(R.layout.view_common_pay_header, null);
        totalMoneyText = (TextView) headerView.findViewById(R.id.money_tv);
        // The total is formatted to two decimals by BaseUtils and inserted into the tip11 pattern,
        // for example 12.5 becomes "12.50" in the pattern's placeholder.
        totalMoneyText.setText(MessageFormat.format(context.getString(R.string.activitypaymentmain_tip11), BaseUtils.formatTwoDecimals(payInfo.totalPrice)));

        freeLayout = headerView.findViewById(R.id.free_layout);

        detailLayout = (LinearLayout) headerView.findViewById(R.id.order_detail_layout);
        detailTitleLayout = headerView.findViewById(R.id.order_detail_title_layout);
        rightCheckBox = (CheckBox) headerView.findViewById(R.id.right_view);
        // The checkbox alone drives the detail list: checked shows the rows and unchecked removes
        // them from layout with GONE.
        rightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                detailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Tapping anywhere on the title row goes through performClick, so the checkbox toggles and
        // its listener runs as if it were tapped directly.
        detailTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightCheckBox.performClick();
            }
        });
        boolean isFirstItem = true;
        for (BeanPayInfo.ProductInfo productInfo : payInfo.productInfos) {
            // A null entry makes the whole method return null, even when rows for earlier products
            // were already added and the view fields were already assigned.
            if(productInfo == null)return null;
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_order_detail_item, null);
            ((TextView) itemView.findViewById(R.id.name)).setText(productInfo.name);
            ((TextView) itemView.findViewById(R.id.per_price)).setText(MessageFormat.format(context.getString(R.string.activitypaymentmain_tip113), BaseUtils.formatTwoDecimals(productInfo.priceF)));
            ((TextView) itemView.findViewById(R.id.num)).setText(productInfo.number);
            ((TextView) itemView.findViewById(R.id.total_price)).setText(MessageFormat.format(context.getString(R.string.activitypaymentmain_tip113), BaseUtils.formatTwoDecimals(productInfo.totalF)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only rows after the first get a top margin, so three products get gaps of 0, px12
            // and px12 and the list starts flush with its title.
            if (isFirstItem) {
                isFirstItem = false;
            } else {
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.px12);
            }
            detailLayout.addView(itemView, params);
        }
        // Checking comes after the listener is attached, so when the box starts unchecked this
        // change fires the listener and the list opens expanded.
        rightCheckBox.setChecked(true);
        return headerView;
    }
}
