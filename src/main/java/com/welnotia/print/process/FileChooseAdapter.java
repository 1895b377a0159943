/*
 * Adapter for a pull-to-refresh list of the user's files, built on a base adapter that loads pages
 * from the given url and params. onSuccess parses each reply with Gson into ChooseFileBean items
 * and passes them to addListData. A failed parse passes null instead. Each row shows a thumbnail,
 * name, size, creation time and a tag icon. Tapping the row or its print button opens
 * PrintTypeSetActivity with the printer fields given to the constructor, and the preview button
 * opens a document preview. For all three actions, a scanned file that is not ready shows a toast
 * instead. OnItemDelete sends a delete request and removes the item when the server confirms it.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务通用的文件列表
 */
public class FileChooseAdapter extends AbsRefreshDelAdapter {
    /**
     * These four fields are never read by the list itself. They are passed unchanged as intent
     * extras to PrintTypeSetActivity.
     */
    private boolean isCenter;
    private String printName;
    private int printId;
    private boolean isSwap;

    public FileChooseAdapter(Context context, PullToRefreshAdapterViewBase<ListView> pullToRefreshListView, String url, RequestParams params,
                             String printName, boolean isCenter, int printId, boolean isSwap) {
        super(context, pullToRefreshListView, url, params, 0);
        this.printName = printName;
        this.isCenter = isCenter;
        this.printId = printId;
        this.isSwap = isSwap;
    }

    @Override
    protected View createItem(int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_file_item, null);
    }

    @Override
    protected void onSuccess(String obj) {
        try {
            // The anonymous TypeToken subclass keeps the generic type
            // BaseReponseList<ChooseFileBean, String> for Gson. Malformed JSON throws here and
            // goes to the catch block.
            BaseReponseList<ChooseFileBean, String> responseBean = new Gson().fromJson(obj, new TypeToken<BaseReponseList<ChooseFileBean, String>>() {
            }.getType());
            if (responseBean != null) {
                addListData(responseBean.list);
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

    protected FileHolder createHolder(View convertview) {
        // Views are looked up once per inflated row and cached in the holder. itemView is kept so
        // bindFile can reset the row background.
        FileHolder holder = new FileHolder();
        holder.image = (ImageView) convertview.findViewById(R.id.choose_file_img);
        holder.title = (TextView) convertview.findViewById(R.id.choose_file_title);
        holder.tip = (TextView) convertview.findViewById(R.id.choose_file_tip);
        holder.printButton = (TextView) convertview.findViewById(R.id.file_item_print);
        holder.previewButton = (TextView) convertview.findViewById(R.id.file_item_preview);
        holder.itemView = convertview;
        return holder;
    }

    @Override
    protected void onDataItemClick(int pos, Object obj) {
        // Items are assumed to be ChooseFileBean, as produced by onSuccess. Any other type would
        // throw ClassCastException.
        ChooseFileBean bean = (ChooseFileBean) obj;
        onFileClick(pos, bean);
    }

    protected void onFileClick(int pos, ChooseFileBean bean) {
        // Only scanned files can be blocked. For example, scan=true and ready=false shows the
        // toast, while scan=false opens the settings screen whatever ready holds.
        if (bean.scan && !bean.ready)
            ToastUtils.showResToast(mContext, R.string.file_not_ready);
        else
            mContext.startActivity(new Intent(mContext, PrintTypeSetActivity.class)
                    .putExtra("print_name", printName)
                    .putExtra("is_center", isCenter)
                    .putExtra("file_bean", bean)
                    .putExtra("print_id", printId)
                    .putExtra("is_swap", isSwap)
            );
    }

    @Override
    protected void setViewContent(Object object, Object item, int pos) {
        bindFile((FileHolder) object, (ChooseFileBean) item, pos);
    }

    protected void bindFile(FileHolder holder, final ChooseFileBean bean, int pos) {
        // The background is reset to white on every bind, so a reused row view always starts from
        // the same colour.
        holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.white));
        PrintFileUtils.setThumbnailImage(mContext, holder.image, bean.type, bean.thumb);
        holder.title.setText(bean.name);
        // Sizes below 1024 are shown as a fraction of kb: 512 gives 512/1024d = 0.5, passed to
        // formatTwoDecimals with "kb" appended. Larger sizes are formatted by
        // StorageUtil.formatFileSize.
        String sizeStr = bean.size < 1024 ?
                BaseUtils.formatTwoDecimals(bean.size / 1024d) +
                        "kb" :
                StorageUtil.formatFileSize(mContext, bean.size);
        // The tip line is the size, a separator string resource and createTime, joined by spaces.
        String text = sizeStr + " " + ResourceUtils.getString(R.string.char_fengefu) + " " + bean.createTime;
        holder.tip.setText(text);
        // Favorite takes precedence over scan: a file that is both shows only the online tag. The
        // final branch clears the icon so a reused row never keeps an earlier tag.
        if (bean.isFavorite) {
            holder.tip.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_online_files), null, null, null);
        } else if (bean.scan) {
            holder.tip.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_scan_files), null, null, null);
        } else {
            holder.tip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.printButton.setText(R.string.choose_this_file);
        // This listener repeats the readiness check and extras of onFileClick, so the row tap and
        // the print button behave the same. A change to one must be made in the other too.
        holder.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.scan && !bean.ready)
                    ToastUtils.showResToast(mContext, R.string.file_not_ready);
                else
                    mContext.startActivity(new Intent(mContext, PrintTypeSetActivity.class)
                            .putExtra("print_name", printName)
                            .putExtra("is_center", isCenter)
                            .putExtra("file_bean", bean)
                            .putExtra("print_id", printId)
                            .putExtra("is_swap", isSwap)
                    );
            }
        });

        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview goes through the same readiness check as printing.
                previewFile(bean);
            }
        });

    }

    /**
     * 预览文件
     */
    private void previewFile(ChooseFileBean bean) {
        if (bean.scan && !bean.ready)
            ToastUtils.showResToast(mContext, R.string.file_not_ready);
        else
            PrintFileUtils.openDocPreview(mContext, bean.id, 0, bean.type, bean.thumb, bean.scan, bean.size);
    }

    @Override
    public boolean OnItemDelete(final int position) {
        RequestParams params = new RequestParams();
        JSONArray jsonArray = new JSONArray();
        // The bean is captured now because the reply arrives later, when position may no longer
        // point at it.
        final Object bean = mBeanList.get(position);
        jsonArray.put(((ChooseFileBean) bean).id);
        // The server takes an array of ids under "ids", here holding the single id of this item.
        params.put("ids", jsonArray);
        HttpClient.getInstance().request(mContext, "http://api.example/app/myFile/delete", params, new JsonResponseHandler() {
            public void handleSuccess(int statusCode, JSONObject response) {
                // The item itself is removed: by the time the reply arrives, other deletes or a
                // reload may have moved it from position.
                mBeanList.remove(bean);
                notifyDataSetChanged();
                // Once the last item is removed, the list is reloaded from the server.
                if (mBeanList.size() == 0)
                    doRefresh();
                ToastUtils.showResToast(mContext, R.string.delete_success);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                // The error text is taken from the reply body by BaseUtils.getErrorMessage.
                ToastUtils.showToast(mContext, BaseUtils.getErrorMessage(response));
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
        // The method returns false at once. The item is removed only later, in handleSuccess,
        // after the server confirms.
        return false;
    }

    /**
     * Cached view references for one file row, filled by createHolder and read by bindFile.
     */
    class FileHolder {
        public ImageView image;
        public TextView title;
        public TextView tip;
        public TextView printButton;
        public TextView previewButton;
        public View itemView;
    }

}
