/*
 * Drives a pull-to-refresh list of the user's files in two modes. In normal mode a row tap or the
 * preview label opens a preview, and the print label starts print setup. In edit mode, taps toggle
 * the isCheck flag of each non-favorite row. Those flags live on the ChooseFileBean objects in
 * mBeanList, and row binding, selectItem, getCheckedIds and the action-button logic all read and
 * write them. Deleting a row posts its id to the server, and the row is removed locally only after
 * the request succeeds. Each loaded page is parsed with Gson and handed to addListData, and every
 * response then notifies the optional OnDataLoadedListener.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseReponseList;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.refresh.AbsRefreshDelAdapter;
import com.welnotia.print.widget.refresh.PullToRefreshAdapterViewBase;
import com.welnotia.print.widget.refresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseFileAdapter2 extends AbsRefreshDelAdapter
{
    /**
     * Read by item clicks and row binding to choose between selecting and opening or printing.
     * Change it through setEditMode so that the refresh mode and the check flags change with it.
     */
    public boolean editMode = false;
    /**
     * Enabled while the code believes at least one row is checked. The select-all box is cleared
     * whenever a row becomes unchecked.
     */
    private Button actionButton;
    private CheckBox selectAllBox;
    /**
     * Optional; while it is null, nothing is told when a response arrives.
     */
    private OnDataLoadedListener listener;

    public ChooseFileAdapter2(Context context, PullToRefreshAdapterViewBase<ListView> listView, String url, RequestParams params, Button actionButton, CheckBox selectAllBox)
    {
        super(context, listView, url, params, 0);
        this.actionButton = actionButton;
        this.selectAllBox = selectAllBox;
    }

    /**
     * A scanned file that the server has not marked ready cannot be previewed yet, so it gets a
     * toast instead. Any other file opens in the document preview with its id, type, thumbnail,
     * scan flag and size.
     */
    private void openFileOrWarn(ChooseFileBean bean)
    {
        if (bean.scan && !bean.ready)
        {
            ToastUtils.showResToast(mContext, R.string.file_not_ready);
        }
        else
        {
            PrintFileUtils.openDocPreview(mContext, bean.id, 0, bean.type, bean.thumb, bean.scan, bean.size);
        }
    }

    /**
     * Called after a row's isCheck has flipped. A newly checked row just enables the button. An
     * unchecked row clears select-all and rescans the whole list, so the button stays enabled only
     * if some other row is still checked. Nothing happens when no action button was given.
     */
    private void updateActionButton(final ChooseFileBean bean)
    {
        if (actionButton != null)
        {
            if (bean.isCheck == false)
            {
                // The tag is 1 only around this setChecked call, so a listener on the box that
                // reads the tag can tell this programmatic uncheck from a user tap.
                selectAllBox.setTag(1);
                selectAllBox.setChecked(false);
                selectAllBox.setTag(null);

                boolean hasCheck = false;
                for (int i = 0; i < mBeanList.size(); i++)
                {
                    if (((ChooseFileBean) mBeanList.get(i)).isCheck == true)
                    {
                        actionButton.setEnabled(true);
                        hasCheck = true;
                        break;
                    }
                }

                if (hasCheck == false)
                {
                    actionButton.setEnabled(false);
                }
                return;
            }
            else
            {
                actionButton.setEnabled(true);
            }
        }
    }

    /**
     * Deletes one row on the server by sending its id as a one-element ids array. The local list
     * changes only in the success callback, and the method returns false at once, before the
     * request completes.
     */
    @Override
    public boolean OnItemDelete(final int position)
    {
        RequestParams params = new RequestParams();
        JSONArray ids = new JSONArray();
        final Object bean = mBeanList.get(position);
        // The cast assumes every list item is a ChooseFileBean, as every other method in this
        // adapter does.
        ids.put(((ChooseFileBean) bean).id);
        params.put("ids", ids);
        // The progress dialog is shown only when the host is MyFileActivity, and both callbacks
        // close it under the same check.
        if (mContext instanceof MyFileActivity)
        {
            ((MyFileActivity) mContext).showProgressDialog(true, true);
        }
        HttpClient.getInstance().request(mContext, "http://api.example/app/myFile/delete", params, new JsonResponseHandler()
        {
            public void handleSuccess(int statusCode, JSONObject response)
            {
                if (mContext instanceof MyFileActivity)
                {
                    ((MyFileActivity) mContext).closeProgressDialog();
                }
                // Removes the requested item, wherever the list has moved it since.
                mBeanList.remove(bean);
                ChooseFileAdapter2.this.notifyDataSetChanged();
                // When the last row is gone, the list is reloaded from the server instead of being
                // left empty.
                if (mBeanList.size() == 0)
                {
                    doRefresh();
                }
                ToastUtils.showResToast(mContext, R.string.delete_success);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject response)
            {
                if (mContext instanceof MyFileActivity)
                {
                    ((MyFileActivity) mContext).closeProgressDialog();
                }
                // The error text is taken from the failure response body.
                ToastUtils.showToast(mContext, BaseUtils.getErrorMessage(response));
            }

            // The generic callbacks only cast the response to JSONObject and forward it to the
            // typed handlers.
            @Override
            public void onFailed(int statusCode, Throwable error, Object response)
            {
                handleFailure(statusCode, error, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response)
            {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
        return false;
    }

    /**
     * Looks up each row's subviews once, so that later binds reuse the references.
     */
    protected FileItemHolder createHolder(View view)
    {
        FileItemHolder holder = new FileItemHolder();
        holder.thumb = (ImageView) view.findViewById(R.id.choose_file_img);
        holder.titleText = (TextView) view.findViewById(R.id.choose_file_title);
        holder.tipText = (TextView) view.findViewById(R.id.choose_file_tip);
        holder.printText = (TextView) view.findViewById(R.id.file_item_print);
        holder.previewText = (TextView) view.findViewById(R.id.file_item_preview);
        holder.checkIcon = (ImageView) view.findViewById(R.id.file_item_ischeck);
        holder.itemView = view;
        return holder;
    }

    // position -1 checks every item, -2 unchecks every item
    public void selectItem(int position)
    {
        // Any position from zero up to size minus one only marks that row checked, without
        // toggling it. A position at or past the list size does nothing.
        if (mBeanList.size() > position)
        {
            if (position == -1)
            {
                // Favorites stay unchecked, as with a row tap.
                for (int i = 0; i < mBeanList.size(); i++)
                {
                    ((ChooseFileBean) mBeanList.get(i)).isCheck = !((ChooseFileBean) mBeanList.get(i)).isFavorite;
                }
                actionButton.setEnabled(true);
                notifyDataSetChanged();
            } else if (position == -2) {
                for (int i = 0; i < mBeanList.size(); i++)
                {
                    ((ChooseFileBean) mBeanList.get(i)).isCheck = false;
                }
                actionButton.setEnabled(false);
                notifyDataSetChanged();
            }
            else  {
                ((ChooseFileBean) mBeanList.get(position)).isCheck = true;
                actionButton.setEnabled(true);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * In edit mode a tap toggles the row, but favorites are skipped, so a tap can never check
     * them. Outside edit mode a tap previews the file or shows the not-ready toast.
     */
    protected void handleItemClick(final int position, final ChooseFileBean bean)
    {
        if (editMode)
        {
            if (!bean.isFavorite)
            {
                bean.isCheck = !bean.isCheck;
                notifyDataSetChanged();
                // Runs after the flip, so it sees the new isCheck value.
                updateActionButton(bean);
            }
        }
        else
        {
            openFileOrWarn(bean);
        }
    }

    /**
     * Keeps the current mUrl and hands the new request parameters to the base class through
     * setNotRequest.
     */
    public void setRequestParams(RequestParams params)
    {
        setNotRequest(mUrl, params);
    }

    /**
     * Binds one row from its bean. The tag icon, check icon and print label depend on the bean's
     * flags and on editMode, so notifyDataSetChanged is needed after any of them changes.
     */
    protected void fillItemView(final FileItemHolder holder, final ChooseFileBean bean, int position)
    {
        PrintFileUtils.setThumbnailImage(mContext, holder.thumb, bean.type, bean.thumb);
        holder.titleText.setText(bean.name);
        // Sizes under 1024 are shown as a fraction of a kilobyte. For example, 512 becomes 512 /
        // 1024 = 0.5 before two-decimal formatting and the kb suffix. Larger sizes go through
        // StorageUtil.
        String sizeText = bean.size < 1024 ? BaseUtils.formatTwoDecimals(((double) bean.size) / 1024) + "kb" : StorageUtil.formatFileSize(mContext, bean.size);
        // The tip line is the size, then the separator string, then the creation time.
        String tipText = sizeText + " " + ResourceUtils.getString(R.string.char_fengefu) + " " + bean.createTime;
        holder.tipText.setText(tipText);
        // The favorite icon takes precedence over the scan icon. A plain file gets no icon, which
        // also clears an icon left behind by a recycled row.
        if (bean.isFavorite)
        {
            holder.tipText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_online_files), null, null, null);
        }
        else
        {
            if (bean.scan)
            {
                holder.tipText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_scan_files), null, null, null);
            }
            else
            {
                holder.tipText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        if (editMode)
        {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // Printing is disabled while rows are being selected.
            holder.printText.setEnabled(false);
            if (bean.isCheck)
            {
                holder.checkIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.pay_use_rest_money_checked));
            }
            else
            {
                holder.checkIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.pay_use_rest_money_normal));
            }
            // The check icon toggles the row the same way a row tap does, and it also skips
            // favorites.
            holder.checkIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!bean.isFavorite)
                    {
                        bean.isCheck = !bean.isCheck;
                        updateActionButton(bean);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else
        {
            holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
            holder.checkIcon.setVisibility(View.GONE);
            holder.printText.setEnabled(true);
            holder.printText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Uses the same readiness rule as preview: an unready scan shows a toast.
                    // Otherwise print setup opens with the whole bean passed as the file_bean
                    // extra.
                    if (bean.scan && !bean.ready)
                    {
                        ToastUtils.showResToast(mContext, R.string.file_not_ready);
                    }
                    else
                    {
                        Intent printIntent = new Intent(mContext, PrintTypeSetActivity.class);
                        printIntent.putExtra("file_bean", bean);
                        mContext.startActivity(printIntent);
                    }
                }
            });
        }

        // Preview stays available in both modes, including edit mode.
        holder.previewText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openFileOrWarn(bean);
            }
        });
    }

    public void setListener(OnDataLoadedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Entering edit mode turns off pull-to-refresh and clears all checks, which also disables the
     * button and redraws. Leaving edit mode restores refresh in both directions and redraws to
     * hide the check icons, but leaves the flags as they were.
     */
    public void setEditMode(boolean edit)
    {
        this.editMode = edit;
        if (editMode)
        {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            selectItem(-2);
        }
        else
        {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    /**
     * Collects the ids of checked rows in list order; the array is empty when nothing is checked.
     */
    public JSONArray getCheckedIds()
    {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < mBeanList.size(); i++)
        {
            if (((ChooseFileBean) mBeanList.get(i)).isCheck)
            {
                ids.put(((ChooseFileBean) mBeanList.get(i)).id);
            }
        }
        return ids;
    }

    /**
     * True when at least one row is not a favorite, because only non-favorites can be checked.
     * False for a null or empty list.
     */
    public boolean hasDeletableItem()
    {
        if (mBeanList == null || mBeanList.size() == 0)
        {
            return false;
        }
        for (int i = 0; i < mBeanList.size(); i++)
        {
            if (((ChooseFileBean) mBeanList.get(i)).isFavorite == false)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createItem(int position)
    {
        // Inflated without a parent view.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_file_item, null);
    }

    @Override
    protected Object initHolder(View item)
    {
        return createHolder(item);
    }

    @Override
    protected void onDataItemClick(int position, Object bean)
    {
        handleItemClick(position, (ChooseFileBean) bean);
    }

    @Override
    protected void onResponse()
    {
        // The base handling runs first, and then the listener is told a response arrived.
        super.onResponse();
        if (listener != null)
        {
            listener.onDataLoaded();
        }
    }

    @Override
    protected void onSuccess(String content)
    {
        // Parses a page into BaseReponseList with ChooseFileBean items. A null result or any parse
        // exception passes null instead, so addListData is called exactly once on every path.
        try
        {
            Gson gson = new Gson();
            BaseReponseList<ChooseFileBean, String> dataList = gson.fromJson(content, new TypeToken<BaseReponseList<ChooseFileBean, String>>()
            {}.getType());
            if (dataList != null)
            {
                addListData(dataList.list);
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
        fillItemView((FileItemHolder) holder, (ChooseFileBean) item, position);
    }

    /**
     * Caches the subviews of one row, filled once by createHolder.
     */
    class FileItemHolder
    {
        public ImageView thumb;
        public TextView titleText;
        public TextView tipText;
        public TextView printText;
        public TextView previewText;
        public ImageView checkIcon;
        public View itemView;
    }

    /**
     * Called from onResponse after the base class has handled each response.
     */
    public interface OnDataLoadedListener
    {
        void onDataLoaded();
    }
}
