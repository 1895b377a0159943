/*
 * Adapter for a pull-to-refresh list of stores, loaded from the given url and params by the base
 * adapter. onSuccess parses the reply with Gson into StoreBean items, appends them and then turns
 * off pull-to-refresh. Each row shows the store image, name, address and formatted distance. In
 * pick mode, a tap returns the chosen store to the calling activity and closes it. Otherwise, a
 * tap opens a route map when coordinates exist, and the right-hand image dials the store's phone.
 */
package com.welnotia.print.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.map.MapRouteActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshBase;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

/**
 * 门店列表
 */
public class StoreChooseAdapter extends AbsRefreshAdapter {
    /**
     * Chooses between returning a result and browsing. Both onStoreClick and bindStore branch on
     * it.
     */
    private boolean pickMode;

    public StoreChooseAdapter(Context context, PullToRefreshListView pullToRefreshListView, String url, RequestParams params, boolean pickMode) {
        super(context, pullToRefreshListView, url, params, 0);
        this.pickMode = pickMode;
    }

    @Override
    protected View createItem(int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_list_choose_center_store_item, null);
    }

    @Override
    protected void onSuccess(String obj) {
        try {
            // The anonymous TypeToken keeps the generic list type for Gson. Malformed JSON throws
            // and goes to the catch block.
            BaseReponseList<StoreBean, String> responseBean = new Gson().fromJson(obj, new TypeToken<BaseReponseList<StoreBean, String>>() {
            }.getType());
            if (responseBean != null) {
                addListData(responseBean.list);
                // After the first non-null reply the list's mode is set to DISABLED, so the list
                // is loaded only once.
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                // A null parse result and a parse exception both end in addListData(null).
                addListData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }
    }

    @Override
    protected Object initHolder(View convertView) {
        return createHolder(convertView);
    }

    protected StoreHolder createHolder(View convertview) {
        // Views are looked up once per inflated row and cached for bindStore.
        StoreHolder holder = new StoreHolder();
        holder.image = (ImageView) convertview.findViewById(R.id.center_store_img);
        holder.name = (TextView) convertview.findViewById(R.id.center_store_name);
        holder.address = (TextView) convertview.findViewById(R.id.center_store_addr);
        holder.distance = (TextView) convertview.findViewById(R.id.center_store_distance);
        holder.rightImage = (ImageView) convertview.findViewById(R.id.center_store_right_img);
        return holder;
    }

    @Override
    protected void onDataItemClick(int pos, Object obj) {
        onStoreClick(pos, (StoreBean) obj);
    }

    protected void onStoreClick(int pos, StoreBean bean) {
        if (pickMode) {
            // A result is returned only when the context is a BaseActivity; otherwise the tap does
            // nothing. The bean travels as an Intent extra.
            if (mContext instanceof BaseActivity) {
                Intent intent = new Intent();
                intent.putExtra("data", bean);
                ((BaseActivity)mContext).setResult(Activity.RESULT_OK, intent);
                ((BaseActivity)mContext).finish();
            }
        } else {
            // A zero in either coordinate counts as no location. For example, latF 0 with lngF 116
            // opens nothing.
            if(!(bean.latF == 0 || bean.lngF == 0))
            mContext.startActivity(new Intent(mContext, MapRouteActivity.class)
                    .putExtra("lat",bean.latF)
                    .putExtra("lng",bean.lngF)
            .putExtra("name",bean.name));
        }
    }

    @Override
    protected void setViewContent(Object object, Object obj, int pos) {
        bindStore((StoreHolder) object, (StoreBean) obj, pos);
    }

    protected void bindStore(StoreHolder holder, StoreBean bean, int pos) {
        // The store image is passed to the shared ImageLoader with preset options 101.
        ImageLoader.getInstance(mContext).display(bean.img, holder.image, ImageOptions.create(101));
        holder.name.setText(bean.name);
        holder.address.setText(bean.address);
        // distanceF is an int, formatted for display by BaseUtils.formatDistance.
        holder.distance.setText(BaseUtils.formatDistance(bean.distanceF));
        if (pickMode) {
            // In pick mode the phone icon is hidden, because a tap selects the store instead.
            holder.rightImage.setVisibility(View.GONE);
        } else {
            // The phone is copied into a final local so the click listener below can read it.
            final String phone = bean.phone;
            if (TextUtils.isEmpty(phone)) {
                holder.rightImage.setVisibility(View.GONE);
            } else {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.rightImage.setImageDrawable(ResourceUtils.getDrawable(R.drawable.circle_phone_selector));
            }
            // The listener is set even when the phone is empty, and it checks again so an empty
            // number never starts a call.
            holder.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(phone)) {
                        ImageUtils.dial(mContext, phone);
                    }
                }
            });
        }
    }

    /**
     * Cached view references for one store row, filled by createHolder and read by bindStore.
     */
    public class StoreHolder {
        public ImageView image;
        public TextView name;
        public TextView address;
        public TextView distance;
        public ImageView rightImage;
    }

}
