/*
 * Shows one row per invited entry in a pull-to-refresh list, with pages loaded by
 * AbsRefreshAdapter from the given URL and params. Gson parses each response body into InvitedBean
 * items, which are appended with addListData. When a RewardListener is set, the extra string is
 * read as JSON and its point and gold totals are passed to it first. Each row inflates
 * layout_invited_item and keeps its views in an InvitedHolder. Binding loads the avatar, shows the
 * name or else the phone, cuts the invite time to its first space-separated part and appends
 * localized suffixes.
 */
package com.welnotia.print.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.image.DisplayOptions;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.CircleImageView;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class InvitedAdapter extends AbsRefreshAdapter {

    private ImageLoader imageLoader;
    private DisplayOptions displayOptions;

    private RewardListener rewardListener;

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public InvitedAdapter(Context context, PullToRefreshListView pullToRefreshListView, String url,
                          RequestParams params) {
        super(context, pullToRefreshListView, url, params, 0);
        imageLoader = ImageLoader.getInstance(context);
        // Built once in the constructor and reused for every avatar load in bindHolder.
        displayOptions = ImageOptions.create(100);
    }

    @Override
    protected View createItem(int index) {
        return mInflater.inflate(R.layout.layout_invited_item, null);
    }

    @Override
    protected Object initHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void setViewContent(Object holder, Object data, int position) {
        bindHolder((InvitedHolder) holder, (InvitedBean) data, position);
    }

    @Override
    protected void onSuccess(String response, String extra) {
        try {
            // The callback fires only when a listener is set and extra is non-empty; optLong
            // yields 0 for a missing key, so absent totals reach the listener as 0.
            if (rewardListener != null && !TextUtils.isEmpty(extra)) {
                JSONObject json = new JSONObject(extra);
                rewardListener.onReponse(json.optLong("earnPoint"), json.optLong("gold"));
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // InvitedBean objects instead of maps. A parse failure lands in the catch below and
            // adds nothing to the list.
            List<InvitedBean> list = gson.fromJson(response, new TypeToken<List<InvitedBean>>() {}.getType());
            addListData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected InvitedHolder createHolder(View view) {
        InvitedHolder holder = new InvitedHolder();
        holder.logo = (CircleImageView) view.findViewById(R.id.user_logo);
        holder.name = (TextView) view.findViewById(R.id.user_name);
        holder.inviteTime = (TextView) view.findViewById(R.id.user_invited_time);
        holder.earnPoint = (TextView) view.findViewById(R.id.user_earn_point);
        holder.earnGold = (TextView) view.findViewById(R.id.user_earn_gold);
        return holder;
    }

    protected void bindHolder(InvitedHolder holder, InvitedBean bean, int position) {
        // Both widths are reset to zero on every bind, so each reused avatar view starts from the
        // same state before the image loads.
        holder.logo.setDividerWidth(0);
        holder.logo.setBorderWidth(0);
        imageLoader.display(bean.head, holder.logo, displayOptions);

        // Falls back to the phone number when the name is null or empty.
        if (!TextUtils.isEmpty(bean.name)) {
            holder.name.setText(bean.name);
        } else {
            holder.name.setText(bean.phone);
        }
        String[] times = null;
        // A value made of a date, a space and a clock time shows only the part before the first
        // space; a value with no space is shown whole.
        if (bean.inviteTime.contains(" ")) {
            times = bean.inviteTime.split(" ");
        }
        holder.inviteTime.setText(
                (times == null ? bean.inviteTime : times[0]) + ResourceUtils.getString(R.string.agree_invite));
        holder.earnPoint.setText(bean.point + ResourceUtils.getString(R.string.integration));
        holder.earnGold.setText(bean.gold + ResourceUtils.getString(R.string.gold));
    }

    class InvitedHolder {
        CircleImageView logo;
        TextView name;
        TextView inviteTime;
        TextView earnPoint;
        TextView earnGold;
    }

    public interface RewardListener {
        void onReponse(long point, long gold);
    }
}
