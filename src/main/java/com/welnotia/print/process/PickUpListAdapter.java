/*
 * Lists print orders waiting for pickup and lets the user act on each one; tapping a row opens its
 * order detail. pickUpStoreId, set at construction, selects one of two modes. At -1 no store is
 * chosen: rows show the pickup-point area, and the go button only reminds the user where to
 * collect. Any other value is a chosen store, and the go button continues or commits the order
 * there. Each page is parsed with Gson; its data part goes to the optional OnStoreLoadedListener
 * and its list part to addListData.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseReponseList;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.order.MyOrderDetailActivity;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshBase;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

/**
 * The base refresh adapter supplies mContext, mListView and the load cycle, and calls back into
 * createItem, initHolder, setViewContent, onDataItemClick, onResponse and onSuccess.
 */
public class PickUpListAdapter extends AbsRefreshAdapter
{
    /**
     * -1 means no store is selected. It is read by row binding, the go button and the order detail
     * intent.
     */
    private int pickUpStoreId;
    /**
     * Stays -1 until a row with a non-zero state is bound, and then holds that row's position.
     */
    private int selectedPosition;
    private OnStoreLoadedListener storeListener;

    public PickUpListAdapter(Context context, PullToRefreshListView listView, String url, RequestParams params, int storeId)
    {
        super(context, listView, url, params, 0);
        this.pickUpStoreId = storeId;
        this.selectedPosition = -1;
    }

    private void onGoClick(final PickUpListBean bean)
    {
        // With no store chosen, the reminder gets an empty store name when the order's storeId is
        // 0.
        if (pickUpStoreId == -1)
        {
            String storeName = bean.storeId == 0 ? "" : bean.store;
            OrderFlow.remindPickUp(mContext, storeName, bean.latF, bean.lngF, bean.id);
        }
        else
        {
            // An order that can continue or is already paid is picked up at the chosen store, and
            // the store id is first written onto the bean. For example, canContinue 0 with
            // payState 1 takes this branch, while canContinue 0 with payState 0 goes to
            // commitOrder.
            if (bean.canContinue == 1 || bean.payState == 1)
            {
                bean.storeId = pickUpStoreId;
                OrderFlow.pickUpOrder(mContext, bean.id, bean.storeId);
            }
            else
            {
                // The StoreBean carries only the chosen store id.
                StoreBean storeBean = new StoreBean();
                storeBean.id = pickUpStoreId;
                OrderFlow.commitOrder(mContext, bean.id, storeBean, true);
            }
        }
    }

    /**
     * Looks up each row's subviews once, so that later binds reuse the references.
     */
    protected PickUpHolder createHolder(View view)
    {
        PickUpHolder holder = new PickUpHolder();
        holder.pickUpName = (TextView) view.findViewById(R.id.pick_up_name);
        holder.pickUpPrice = (TextView) view.findViewById(R.id.pick_up_price);
        holder.pickUpFileName = (TextView) view.findViewById(R.id.pick_up_file_name);
        holder.pickUpFileTip = (TextView) view.findViewById(R.id.pick_up_file_tip);
        holder.pickUpGoButton = (TextView) view.findViewById(R.id.pick_up_go);
        holder.pickUpTip = (TextView) view.findViewById(R.id.pick_up_tip);
        holder.pickUpTip2 = (TextView) view.findViewById(R.id.pick_up_tip2);
        holder.pickUpFileImg = (ImageView) view.findViewById(R.id.pick_up_file_img);
        holder.pickUpPointContainer = view.findViewById(R.id.pick_up_point_container);
        holder.pickUpDivider = view.findViewById(R.id.pick_up_divider1);
        holder.pickUpPayState = (TextView) view.findViewById(R.id.pick_up_pay_state);
        holder.headTip = view.findViewById(R.id.head_tip);
        holder.pickUpCode = (TextView) view.findViewById(R.id.pick_up_code);
        return holder;
    }

    /**
     * Passes the order id and the current store id. Orders with a non-zero state also get
     * is_right_btn_enable set to false.
     */
    protected void openOrderDetail(int position, PickUpListBean bean)
    {
        Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
        intent.putExtra("order_id", bean.id);
        intent.putExtra("store_id", pickUpStoreId);
        if (bean.state != 0)
        {
            intent.putExtra("is_right_btn_enable", false);
        }
        // Under a BaseActivity the detail is started for result with request code 1001, so that
        // activity receives the result. Any other context starts it plainly.
        if (mContext instanceof BaseActivity)
        {
            ((BaseActivity) mContext).startActivityForResult(intent, 1001);
        }
        else
        {
            mContext.startActivity(intent);
        }
    }

    public void setStoreListener(OnStoreLoadedListener listener)
    {
        this.storeListener = listener;
    }

    protected void fillItemView(PickUpHolder holder, final PickUpListBean bean, int position)
    {
        // An order without a positive store id shows the generic pickup tip and no icons. The name
        // view is hidden further down in both cases.
        if (bean.storeId <= 0)
        {
            holder.pickUpName.setText(ResourceUtils.getString(R.string.common_pick_up_tip));
            holder.pickUpName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else
        {
            holder.pickUpName.setText(bean.store);
            holder.pickUpName.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.img_pick_up_tip), null, ResourceUtils.getDrawable(R.drawable.icon_arrow_right), null);
        }

        // Without a store, the price text follows payState: 0 shows the tip string, anything else
        // shows the price. With a store it follows state: 0 shows the price, anything else shows
        // the tip string.
        if (pickUpStoreId == -1)
        {
            if (bean.payState == 0)
            {
                holder.pickUpPrice.setText(ResourceUtils.getString(R.string.set_type_total_price_tip1));
            }
            else
            {
                holder.pickUpPrice.setText(ResourceUtils.getFormattedString(R.string.totle_price_value_no_blank, BaseUtils.formatTwoDecimals(bean.priceF)));
            }
        }
        else
        {
            if (bean.state == 0)
            {
                holder.pickUpPrice.setText(ResourceUtils.getFormattedString(R.string.totle_price_value_no_blank, BaseUtils.formatTwoDecimals(bean.priceF)));
            }
            else
            {
                holder.pickUpPrice.setText(ResourceUtils.getString(R.string.set_type_total_price_tip1));
            }
        }

        holder.pickUpName.setVisibility(View.GONE);
        holder.pickUpCode.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.pick_up_code_color, bean.pickUpCode)));
        holder.pickUpFileName.setText(bean.fileName);
        // For example, copies 2 and pages 10 give "2", then the fen and multiply strings, then
        // "10", then the ye string.
        holder.pickUpFileTip.setText(bean.copies + ResourceUtils.getString(R.string.fen) + ResourceUtils.getString(R.string.multiply) + bean.pages + ResourceUtils.getString(R.string.ye));

        PrintFileUtils.setThumbnailImage(mContext, holder.pickUpFileImg, bean.type, bean.thumb);
        // The listener is set on every bind, so a recycled button always acts on the current bean.
        holder.pickUpGoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onGoClick(bean);
            }
        });
        // canContinue 1 gives the button a red style with the continue text, and shows
        // printedCopies and printedNumber in the second tip. Any other value uses the green style
        // and hides the second tip.
        if (bean.canContinue == 1)
        {
            holder.pickUpGoButton.setText(R.string.go_on_pick_up);
            holder.pickUpGoButton.setTextAppearance(mContext, R.style.common_btn_style_red_text_bg);
            holder.pickUpGoButton.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.btn_red_background_selector));
            holder.pickUpTip2.setVisibility(View.VISIBLE);
            holder.pickUpTip2.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.pick_up_list_item_tip2, bean.printedCopies, bean.printedNumber)));
        }
        else
        {
            holder.pickUpGoButton.setText(R.string.activitypaymentmain_tip18);
            holder.pickUpGoButton.setTextAppearance(mContext, R.style.common_btn_style_green_text_bg);
            holder.pickUpGoButton.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.login_btn_background_selector));
            holder.pickUpTip2.setVisibility(View.GONE);
        }

        // Only state 0 orders can be acted on. Any other state disables the button and shows
        // stateLabel, or an empty tip when the label is empty or null.
        if (bean.state == 0)
        {
            holder.pickUpGoButton.setEnabled(true);
            holder.pickUpTip.setText("");
            holder.pickUpTip.setVisibility(View.GONE);
            holder.headTip.setVisibility(View.GONE);
        }
        else
        {
            holder.pickUpGoButton.setEnabled(false);
            holder.pickUpTip.setText(TextUtils.isEmpty(bean.stateLabel) ? "" : bean.stateLabel);
            holder.pickUpTip.setVisibility(View.VISIBLE);
            // the head tip is shown only on the first position bound with a non-zero state
            if (selectedPosition == -1)
            {
                selectedPosition = position;
                holder.headTip.setVisibility(View.VISIBLE);
            }
            else
            {
                // Rebinding the remembered position shows the heading again. Any other
                // non-zero-state row hides it, which also clears it from a recycled view.
                if (selectedPosition == position)
                {
                    holder.headTip.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.headTip.setVisibility(View.GONE);
                }
            }
        }

        if (bean.payState == 1)
        {
            holder.pickUpPayState.setTextColor(ResourceUtils.getColor(R.color.dialog_text_color));
            holder.pickUpPayState.setText(R.string.my_order_deal_close_reason2);
        }
        else
        {
            holder.pickUpPayState.setTextColor(ResourceUtils.getColor(R.color.red_color));
            holder.pickUpPayState.setText(R.string.not_pay);
        }

        holder.pickUpPayState.setVisibility(View.GONE);
        // The pickup-point area and its divider show only when no store is chosen.
        if (pickUpStoreId == -1)
        {
            holder.pickUpPointContainer.setVisibility(View.VISIBLE);
            holder.pickUpDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.pickUpPointContainer.setVisibility(View.GONE);
            holder.pickUpDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createItem(int position)
    {
        // Inflated without a parent view.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_pick_up_list_item, null);
    }

    @Override
    protected Object initHolder(View item)
    {
        return createHolder(item);
    }

    @Override
    protected void onDataItemClick(int position, Object bean)
    {
        // A row tap opens order detail instead of acting on the order.
        openOrderDetail(position, (PickUpListBean) bean);
    }

    @Override
    protected void onResponse(String content)
    {
        // Parses the response only to pass its store data on; rows are added in onSuccess.
        Gson gson = new Gson();
        BaseReponseList<PickUpListBean, PickUpStoreBean> dataList = gson.fromJson(content, new TypeToken<BaseReponseList<PickUpListBean, PickUpStoreBean>>()
        {}.getType());
        // The store is passed on only when the parse produced one.
        if (storeListener != null && dataList != null && dataList.data != null)
        {
            storeListener.onStoreLoaded(dataList.data);
        }
    }

    @Override
    protected void onSuccess(String content)
    {
        // Parses the page, reports the store data, adds the rows and then sets the list to
        // PULL_DOWN_TO_REFRESH mode. A null result or any exception passes null to addListData.
        try
        {
            Gson gson = new Gson();
            BaseReponseList<PickUpListBean, PickUpStoreBean> dataList = gson.fromJson(content, new TypeToken<BaseReponseList<PickUpListBean, PickUpStoreBean>>()
            {}.getType());
            if (storeListener != null && dataList != null && dataList.data != null)
            {
                storeListener.onStoreLoaded(dataList.data);
            }
            if (dataList != null)
            {
                addListData(dataList.list);
                mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            else
            {
                addListData(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            addListData(null);
        }
    }

    @Override
    protected void setViewContent(Object holder, Object item, int position)
    {
        fillItemView((PickUpHolder) holder, (PickUpListBean) item, position);
    }

    /**
     * Caches the subviews of one row, filled once by createHolder.
     */
    class PickUpHolder
    {
        TextView pickUpName;
        TextView pickUpPrice;
        TextView pickUpFileName;
        TextView pickUpFileTip;
        TextView pickUpGoButton;
        TextView pickUpTip;
        TextView pickUpTip2;
        ImageView pickUpFileImg;
        View pickUpPointContainer;
        View pickUpDivider;
        TextView pickUpPayState;
        View headTip;
        TextView pickUpCode;
    }

    /**
     * Given the data part of a parsed response, and only when that part is not null.
     */
    public interface OnStoreLoadedListener
    {
        void onStoreLoaded(PickUpStoreBean storeData);
    }
}
