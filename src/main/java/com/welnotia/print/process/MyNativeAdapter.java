/*
 * Lists document and image files found in a few fixed download folders on external storage, with
 * multi-select check state, a delete button that follows it, and server-side deletion of single
 * rows. showdata drives loading: it clears both lists, and getFile picks folders for the type
 * string and fills list_file_1 through show_array_data. The result is sorted newest first by
 * FileComparator and passed to addListData. The base class's refresh callbacks onResponse and
 * onSuccess both rerun showdata for "qq" or "wechat" according to isQQFileSelected, so the rows
 * always come from the file system, not from the response body. Entering edit state turns
 * pull-to-refresh off and clears every check.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNativeAdapter
        extends AbsRefreshDelAdapter<ChooseFileBean, MyNativeAdapter.Holder> {

    /**
     * Select-all box and delete button supplied by the host screen; changeBtn and check keep them
     * in step with the rows' check state.
     */
    private CheckBox mCheckBox;
    private Button mBtnDel;

    private RefreshDataListener mListener;


    public MyNativeAdapter(Context context
            , PullToRefreshAdapterViewBase<ListView> listView
            , String url, RequestParams requestParams
            , Button btnDel, CheckBox checkBox) {
        super(context, listView, url, requestParams, 1);
        mBtnDel = btnDel;
        mCheckBox = checkBox;
        // Loads the "qq" folders immediately, matching the initial value of isQQFileSelected, so
        // rows appear before any refresh completes.
        showdata("qq");
    }


    /**
     * Runs after one row's check flips. Checking a row always enables delete. Unchecking a row
     * clears the select-all box, then scans for any row still checked and disables delete only if
     * none is found. For example, with A and B checked, unchecking A finds B, so delete stays
     * enabled.
     */
    private void changeBtn(ChooseFileBean bean) {
        if (mBtnDel != null) {
            if (!bean.isCheck) {
                mCheckBox.setTag(1);
                mCheckBox.setChecked(false);
                mCheckBox.setTag(null);

                boolean hasCheck = false;
                for (int i = 0; i < mBeanList.size(); i++) {
                    if (mBeanList.get(i).isCheck) {
                        mBtnDel.setEnabled(true);
                        hasCheck = true;
                        break;
                    }
                }
                if (hasCheck == false) {
                    mBtnDel.setEnabled(false);
                }
            } else {
                mBtnDel.setEnabled(true);
            }
        }
    }

    private void preview(ChooseFileBean bean) {
        if (bean.scan && !bean.ready) {
            ToastUtils.showResToast(mContext, R.string.file_not_ready);
            return;
        } else {
            PrintFileUtils.openDocPreview(mContext, bean.id, 0, bean.type, bean.thumb, bean.scan, bean.size);
        }
    }

    /**
     * Sends the row's id as a one-element "ids" array. The row is removed only in onSuccess; on
     * failure it stays and the server's error message is shown. The method itself returns false
     * immediately, before any reply.
     */
    @Override
    public boolean OnItemDelete(final int position) {

        RequestParams params = new RequestParams();
        JSONArray array = new JSONArray();
        // The bean is captured now and removed by identity later, so the success callback removes
        // the same object even if row positions change while the request is pending.
        final ChooseFileBean bean = mBeanList.get(position);
        array.put(bean.id);
        params.put("ids", array);
        // The progress dialog is shown only when the host is MyFileActivity, and both callbacks
        // close it under the same check.
        if (mContext instanceof MyFileActivity) {
            ((MyFileActivity) mContext).showProgressDialog(true, true);
        }
        HttpClient.getInstance().request(mContext, "http://api.example/app/myFile/delete", params, new JsonResponseHandler<JSONObject>() {
            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject response) {
                if (mContext instanceof MyFileActivity) {
                    ((MyFileActivity) mContext).closeProgressDialog();
                }
                ToastUtils.showToast(mContext, BaseUtils.getErrorMessage(response));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (mContext instanceof MyFileActivity) {
                    ((MyFileActivity) mContext).closeProgressDialog();
                }
                mBeanList.remove(bean);
                notifyDataSetChanged();
                // Deleting the last row triggers doRefresh rather than leaving an empty list.
                if (mBeanList.size() == 0) {
                    doRefresh();
                }
                ToastUtils.showResToast(mContext, R.string.delete_success);
            }
        });

        return false;
    }


    /**
     * Sentinel positions for check: negative values select all or none instead of a single row.
     */
    public static final int CHOOSE_ALL = -1;
    public static final int CHOOSE_NO = -2;

    /**
     * Updates check flags and the delete button together, then redraws. The size > position guard
     * always passes for the negative sentinels, even on an empty list (0 > -2), but it skips real
     * positions past the end. With 3 rows, check(3) does nothing and check(1) checks row 1. A real
     * position only ever sets a check, never clears it.
     */
    public void check(int position) {
        int i;
        if (mBeanList.size() > position) {
            if (position == CHOOSE_ALL) {
                for (i = 0; i < mBeanList.size(); i++) {
                    mBeanList.get(i).isCheck = true;
                }
                mBtnDel.setEnabled(true);
                notifyDataSetChanged();
            } else if (position == CHOOSE_NO) {
                for (i = 0; i < mBeanList.size(); i++) {
                    mBeanList.get(i).isCheck = false;
                }
                mBtnDel.setEnabled(false);
                notifyDataSetChanged();
            } else {
                mBeanList.get(position).isCheck = true;
                mBtnDel.setEnabled(true);
                notifyDataSetChanged();
            }
        }
    }


    @Override
    protected View createItem(final int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_nativefile_item, null);
    }

    /**
     * Collects the ids of checked rows in list order; for example, rows 0 and 2 checked give [id0,
     * id2]. With no checks it returns an empty array.
     */
    public JSONArray getCheckedIds() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mBeanList.size(); i++) {
            if (mBeanList.get(i).isCheck) {
                array.put(mBeanList.get(i).id);
            }
        }
        return array;
    }

    /**
     * Walks the list the same way as getCheckedIds but returns the checked beans themselves.
     */
    public ArrayList getCheckedItem() {
        ArrayList array = new ArrayList();
        for (int i = 0; i < mBeanList.size(); i++) {
            if (mBeanList.get(i).isCheck) {
                array.add(mBeanList.get(i));
            }
        }
        return array;
    }


    public boolean getEditState() {
        return mIsEditState;
    }

    @Override
    protected Holder initHolder(View viewBg) {
        Holder holder = new Holder();
        holder.tvFileImg = (ImageView) viewBg.findViewById(R.id.choose_file_img_1);
        holder.tvFileTitle = (TextView) viewBg.findViewById(R.id.choose_file_title_1);
        holder.tvFileTip = (TextView) viewBg.findViewById(R.id.choose_file_tip_1);
        holder.tvPrint = (TextView) viewBg.findViewById(R.id.file_item_print_1);
        holder.tvPreview = (TextView) viewBg.findViewById(R.id.file_item_preview_1);

        holder.imgCheck = (ImageView) viewBg.findViewById(R.id.file_item_ischeck_1);

        holder.viewBg = viewBg;
        return holder;
    }

    /**
     * True when at least one row is not a favorite, which are the only rows a tap can check; false
     * for a null or empty list.
     */
    public boolean isHasDeleteItem() {
        boolean result = false;
        if (mBeanList == null || mBeanList.size() == 0) {
            return result;
        } else {
            for (int i = 0; i < mBeanList.size(); i++) {
                if (!mBeanList.get(i).isFavorite) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Favorite rows ignore taps. Other rows toggle, the list redraws, and then changeBtn updates
     * the delete button.
     */
    @Override
    protected void onDataItemClick(int position, ChooseFileBean bean) {
        if (!bean.isFavorite) {
            bean.isCheck = !bean.isCheck;
            notifyDataSetChanged();
            changeBtn(bean);
        }
    }


    /**
     * After the base class handles the response, the listener is notified first, and then the rows
     * are rebuilt from disk for the current source.
     */
    @Override
    protected void onResponse() {
        super.onResponse();
        if (mListener != null) mListener.refreshSuccess();
        if (isQQFileSelected) {
            showdata("qq");
        } else {
            showdata("wechat");
        }

    }

    @Override
    protected void onSuccess(String responseStr) {
        // responseStr is not read; the list is rebuilt from the file system for the selected
        // source.
        if (isQQFileSelected) {
            showdata("qq");
        } else {
            showdata("wechat");
        }
    }

    /**
     * Read through getEditState; setEditState is the only shown path that also updates pull mode
     * and the checks.
     */
    public boolean mIsEditState = false;

    /**
     * Entering edit state disables pull-to-refresh and clears every check, which also disables
     * delete. Leaving it restores refresh in both directions and only redraws, so checks made
     * while editing stay set.
     */
    public void setEditState(boolean aIsEditState) {
        mIsEditState = aIsEditState;
        if (mIsEditState) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            check(CHOOSE_NO);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            notifyDataSetChanged();
        }
    }

    public void setParamNoRequest(RequestParams param) {
        // Keeps the current mUrl and passes only the new params to the base class's setNotRequest.
        setNotRequest(mUrl, param);
    }

    public void setRefreshDataListener(RefreshDataListener aListener) {
        mListener = aListener;
    }

    public interface RefreshDataListener {
        public void refreshSuccess();
    }

    @Override
    protected void setViewContent(final Holder holder, final ChooseFileBean bean, final int position) {
        PrintFileUtils.setLocalFileTypeIcon(mContext, holder.tvFileImg, bean.type, bean.name);
        // The name holds the folder path plus the file name, so only the text after the last '/'
        // is shown; for example, ".../Download/a.pdf" becomes "a.pdf".
        holder.tvFileTitle.setText(bean.name.substring(bean.name.lastIndexOf("/") + 1));

        holder.imgCheck.setVisibility(View.VISIBLE);

        String tipMessage;
        // Sizes below 1024 are shown as a fraction of 1024 followed by "kb", so 512 becomes 0.5
        // before two-decimal formatting. Larger sizes are formatted by StorageUtil.
        if (bean.size < 1024) {
            tipMessage = BaseUtils.formatTwoDecimals(bean.size / 1024.00) + "kb";
        } else {
            tipMessage = StorageUtil.formatFileSize(mContext, bean.size);
        }
        tipMessage = tipMessage + " " + ResourceUtils.getString(R.string.char_fengefu) + " " + bean.createTime;
        holder.tvFileTip.setText(tipMessage);

        // The favorite tag takes precedence over the scan tag. The final branch clears the
        // drawable, so a reused row view does not keep an icon from an earlier bean.
        if (bean.isFavorite) {
            holder.tvFileTip.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_online_files), null, null, null);
        }
        else if (bean.scan) {
            holder.tvFileTip.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(R.drawable.icon_tag_scan_files), null, null, null);
        }
        else {
            holder.tvFileTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The print action is disabled on every row drawn by this adapter.
        holder.tvPrint.setEnabled(false);
        if (bean.isCheck) {
            holder.imgCheck.setImageDrawable(ResourceUtils.getDrawable(R.drawable.pay_use_rest_money_checked));
        }
        else {
            holder.imgCheck.setImageDrawable(ResourceUtils.getDrawable(R.drawable.pay_use_rest_money_normal));
        }

        // Tapping the check icon toggles the same flag as a row tap, with the same favorite guard,
        // but calls changeBtn before redrawing.
        holder.imgCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!bean.isFavorite) {
                    bean.isCheck = !bean.isCheck;
                    changeBtn(bean);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * For "qq", the second directory is tried only when the first does not exist, not when it is
     * empty. A directory that cannot be listed adds nothing. Any other type string adds nothing.
     */
    public void getFile(String type) {
        String path = "";
        if ("qq".equalsIgnoreCase(type)) {
            String path0 = Environment.getExternalStorageDirectory() + "/";
            String path1 = path0 + "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
            String path2 = path0 + "tencent/QQfile_recv";
            File pathFile1 = new File(path1);
            File pathFile2 = new File(path2);
            if (pathFile1.exists()) {
                File[] file1 = pathFile1.listFiles();
                if (file1 != null && file1.length > 0) {
                    path = path1;
                    show_array_data(path, file1);
                }
            } else if (pathFile2.exists()) {
                File[] file2 = pathFile2.listFiles();
                if (file2 != null && file2.length > 0) {
                    path = path2;
                    show_array_data(path, file2);
                }
            }

        } else if ("wechat".equalsIgnoreCase(type)) {
            String path0 = Environment.getExternalStorageDirectory() + "/";
            String path1 = path0 + "tencent/MicroMsg/Download";
            String path2 = path0 + "tencent/MicroMsg/weixin";
            String path3 = path0 + "Android/data/com.tencent.mm/MicroMsg/Download";
            String path4 = path0 + "Pictures/weixin";
            File pathFile1 = new File(path1);
            File pathFile2 = new File(path2);
            File pathFile3 = new File(path3);
            File pathFile4 = new File(path4);

            // The four folders form two independent pairs. Within each pair the second folder is
            // read only when the first is absent, so up to two folders can add rows.
            if (pathFile3.exists()) {
                File[] file3 = pathFile3.listFiles();
                path = path3;
                if (file3 != null && file3.length > 0) {
                    show_array_data(path, file3);
                }
            } else if (pathFile1.exists()) {
                File[] file1 = pathFile1.listFiles();
                path = path1;
                if (file1 != null && file1.length > 0) {
                    show_array_data(path, file1);
                }
            }
            if (pathFile4.exists()) {
                File[] file4 = pathFile4.listFiles();
                path = path4;
                if (file4 != null && file4.length > 0) {
                    show_array_data(path, file4);
                }
            } else if (pathFile2.exists()) {
                File[] file2 = pathFile2.listFiles();
                path = path2;
                if (file2 != null && file2.length > 0) {
                    show_array_data(path, file2);
                }
            }
        }
    }

    /**
     * Cleared at the start of each showdata call, so files from several folders accumulate only
     * within that call.
     */
    public List<ChooseFileBean> list_file_1 = new ArrayList<ChooseFileBean>();
    /**
     * Selects which folder set each refresh rereads; true means the "qq" folders.
     */
    public boolean isQQFileSelected = true;

    /**
     * Reads only the top level of one folder, without recursion. Files of 10485760 bytes or more
     * are skipped, and text files already from 1048576 bytes. The extension is the text from the
     * last dot, compared case-insensitively. A name such as ".pdf" has its dot at index 0 and is
     * skipped. Type codes: doc/docx 0, xls/xlsx 1, ppt/pptx 2, pdf 6, txt 7, jpg/jpeg 8.
     */
    public void show_array_data(String path, File[] filearr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < filearr.length; i++) {
            if (filearr[i].length() < 1024 * 1024 * 10) {
                //.doc  .docx
                int index = filearr[i].getName().lastIndexOf(".");
                if (index > 0) {
                    if (".doc".equalsIgnoreCase(filearr[i].getName().substring(index)) || ".docx".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        ChooseFileBean bean_1 = new ChooseFileBean();
                        bean_1.createTime = new Date(filearr[i].lastModified()).toString();
                        bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                        // modify keeps the raw millisecond time that FileComparator sorts on;
                        // createTime is only the display string in "yyyy-MM-dd HH:mm:ss" form.
                        bean_1.modify = filearr[i].lastModified();
                        bean_1.size = filearr[i].length();
                        // The full folder path is stored in name, which setViewContent trims back
                        // to the bare file name.
                        bean_1.name = path + "/" + filearr[i].getName();
                        bean_1.type = 0;
                        list_file_1.add(bean_1);
                    }
                    //.pdf
                    else if (".pdf".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        ChooseFileBean bean_1 = new ChooseFileBean();
                        bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                        bean_1.modify = filearr[i].lastModified();
                        bean_1.size = filearr[i].length();
                        bean_1.name = path + "/" + filearr[i].getName();
                        bean_1.type = 6;
                        list_file_1.add(bean_1);
                    }
                    //.xls .xlsx
                    else if (".xls".equalsIgnoreCase(filearr[i].getName().substring(index)) || ".xlsx".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        ChooseFileBean bean_1 = new ChooseFileBean();
                        bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                        bean_1.modify = filearr[i].lastModified();
                        bean_1.size = filearr[i].length();
                        bean_1.name = path + "/" + filearr[i].getName();
                        bean_1.type = 1;
                        list_file_1.add(bean_1);
                    }
                    //.jpg  .jpeg
                    else if (".jpg".equalsIgnoreCase(filearr[i].getName().substring(index)) || ".jpeg".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        ChooseFileBean bean_1 = new ChooseFileBean();
                        bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                        bean_1.modify = filearr[i].lastModified();
                        bean_1.size = filearr[i].length();
                        bean_1.name = path + "/" + filearr[i].getName();
                        bean_1.type = 8;
                        list_file_1.add(bean_1);
                    }
                    // .ppt .pptx
                    else if (".ppt".equalsIgnoreCase(filearr[i].getName().substring(index)) || ".pptx".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        ChooseFileBean bean_1 = new ChooseFileBean();
                        bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                        bean_1.modify = filearr[i].lastModified();
                        bean_1.size = filearr[i].length();
                        bean_1.name = path + "/" + filearr[i].getName();
                        bean_1.type = 2;
                        list_file_1.add(bean_1);
                    }
                    // txt
                    else if (".txt".equalsIgnoreCase(filearr[i].getName().substring(index))) {
                        if (filearr[i].length() < 1024 * 1024) {
                            ChooseFileBean bean_1 = new ChooseFileBean();
                            bean_1.createTime = sdf.format(new Date(filearr[i].lastModified())).toString();
                            bean_1.modify = filearr[i].lastModified();
                            bean_1.size = filearr[i].length();
                            bean_1.name = path + "/" + filearr[i].getName();
                            bean_1.type = 7;
                            list_file_1.add(bean_1);
                        }
                    }
                }
            }
        }
    }

    /**
     * View references looked up once per row view in initHolder, so setViewContent does no
     * findViewById calls.
     */
    class Holder {
        public View viewBg;
        public ImageView imgCheck;
        public ImageView tvFileImg;
        public TextView tvFileTitle;
        public TextView tvFileTip;
        public TextView tvPrint;
        public TextView tvPreview;

    }

    /**
     * Orders beans newest first by modify. A null bean sorts before any non-null one, and two
     * nulls compare equal.
     */
    public class FileComparator implements Comparator<ChooseFileBean> {

        @Override
        public int compare(ChooseFileBean l, ChooseFileBean r) {

            boolean lIsNull = (l == null);
            boolean rIsNull = (r == null);

            if (lIsNull && rIsNull) {
                return 0;
            } else if (lIsNull) {
                return -1;
            } else if (rIsNull) {
                return 1;
            }

            Long ltime = l.modify;
            Long rtime = r.modify;
            // The arguments are swapped so that a later time comes first; for example, modify 200
            // sorts before 100.
            return rtime.compareTo(ltime);
        }

    }

    /**
     * The single loading path used by the constructor and both refresh callbacks. Both lists are
     * cleared before rescanning, so rows never duplicate across refreshes. Any exception during
     * scanning or sorting is printed, and addListData receives null instead of a partial list.
     */
    public void showdata(String type) {
        try {
            list_file_1.clear();
            mBeanList.clear();
            getFile(type);
            Collections.sort(list_file_1, new FileComparator());
            addListData(list_file_1);
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }

    }
}
