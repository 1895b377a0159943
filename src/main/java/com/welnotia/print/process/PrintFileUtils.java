/*
 * Helpers for the print flow. They build a ChooseFileBean from a picked Uri, where the type code
 * follows the extension, and then map those codes to icons, thumbnails or a preview. They also
 * hash and upload files with the print service and turn numeric print settings and order status
 * into display strings. The same type codes run through buildChooseFileBean, setFileTypeIcon,
 * setLocalFileTypeIcon, setThumbnailImage and openDocPreview: 0/3 Word, 1/4 Excel, 2/5 PowerPoint,
 * 6 PDF, 7 text, and 8/9 images. All methods are static and keep no state.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.base.ImageViewActivity;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.util.FileSizeUtil;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintFileUtils {
    public static ChooseFileBean buildChooseFileBean(Context context, Uri uri) {
        ChooseFileBean file = new ChooseFileBean();
        // From KitKat on, a Uri whose text contains "fileprovider" is copied into cache and the
        // copy's path is used. Other Uris are resolved to a path by UriUtils, and older releases
        // use the legacy resolver.
        boolean useNewAlbum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (useNewAlbum) {
            if (uri.toString().contains("fileprovider")) {
                file.localPath = StorageUtil.copyUriToCache(context, uri);
            } else {
                file.localPath = UriUtils.getPath(context, uri);
            }

        } else {
            file.localPath = UriUtils.getLegacyPath(context, uri);
        }
        // The name is everything after the last slash, so "/sdcard/Download/report.DOCX" gives
        // "report.DOCX" and type 3.
        String fileName = file.localPath.substring(file.localPath.lastIndexOf("/") + 1);
        file.name = fileName;
        // Only all-lowercase or all-uppercase extensions match, so "a.Pdf" or any unlisted
        // extension keeps -1. Type 9 is never set here.
        file.type = -1;
        if (fileName.endsWith(".doc") || fileName.endsWith(".DOC")) {
            file.type = 0;
        } else if (fileName.endsWith(".docx") || fileName.endsWith(".DOCX")) {
            file.type = 3;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".XLS")) {
            file.type = 1;
        } else if (fileName.endsWith(".xlsx") || fileName.endsWith(".XLSX")) {
            file.type = 4;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".PPT")) {
            file.type = 2;
        } else if (fileName.endsWith(".pptx") || fileName.endsWith(".PPTX")) {
            file.type = 5;
        } else if (fileName.endsWith(".pdf") || fileName.endsWith(".PDF")) {
            file.type = 6;
        } else if (fileName.endsWith(".txt") || fileName.endsWith(".TXT")) {
            file.type = 7;
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPG") || fileName.endsWith(".JPEG")) {
            file.type = 8;
        }
        return file;
    }

    /**
     * Codes outside 0 to 4 give an empty string.
     */
    public static String getPaperSizeName(int paperSize) {
        String paperSizeName = "";
        if (paperSize == 0) {
            paperSizeName = ResourceUtils.getString(R.string.set_type_paper_default);
        } else if (paperSize == 1) {
            paperSizeName = ResourceUtils.getString(R.string.set_type_paper_1);
        } else if (paperSize == 2) {
            paperSizeName = ResourceUtils.getString(R.string.set_type_paper_4);
        } else if (paperSize == 3) {
            paperSizeName = ResourceUtils.getString(R.string.set_type_paper_4);
        } else if (paperSize == 4) {
            paperSizeName = ResourceUtils.getString(R.string.set_type_paper_5);
        }
        return paperSizeName;
    }

    /**
     * Returns null when the argument is not a regular file, and an empty string when hashing or
     * reading fails.
     */
    public static String getFileMd5(File file) {
        String value = null;
        if (file.isFile()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[2048];
                int len;
                // The file is streamed in 2048-byte chunks, so it is never loaded into memory
                // whole.
                while ((len = in.read(buffer, 0, 2048)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                byte[] bytes = digest.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Each digest byte is masked to 0 to 255 and written as two hex digits. For
                    // example, byte 0x0a gives temp 10, which is below 16, so "0" then "a" makes
                    // "0a", and the 16-byte MD5 becomes 32 characters.
                    int temp = bytes[i] & 0xff;
                    if (temp < 16) {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(temp));
                }
                value = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                value = "";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                value = "";
            } catch (IOException e) {
                e.printStackTrace();
                value = "";
            }
        }
        return value;
    }

    public static void openDocPreview(final Context context, int id, int type, int filetype, String path) {
        // Defaults isNeedSave to false.
        openDocPreview(context, id, type, filetype, path, false);
    }

    public static void openDocPreview(final Context context, int id, int type, int filetype, String path, boolean isNeedSave) {
        // Defaults size to 0.
        openDocPreview(context, id, type, filetype, path, isNeedSave, 0);
    }

    public static void openDocPreview(final Context context, int id, int type, int filetype, String path, boolean isNeedSave, long size) {
        // Image types skip the server and open the path directly. The resize suffix is picked by
        // screen width: 480 pixels or less uses the smaller one.
        if (filetype == 8 || filetype ==9) {
            ImageUtils.openImagePreview(context, path + ((ResourceUtils.getScreenWidth() <= 480) ? "?imageView/s/480x800" : "?imageView/s/720x1080"), size, isNeedSave);
        } else {
            // The progress dialog is shown only when the context is a BaseActivity, and both
            // callbacks close it under the same check.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showProgressDialog(true, true);
            }
            RequestParams rp = new RequestParams() ;
            rp.put("id", id) ;
            rp.put("type", type) ;
            HttpClient.getInstance().request(context, "http://api.example/app/docPreview", rp, new JsonResponseHandler() {

                public void handleFailure(int statusCode, Throwable throwable, JSONObject jsonObject) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).closeProgressDialog();
                    }
                    ToastUtils.showToast(context, BaseUtils.getErrorMessage(jsonObject));
                }

                public void handleSuccess(int statusCode, JSONObject jsonObject) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).closeProgressDialog();
                    }
                    ArrayList<String> filepathurl = new ArrayList<String>();
                    try {
                        if (jsonObject.has("data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data") ;
                            int len = 0;
                            // "max" is the page count and "prefix" the base URL of the rendered
                            // page images, with 0 and an empty string used when either is absent.
                            if (jsonData.has("max")) {
                                len =jsonData.optInt("max");
                            }
                            String prefix = "";
                            if (jsonData.has("prefix")) {
                                prefix =jsonData.optString("prefix");
                            }
                            String suffix = (ResourceUtils.getScreenWidth() <= 480) ? "?imageView/s/480x800" : "?imageView/s/720x1080";
                            // One page becomes prefix + ".jpg" with no resize suffix. For more
                            // pages, max 3 gives prefix-0.jpg, prefix-1.jpg and prefix-2.jpg, each
                            // with the suffix.
                            if (len == 1) {
                                filepathurl.add(prefix + ".jpg");
                            } else {
                                if (len != 0 && !TextUtils.isEmpty(prefix)) {
                                    for (int i = 0; i < len; i++) {
                                        filepathurl.add(prefix + "-" + i + ".jpg" + suffix);
                                    }
                                }
                            }
                            // The viewer is started even when the list is empty because max was 0
                            // or prefix was empty. A response without "data" opens nothing.
                            context.startActivity(new Intent(context, ImageViewActivity.class)
                                    .putExtra("imagePathKey", filepathurl)
                                    .putExtra("imagePositionKey", 0)
                                    .putExtra("filetypeKey", filetype)
                                    .putExtra("filepathurlKey", jsonData.optString("file_url"))
                                    .putExtra("isNeedSave", isNeedSave)
                            );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The handler's callbacks receive the response as Object, and these overrides cast
                // it to JSONObject before dispatching.
                @Override
                public void onFailed(int statusCode, Throwable throwable, Object response) {
                    handleFailure(statusCode, throwable, (JSONObject) response);
                }

                @Override
                public void onSuccess(int statusCode, Object response) {
                    handleSuccess(statusCode, (JSONObject) response);
                }
            });
        }
    }

    /**
     * Document types get a fixed icon, and image types load path plus an 80x100 resize suffix, so
     * path is expected to be a remote URL. Any other type clears the image.
     */
    public static void setFileTypeIcon(Context context, View view, int type, String path) {
        String url = "";
        if (view instanceof ImageView) {
            if (type == 0 || type ==3) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_word));
            } else if (type == 1 || type ==4) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_excel));
            } else if (type == 2 || type ==5) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_ppt));
            } else if (type == 6) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_pdf));
            } else if (type == 7) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_txt));
            } else if (type == 8 || type ==9) {
                url = "?imageView/s/80x100";
                if (TextUtils.isEmpty(url)) {
                    setFileTypeIcon(context, view, -1, path);
                } else {
                    ImageLoader.getInstance(context).display(path + url, (ImageView) view, ImageOptions.create(102));
                }
            } else {
                ((ImageView) view).setImageDrawable(null);
            }
        } else {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    public static void setLocalFileTypeIcon(Context context, View view, int type, String path) {
        String url = "";
        if (view instanceof ImageView) {
            if (type == 0 || type ==3) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_word));
            } else if (type == 1 || type ==4) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_excel));
            } else if (type == 2 || type ==5) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_ppt));
            } else if (type == 6) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_pdf));
            } else if (type == 7) {
                ((ImageView) view).setImageDrawable(ResourceUtils.getDrawable(R.drawable.file_type_txt));
            } else if (type == 8 || type ==9) {
                url = "?imageView/s/80x100";
                if (TextUtils.isEmpty(url)) {
                    setFileTypeIcon(context, view, -1, path);
                } else {
                    ImageLoader.getInstance(context).display("file://" + path, (ImageView) view, ImageOptions.create(102));
                }
            } else {
                ((ImageView) view).setImageDrawable(null);
            }
        } else {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * Uploads only when FileSizeUtil's size (unit 3) is at most 10, or at most 1 when select is 7.
     * A larger file sends nothing, and handler is never called.
     */
    public static void uploadFile(final Context context, File file, int select, JsonResponseHandler handler) {
        double filesize = FileSizeUtil.getFileSize(file.getAbsolutePath(), 3);
        //文件真实大小
        boolean canUploadForFilesize = !((select == 7) && (filesize > 1))
                && !(filesize > 10);
        if (canUploadForFilesize) {
            RequestParams rp = new RequestParams();
            try {
                rp.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The hash is taken from the file on disk and sent next to it. getFileMd5 returns null
            // for a path that is not a regular file.
            rp.put("md5", getFileMd5(file));
            // select is sent as the request's "type".
            rp.put("type", select);
            HttpClient.getInstance().request(context,
                    "http://api.example/app/printService/upload",
                    rp, handler
            );
        }
    }

    /**
     * Sends every file in one request. "size" holds the count, and the fields are suffixed by
     * index: file0, md50, name0, file1 and so on. A file that cannot be read fails the whole call
     * through handler, and nothing is sent.
     */
    public static void uploadFiles(final Context context, ArrayList<ChooseFileBean> files, JsonResponseHandler handler) {
        RequestParams rp = new RequestParams();
        // "size" is sent so the server knows how many indexed field groups follow.
        rp.put("size", files.size());
        try {
            for (int i = 0; i < files.size(); i++) {
                // A bean from buildChooseFileBean has its path in localPath and only the bare
                // name in name; the scanned beans have none and keep the full path in name.
                String path = TextUtils.isEmpty(files.get(i).localPath) ? files.get(i).name : files.get(i).localPath;
                rp.put("file" + i, new File(path));
                // Each file is read twice: once attached as the upload body and once hashed.
                rp.put("md5" + i, getFileMd5(new File(path)));
                // The name field drops both the directory and the extension, so
                // "/sdcard/a/report.pdf" is sent as "report".
                String fileName = files.get(i).name.substring(files.get(i).name.lastIndexOf("/") + 1);
                rp.put("name" + i, fileName.substring(0, fileName.lastIndexOf(".")));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.onFailed(0, e, null);
            return;
        }
        HttpClient.getInstance().request(context,
                "http://api.example/app/printService/upload_multy",
                rp, handler
        );
    }

    /**
     * Status codes other than 0, 1 and 2 leave the text as it was.
     */
    public static void setOrderStatusText(TextView tv, int status) {
        if (status == 0) {
            tv.setText(ResourceUtils.getString(R.string.my_order_wait_pick_up));
        } else if (status == 1) {
            tv.setText(ResourceUtils.getString(R.string.my_order_pick_up));
        } else if (status == 2) {
            tv.setText(ResourceUtils.getString(R.string.my_order_close));
        }
    }

    /**
     * Codes outside 0 to 4 give an empty string.
     */
    public static String getPaperTypeName(int paperType) {
        String paperTypeName = "";
        if (paperType == 0) {
            paperTypeName = ResourceUtils.getString(R.string.set_type_paper_default);
        } else if (paperType == 1) {
            paperTypeName = ResourceUtils.getString(R.string.set_type_paper_1);
        } else if (paperType == 2) {
            paperTypeName = ResourceUtils.getString(R.string.set_type_paper_2);
        } else if (paperType == 3) {
            paperTypeName = ResourceUtils.getString(R.string.set_type_paper_3);
        } else if (paperType == 4) {
            paperTypeName = ResourceUtils.getString(R.string.set_type_paper_5);
        }
        return paperTypeName;
    }

    /**
     * Only 0 and 1 are known modes; anything else gives an empty string.
     */
    public static String getDuplexModeName(int duplexMode) {
        String duplexModeName = "";
        if (duplexMode == 0) {
            duplexModeName = ResourceUtils.getString(R.string.set_type_side1);
        } else if (duplexMode == 1) {
            duplexModeName = ResourceUtils.getString(R.string.set_type_side2);
        }
        return duplexModeName;
    }

    /**
     * Only 0 and 1 are known modes; anything else gives an empty string.
     */
    public static String getColorModeName(int colorMode) {
        String colorModeName = "";
        if (colorMode == 0) {
            colorModeName = ResourceUtils.getString(R.string.set_type_color_default);
        } else if (colorMode == 1) {
            colorModeName = ResourceUtils.getString(R.string.set_type_color);
        }
        return colorModeName;
    }

    /**
     * Document types load the path unchanged, and image types add the 80x100 resize suffix. Types
     * outside the list also load the bare path, and a view that is not an ImageView is left
     * untouched.
     */
    public static void setThumbnailImage(Context context, View view, int type, String path) {
        String url = path;
        if (view instanceof ImageView) {
            if (type == 0 || type ==3 || type == 1 || type ==4 || type == 2 || type ==5 || type == 6 || type == 7) {
                url = path;
            } else if (type == 8 || type ==9) {
                url = path + "?imageView/s/80x100";
            }
            ImageLoader.getInstance(context).display(url, (ImageView) view, ImageOptions.create(102));
        }
    }
}
