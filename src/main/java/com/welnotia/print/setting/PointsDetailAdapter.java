/*
 * Lists points history entries in a pull-to-refresh list built on AbsRefreshAdapter. onSuccess
 * parses the response text with Gson as a JSON array of entries and appends them with addListData.
 * createItem inflates a row, initHolder looks up its views through createHolder, and
 * setViewContent fills them through bindHolder.
 */
package com.welnotia.print.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.List;

/**
 * 积分明细适配器
 */

public class PointsDetailAdapter extends AbsRefreshAdapter<AccumulatePointsDetailBean, PointsDetailAdapter.PointsViewHolder>{
    /**
     * Forwards the context, list view, url and params to the base adapter with a fixed final
     * argument of 0.
     */
    public PointsDetailAdapter(Context context, PullToRefreshListView refreshListView,String url, RequestParams params) {
        super(context, refreshListView, url, params, 0);
    }

    protected PointsViewHolder createHolder(View view) {
        PointsViewHolder holder = new PointsViewHolder();
        //积分明细
        holder.imageView = (ImageView) view.findViewById(R.id.point_items_image);
        //名字
        holder.nameTv = (TextView) view.findViewById(R.id.point_item_name);
        //描述
        holder.descTv = (TextView) view.findViewById(R.id.point_item_desp);
        //时间
        holder.timeTv = (TextView) view.findViewById(R.id.point_item_time);
        //积分数
        holder.numberTv = (TextView) view.findViewById(R.id.point_item_number);


        return holder;
    }

    /**
     * Type 0 gets a minus sign and one text color; any other type gets a plus sign and a second
     * color. For example, point 20 shows as -20 or +20.
     */
    protected void bindHolder(PointsViewHolder holder, AccumulatePointsDetailBean data, int position) {
        //名字
        holder.nameTv.setText(data.title);
        //描述
        holder.descTv.setText(data.remark);
        //时间
        holder.timeTv.setText(data.createTime);
        //积分数
        if(data.type == 0){
            holder.numberTv.setText("-"+data.point);
            holder.numberTv.setTextColor(0xFFBD7815);
        }else{
            holder.numberTv.setText("+"+data.point);
            holder.numberTv.setTextColor(0xFFF65D61);
        }

        ImageLoader.getInstance(mContext).display(data.img, holder.imageView, ImageOptions.create(101));

    }

    @Override
    protected View createItem(int pos) {
        return mInflater.inflate(R.layout.layout_accumulate_points_item, null);
    }

    @Override
    protected PointsViewHolder initHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void onSuccess(String response, String extra) {
        // Malformed JSON or a response that is not an array is only logged, and no rows are added.
        try {
            Gson gson = new Gson();
            List<AccumulatePointsDetailBean> lists = gson.fromJson(response, new TypeToken<List<AccumulatePointsDetailBean>>(){}.getType());
            addListData(lists);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void setViewContent(PointsViewHolder holder, AccumulatePointsDetailBean data, int position) {
        bindHolder(holder,data,position);
    }

    class PointsViewHolder{
        ImageView imageView;
        TextView nameTv;
        TextView descTv;
        TextView timeTv;
        TextView numberTv;
    }
}
