/*
 * Lists the user's messages in a pull-to-refresh list by parsing each JSON array response into
 * MyMessageBean items and appending them through addListData. Each row shows a title, a relative
 * time and the content, plus a delete icon and a detail button. The detail click depends on the
 * message type: type 1 opens a target built from path and params through IntentLauncher, type 2
 * handles a team invitation, and type 0 hides the button. Delete asks for confirmation, posts the
 * message id and removes the row on success. Both network actions show a progress dialog on the
 * hosting BaseActivity and close it in either callback.
 */
package com.welnotia.print.setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.DateUtils;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.web.IntentLauncher;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.refresh.AbsRefreshAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends AbsRefreshAdapter {

    public MessageAdapter(Context context, PullToRefreshListView pullToRefreshListView, String url,
                          RequestParams params) {
        super(context, pullToRefreshListView, url, params, 0);
    }

    @Override
    protected View createItem(int index) {
        return mInflater.inflate(R.layout.layout_my_message_item, null);
    }

    @Override
    protected Object initHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void onSuccess(String response, String extra) {
        try {
            List<MyMessageBean> list = new ArrayList<MyMessageBean>();
            JSONArray jsonArray = new JSONArray(response);
            // Null or empty entries are skipped. The opt getters give "" or 0 for missing keys, so
            // a partial entry still becomes a bean with default fields.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json == null || json.length() == 0) {
                    continue;
                }
                MyMessageBean bean = new MyMessageBean();
                bean.content = json.optString("content");
                bean.id = json.optInt("id");
                bean.path = json.optString("path");
                bean.time = json.optString("time");
                bean.title = json.optString("title");
                bean.type = json.optInt("type");
                bean.params = json.optJSONArray("params");
                list.add(bean);
            }

            addListData(list);
        } catch (Exception e) {
            // Even on a parse error addListData is still called, with null, so the base class gets
            // a result for this load.
            addListData(null);
            e.printStackTrace();
        }
    }

    @Override
    protected void setViewContent(Object holder, Object data, int position) {
        bindHolder((MessageHolder) holder, (MyMessageBean) data, position);
    }

    protected MessageHolder createHolder(View view) {
        MessageHolder holder = new MessageHolder();
        holder.title = (TextView) view.findViewById(R.id.msg_type);
        holder.deleteButton = (ImageView) view.findViewById(R.id.msg_delete);
        holder.content = (TextView) view.findViewById(R.id.msg_detail);
        holder.detailButton = (TextView) view.findViewById(R.id.view_msg_detail);
        holder.divider = view.findViewById(R.id.divider);
        holder.time = (TextView) view.findViewById(R.id.msg_time);
        return holder;
    }

    protected void bindHolder(MessageHolder holder, final MyMessageBean message, final int position) {

        // Listeners are set again on every bind because holder views are reused across rows; each
        // new listener captures this row's message and position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NormalDialog dialog = new NormalDialog(mContext, R.string.confirm_del_msg_tip,
                        R.string.confirm_del_msg);
                dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        // The dialog is dismissed first, so it is gone before deleteMessage shows
                        // its own progress indicator.
                        deleteMessage(position, message);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 1, path and params are wrapped into one JSON object for IntentLauncher;
                // any exception while building or launching is only printed.
                if (message.type == 1) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("path", message.path);
                        json.put("params", message.params);
                        IntentLauncher.launchFromJson(mContext, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message.type == 2) {
                    // The negation of this test guarantees that currentLogin is non-null with a
                    // positive teamId, which is why the else branch reads currentLogin.teamId
                    // directly.
                    if (AppConfig.currentLogin == null || AppConfig.currentLogin.teamId <= 0) {
                        // the user has no team yet, offer to join the inviting one
                        final NormalDialog dialog = new NormalDialog(mContext, message.content,
                                R.string.team_invite);
                        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        });

                        dialog.setPositiveButton(R.string.join_team, new NormalDialog.DialogOnClickListener() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                // With no params there is no team id to send, so the join stops
                                // quietly after the dialog closes.
                                if (message.params == null || message.params.length() == 0) {
                                    return;
                                }
                                int teamId = 0;
                                try {
                                    JSONObject json = message.params.optJSONObject(0);
                                    if (json != null) {
                                        // Every key of the first params object is visited, and
                                        // each Integer value overwrites teamId, so the last
                                        // Integer seen wins; values of other types are ignored.
                                        // For example, {"teamId": 12} gives 12.
                                        Iterator<String> valueIterator = json.keys();
                                        for (; valueIterator != null && valueIterator.hasNext(); ) {
                                            Object obj = json.opt(valueIterator.next());
                                            if (obj instanceof Integer) {
                                                teamId = (Integer) obj;
                                            }
                                        }
                                    }
                                    if (teamId == 0) { // team id missed
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // The progress dialog is shown only for a BaseActivity context,
                                // and both callbacks check the same condition before closing it.
                                if (mContext instanceof BaseActivity) {
                                    ((BaseActivity) mContext).showProgressDialog(false, true);
                                }
                                // Copied into a final local so the anonymous handler can still
                                // read it when the response arrives.
                                final int teamIdToSave = teamId;
                                ImageUtils.joinTeam(mContext, teamId, new JsonResponseHandler() {
                                    public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                                        if (mContext instanceof BaseActivity) {
                                            ((BaseActivity) mContext).closeProgressDialog();
                                        }
                                        ToastUtils.showToast(mContext, BaseUtils.getErrorMessage(response));
                                    }

                                    public void handleSuccess(int statusCode, JSONObject response) {
                                        if (mContext instanceof BaseActivity) {
                                            ((BaseActivity) mContext).closeProgressDialog();
                                        }
                                        ToastUtils.showResToast(mContext, R.string.join_team_success);
                                        // Storing the new team id locally means a later type 2
                                        // click takes the already-has-a-team branch.
                                        if (AppConfig.currentLogin != null) {
                                            AppConfig.currentLogin.teamId = teamIdToSave;
                                        }
                                    }

                                    @Override
                                    public void onFailed(int statusCode, Throwable error, Object response) {
                                        // The untyped callbacks cast the response to JSONObject
                                        // and forward it to the typed handlers above.
                                        handleFailure(statusCode, error, (JSONObject) response);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        handleSuccess(statusCode, (JSONObject) response);
                                    }
                                });
                            }
                        });
                        dialog.show();
                    } else {
                        // the user already has a team
                        if (message.params == null || message.params.length() == 0) {
                            return;
                        }
                        // Same extraction as in the join path, but here a failed lookup leaves
                        // teamId at 0 and falls through to the comparison.
                        int teamId = 0;
                        try {
                            JSONObject json = message.params.optJSONObject(0);
                            if (json != null) {
                                Iterator<String> valueIterator = json.keys();
                                for (; valueIterator != null && valueIterator.hasNext(); ) {
                                    Object obj = json.opt(valueIterator.next());
                                    if (obj instanceof Integer) {
                                        teamId = (Integer) obj;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // The current teamId is positive here, so a missing id (0) never matches.
                        // For example, an invite for team 12 while in team 12 shows
                        // already_agree_invite; in team 7, or with no id found, it shows
                        // already_join_team.
                        if (teamId == AppConfig.currentLogin.teamId) {
                            ToastUtils.showResToast(mContext, R.string.already_agree_invite);
                        } else {
                            ToastUtils.showResToast(mContext, R.string.already_join_team);
                        }
                    }
                }
            }
        });

        holder.title.setText(message.title);
        formatTime(holder.time, message.time);
        holder.content.setText(message.content);
        // The divider is made INVISIBLE rather than GONE, so it keeps its space. The other types
        // show both views, but only types 1 and 2 act on a click.
        if (message.type == 0) { // no detail to show
            holder.detailButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void formatTime(TextView view, String time) {
        // Only the date part is parsed. todayMillis is the start of today, obtained by formatting
        // the current time as a date and parsing it back, which drops the clock time.
        long datemillis = DateUtils.parseDateToMillisWithFormat(time, "yyyy-MM-dd");
        long todayMillis = DateUtils.parseDateToMillis(DateUtils.formatMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd"));
        // A difference under one day counts as today, which also covers dates after today. A
        // message from yesterday differs by exactly 86,400,000 ms, fails this test and passes the
        // next one (under 172,800,000), so it shows "yesterday HH:mm". Older messages show the
        // full date and time.
        if (todayMillis - datemillis < 24 * 60 * 60 * 1000) {
            // times[1] is the second space-separated token, the clock part; without a space the
            // whole string is formatted with the full pattern.
            String[] times = time.split(" ");
            if (times.length > 1) {
                view.setText(ResourceUtils.getString(R.string.today) + " " + DateUtils.formatDateString(times[1], "HH:mm"));
            } else {
                view.setText(DateUtils.formatDateString(time, "yyyy-MM-dd HH:mm"));
            }
        } else if (todayMillis - datemillis < 24 * 60 * 60 * 1000 * 2) {
            String[] times = time.split(" ");
            if (times.length > 1) {
                view.setText(ResourceUtils.getString(R.string.yesterday) + " " + DateUtils.formatDateString(times[1], "HH:mm"));
            } else {
                view.setText(DateUtils.formatDateString(time, "yyyy-MM-dd HH:mm"));
            }
        } else {
            view.setText(DateUtils.formatDateString(time, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * mContext is cast to BaseActivity with no check, so this path requires the adapter to be
     * built with a BaseActivity context, or a ClassCastException is thrown.
     */
    private void deleteMessage(final int position, final MyMessageBean message) {
        ((BaseActivity) mContext).showProgress(true, true);
        // post delete message
        RequestParams params = new RequestParams();
        // The server request carries only the message id.
        params.put("id", message.id);
        HttpClient.getInstance().request(mContext, "https://api.service.example/app/user/deleteMsg", params, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                ((BaseActivity) mContext).closeProgress();
                ToastUtils.showToast(mContext, BaseUtils.getErrorMessage(response));
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                ((BaseActivity) mContext).closeProgress();
                // Removes the row at the position captured when this row was last bound.
                removeItem(position);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object response) {
                handleFailure(statusCode, error, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Keeps the row's views, looked up once in createHolder, so bindHolder can set them without
     * calling findViewById again.
     */
    class MessageHolder {
        TextView title;
        ImageView deleteButton;
        TextView content;
        TextView detailButton;
        View divider;
        TextView time;
    }
}
