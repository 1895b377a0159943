/*
 * Shows balance-history records in a pull-to-refresh list. The constructor hands the list view,
 * URL and request params to AbsRefreshAdapter. Each response string arrives in onSuccess, is
 * parsed by Gson into BeanBalanceDetailItem objects and appended with addListData. Rows are
 * inflated by createItem, their child views are looked up once per row in initHolder through
 * findViews, and setViewContent fills them by delegating to bindDetail. The item's category picks
 * the amount colour, amount format and type label.
 */
package com.welnotia.print.mine.balance;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.List;

@SuppressWarnings("ALL")
public class BalanceDetailAdapter extends AbsRefreshAdapter<BeanBalanceDetailItem, BalanceDetailAdapter.ViewHolder> {
    /**
     * Used to inflate rows, read string resources and obtain the ImageLoader instance, so it must
     * be set before any row is created or bound.
     */
    private Context context;

    public BalanceDetailAdapter(Context context, PullToRefreshListView lv, String url, RequestParams params) {
        super(context, lv, url, params, 0);
        this.context=context;
    }

    /**
     * Collects the six child views of one inflated row so later binds do not search the view tree
     * again.
     */
    protected ViewHolder findViews(View view) {
        ViewHolder holder = new ViewHolder();
        holder.timeTv = (TextView) view.findViewById(R.id.time_tv);
        holder.typeImg = (ImageView) view.findViewById(R.id.type_img);
        holder.desTv = (TextView) view.findViewById(R.id.des_tv);
        holder.typeTv = (TextView) view.findViewById(R.id.type_tv);
        holder.moneyTv = (TextView) view.findViewById(R.id.money_tv);
        holder.smallTv = (TextView) view.findViewById(R.id.small_tv);
        return holder;
    }

    /**
     * Writes every field of the holder on each call, because a holder bound earlier can be bound
     * again with a different item.
     */
    protected void bindDetail(ViewHolder holder, BeanBalanceDetailItem item, int pos) {
        // Null and empty subtitles both hide the line; visibility is set in both branches so a
        // holder hidden for one item shows again for the next.
        if (TextUtils.isEmpty(item.subtitle)) {
            holder.desTv.setVisibility(View.GONE);
        } else {
            holder.desTv.setVisibility(View.VISIBLE);
            holder.desTv.setText(item.subtitle);
        }
        holder.timeTv.setText(item.createTime);
        // A fixed resize query is appended to the thumbnail URL before loading it into typeImg.
        ImageLoader.getInstance(context).display(item.thumb + "?imageView/s/100x100",
                holder.typeImg, ImageOptions.create(101));
        // The small line is cleared before the switch. Categories 3, 4 and 5, and any value
        // outside 0–9, never set it, so they show it empty instead of keeping text from an earlier
        // bind.
        holder.smallTv.setText("");
        // Only two colour and format pairs are used: "#f67275" with tip13 for categories 0, 1, 5,
        // 6 and 8, and "#bd7815" with tip12 for 2, 3, 4, 7 and 9. For example, category 2 with
        // amountF 12.5 puts the result of formatTwoDecimals(12.5) into tip12's placeholder, sets
        // typeTv to tip16 and formats tip28 with the item's title. A category that matches no case
        // leaves moneyTv and typeTv as they were last set.
        switch (item.category) {// 分类决定金额颜色、格式及类型文字
            // Categories 0 and 1 produce identical output.
            case 0:
                holder.moneyTv.setTextColor(Color.parseColor("#f67275"));
                holder.moneyTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip13),
                        BaseUtils.formatTwoDecimals(item.amountF)));
                holder.typeTv.setText(context.getString(R.string.activitybalancemain_tip14));
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));
                break;
            case 1:
                holder.moneyTv.setTextColor(Color.parseColor("#f67275"));
                holder.moneyTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip13),
                        BaseUtils.formatTwoDecimals(item.amountF)));
                holder.typeTv.setText(context.getString(R.string.activitybalancemain_tip14));
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));
                break;
            case 2:
                holder.moneyTv.setTextColor( Color.parseColor("#bd7815") );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip12 ),
                                BaseUtils.formatTwoDecimals( item.amountF ) ) );
                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip16 ) );
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));

                break;
            // Categories 3 and 4 set no small line, so it stays empty from the reset above.
            case 3:
                holder.moneyTv.setTextColor(Color.parseColor("#bd7815"));
                holder.moneyTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip12),
                        BaseUtils.formatTwoDecimals(item.amountF)));
                holder.typeTv.setText(context.getString(R.string.activitybalancemain_tip17));
                break;
            case 4:
                holder.moneyTv.setTextColor( Color.parseColor("#bd7815") );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip12 ),
                        BaseUtils.formatTwoDecimals( item.amountF ) ) );

                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip19 ) );
                break;
            case 5:
                holder.moneyTv.setTextColor( Color.parseColor( "#f67275" ) );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip13 ),
                                BaseUtils.formatTwoDecimals( item.amountF ) ) );
                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip20 ) );
                break;
            case 6:
                holder.moneyTv.setTextColor( Color.parseColor( "#f67275" ) );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip13 ),
                        BaseUtils.formatTwoDecimals( item.amountF ) ) );

                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip15 ) );
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));
                break;
            case 7:
                holder.moneyTv.setTextColor( Color.parseColor("#bd7815") );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip12 ),
                        BaseUtils.formatTwoDecimals( item.amountF ) ) );
                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip16 ) );
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));
                break;
            case 8:
                holder.moneyTv.setTextColor( Color.parseColor( "#f67275" ) );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip13 ),
                        BaseUtils.formatTwoDecimals( item.amountF ) ) );
                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip31 ) );
                holder.smallTv.setText("");
                break;
            case 9:
                holder.moneyTv.setTextColor( Color.parseColor("#bd7815") );
                holder.moneyTv.setText( MessageFormat.format( context.getString( R.string.activitybalancemain_tip12 ),
                        BaseUtils.formatTwoDecimals( item.amountF ) ) );
                holder.typeTv.setText( context.getString( R.string.activitybalancemain_tip32 ) );
                holder.smallTv.setText(MessageFormat.format(context.getString(R.string.activitybalancemain_tip28),item.title));
                break;
        }
    }


    @Override
    protected View createItem(int pos) {
        // With a null parent the row is inflated on its own, so the layout root's layout
        // parameters are not resolved against the list.
        return LayoutInflater.from(context).inflate(R.layout.item_balance_detail_list, null);
    }

    @Override
    protected ViewHolder initHolder(View view) {
        return findViews(view);
    }

    /**
     * The response must be a JSON array of items. Any parse or append exception is only printed,
     * so that page adds no rows. The notice argument is not used here.
     */
    @Override
    protected void onSuccess(String response, String notice) {
        try {
            Gson gson = new Gson();
            List<BeanBalanceDetailItem> list = gson.fromJson(response, new TypeToken<List<BeanBalanceDetailItem>>() {
            }.getType());
            addListData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setViewContent(ViewHolder holder, BeanBalanceDetailItem item, int pos) {
        bindDetail(holder, item, pos);
    }

    /**
     * Non-static inner class with one reference per child view, filled in findViews and read in
     * bindDetail.
     */
    public class ViewHolder {
        public TextView timeTv;
        public ImageView typeImg;
        public TextView desTv;
        public TextView typeTv;
        public TextView moneyTv;
        public TextView smallTv;
    }
}
