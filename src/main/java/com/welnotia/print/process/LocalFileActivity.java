/*
 * Scans external storage for document files, lists them in a ChooseFileAdapter and returns the
 * chosen file's absolute path and type code to the calling activity as a result. On creation,
 * entries cached through LocalFileDao are shown at once if there are any; otherwise a toast and a
 * progress indicator appear. In both cases a background thread rescans the whole storage root,
 * replaces the cache in cacheFiles and posts message 1. The handler then reloads the list from the
 * DAO, and either rebinds the adapter or shows an empty-state view. confirmSelection applies a
 * size limit per type before finishing.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.db.LocalFileDao;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.util.FileSizeUtil;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileActivity extends BaseActivity {

    /**
     * Intent extra keys under which confirmSelection returns the chosen file's absolute path and
     * its integer type code.
     */
    public static final String FILE_PATH = "file_path";
    public static final String FILE_TYPE = "file_type";

    @ViewInject(R.id.list)
    private ListView mListView;
    @ViewInject(R.id.print_go)
    private Button mBtnUpload;

    /**
     * Holds the cached list at startup, is replaced by the scan thread with a fresh list, and is
     * reloaded from the DAO by the handler once the scan finishes.
     */
    private List<ChooseFileBean> fileList;
    private ChooseFileAdapter adapter;

    /**
     * The scan thread sends what == 1 here after the cache is written; any other message code is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                closeProgress();
                // The list shown after a scan is read back from the DAO rather than taken from the
                // scan thread's own list.
                fileList = LocalFileDao.queryLocalFiles(-1);
                // The adapter already exists when loadData found cached entries; on a first run
                // with an empty cache, this message creates it.
                if (adapter == null) {
                    adapter = new ChooseFileAdapter(LocalFileActivity.this, fileList, mListView, mBtnUpload);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setFileList(fileList);
                }
                // For a null or empty result, the placeholder is inflated fresh each time, and
                // removeAllViews keeps the container from holding more than one copy.
                if (fileList == null || fileList.size() == 0) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.local_file_no_data);
                    View view = LayoutInflater.from(LocalFileActivity.this).inflate(R.layout.pull_to_refresh_empty, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.empty_icon);
                    iv.setImageResource(R.drawable.img_no_order_logo);

                    TextView textView = (TextView) view.findViewById(R.id.empty_title);
                    textView.setText(R.string.no_local_file_tip);
                    linearLayout.removeAllViews();
                    linearLayout.addView(view);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_local_file);
        // Any entries from an earlier scan; loadData uses their presence to choose between showing
        // the list right away and showing progress.
        fileList = LocalFileDao.queryLocalFiles(-1);
        setupTitle();
        loadData();
    }

    private void setupTitle() {
        setTitle(R.string.local_file);
    }

    /**
     * Walks depth-first, recursing into every subdirectory, and keeps only files whose name ends
     * with one of eight case-sensitive suffixes and whose size is positive. Because endsWith
     * compares the whole suffix, "a.docx" fails the ".doc" test and gets 3, while "A.PDF" matches
     * nothing. A null listFiles result, as for an unreadable folder, adds nothing.
     */
    private void scanDirectory(final File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanDirectory(file);
                } else {
                    ChooseFileBean bean = new ChooseFileBean();
                    // -1 marks an unmatched suffix; only beans whose type changed from -1 are
                    // kept.
                    bean.type = -1;
                    bean.name = file.getName();
                    if (bean.name.endsWith(".doc")) {
                        bean.type = 0;
                    } else if (bean.name.endsWith(".docx")) {
                        bean.type = 3;
                    } else if (bean.name.endsWith(".xls")) {
                        bean.type = 1;
                    } else if (bean.name.endsWith(".xlsx")) {
                        bean.type = 4;
                    } else if (bean.name.endsWith(".ppt")) {
                        bean.type = 2;
                    } else if (bean.name.endsWith(".pptx")) {
                        bean.type = 5;
                    } else if (bean.name.endsWith(".pdf")) {
                        bean.type = 6;
                    } else if (bean.name.endsWith(".txt")) {
                        bean.type = 7;
                    }
                    if (bean.type != -1) {
                        // The modification time is stored as a raw millisecond count converted to
                        // a string, not as a formatted date.
                        bean.createTime = String.valueOf(file.lastModified());
                        bean.localPath = file.getAbsolutePath();
                        // The result of getFileSize is cast to long, so any fraction is dropped
                        // before the positivity check below.
                        bean.size = (long) FileSizeUtil.getFileSize(bean.localPath, 1);
                        if (bean.size > 0) {
                            fileList.add(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cached entries appear immediately, but they are always followed by a full rescan, so they
     * act only as a preview until the handler reloads.
     */
    private void loadData() {
        if (fileList == null || fileList.size() == 0) {
            ToastUtils.showResToast(this, R.string.scan_local_files_first_tip);
            fileList = new ArrayList<ChooseFileBean>();
            showProgress(true);
        } else {
            adapter = new ChooseFileAdapter(LocalFileActivity.this, fileList, mListView, mBtnUpload);
            mListView.setAdapter(adapter);
        }
        // The button is handed to the adapter; it starts disabled here whatever the cache held.
        mBtnUpload.setEnabled(false);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan builds a new list on this thread, cacheFiles stores it, and only then
                // is message 1 sent, so the handler reads the just-saved cache.
                fileList = new ArrayList<ChooseFileBean>();
                scanDirectory(Environment.getExternalStorageDirectory());
                cacheFiles();
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Deletes every stored entry before saving, so the cache holds only the latest scan's files.
     */
    private void cacheFiles() {
        LocalFileDao.deleteAllLocalFiles();
        LocalFileDao.saveLocalFiles(fileList);
    }

    @OnClick({R.id.print_go, R.id.left_view})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_go:
                confirmSelection();
                break;
            case R.id.left_view:
                finish();
                break;
        }
    }

    /**
     * Does nothing when no file is checked. A text file (type 7) is refused when its size is above
     * 1024*1024 = 1048576, and any other type when above 10*1024*1024 = 10485760. For example, a
     * size of 2000000 is refused for a .txt but accepted for a .pdf. In both refusal cases the
     * dialog is shown and the activity stays open.
     */
    private void confirmSelection() {
        ChooseFileBean bean = adapter.getCheckedFile();
        if (bean != null) {
            if (bean.type == 7) {
                if (bean.size > 1024 * 1024) {
                    showMsg(R.string.can_not_upload_tip1, R.string.can_not_upload);
                    return;
                }
            } else {
                if (bean.size > 10 * 1024 * 1024) {
                    showMsg(R.string.can_not_upload_tip2, R.string.can_not_upload);
                    return;
                }
            }
            Intent data = new Intent();
            data.putExtra(FILE_PATH, bean.localPath);
            data.putExtra(FILE_TYPE, bean.type);
            setResult(RESULT_OK, data);
            this.finish();
        }
    }
}
