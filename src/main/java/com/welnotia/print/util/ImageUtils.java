/*
 * Collects image and file helpers: sample-size math and scaled bitmap loading, grouping MediaStore
 * image paths by folder, dial, share and preview intents, a join request, and file downloads. init
 * stores the first context. getGalleryImagePaths, SaveFileCallback and the cached-PDF share use
 * that context, so init must run before them. isSaving is set when a download starts and cleared
 * by the callback. downloadFile picks a folder and a callback, shows a progress dialog and hands
 * off to HttpClient. On success the callback registers an image with the media scanner or shares a
 * PDF.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welnotia.print.R;
import com.welnotia.print.base.ImageViewActivity;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.process.ProgressDialogHelper;
import com.welnotia.print.widget.choosepics.FileTraversalBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageUtils {

    /**
     * Set only by the first init call and used later by the callback and the PDF share path,
     * whatever context the caller of downloadFile passed.
     */
    private static Context context = null;
    /**
     * True from the start of a downloadFile request until SaveFileCallback reports success or
     * failure.
     */
    public static boolean isSaving = false;

    /** 计算压缩倍数 */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the raw factor up to a power of two when it is at most 8, and up to a multiple of
        // 8 above that. For example, 3 becomes 4, 5 becomes 8, 9 becomes (9+7)/8*8 = 16, and 0 or
        // 1 stays 1.
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Intent createShareIntent(Uri uri) {
        // Sends a PDF URI through ACTION_SEND. FLAG_ACTIVITY_NEW_TASK lets it start from a
        // non-activity context, and the read grant lets the receiving app open a content URI.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setDataAndType(uri, "application/pdf");
        return share;
    }

    /**
     * 对传入的从系统相册中获取的图片地址是进行剥离，得到对应文件夹的名字
     *
     * @return 用户提取出路径中文件夹的名字
     */
    public static String extractFolderName(String allPath) {
        // Returns the second-to-last path segment, which is the directory holding the file:
        // /a/b/c.jpg splits into "", a, b, c.jpg and gives b. A path with no slash yields one
        // segment, and index -1 throws.
        String[] strs = allPath.split("/");
        if (strs != null) {
            return strs[strs.length - 2];
        }
        return null;
    }


    /**
     * Groups gallery image paths by parent folder name. The TreeSet removes duplicate names and
     * sorts them in String natural order. Each path is then added to the bean whose filename
     * equals its folder name, so same-named folders under different parents share one bean. Needs
     * init first.
     */
    public static List<FileTraversalBean> getImageFolders() {
        List<FileTraversalBean> folderList = new ArrayList<FileTraversalBean>();
        ArrayList<String> galleryImages = getGalleryImagePaths();
        // 文件夹的全路径
        List<String> folderNameList = new ArrayList<String>();

        if (galleryImages != null) {
            Set<String> folderNameSet = new TreeSet<String>();

            for (int i = 0; i < galleryImages.size(); i++) {
                folderNameList.add(extractFolderName(galleryImages.get(i)));
            }
            // 装入set中
            for (int i = 0; i < folderNameList.size(); i++) {
                folderNameSet.add(folderNameList.get(i));
            }
            // 再将set转为数组
            String[] folderNames = folderNameSet
                    .toArray(new String[0]);
            //遍历这个数组，为folderList赋值
            for (int i = 0; i < folderNames.length; i++) {
                FileTraversalBean bean = new FileTraversalBean();
                String name = folderNames[i];
                bean.filename = name;
                folderList.add(bean);
            }
            //遍历folderList和galleryImages，知道谁属于谁很重要，不然结果全错了
            for (int i = 0; i < folderList.size(); i++) {
                for (int j = 0; j < galleryImages.size(); j++) {
                    if (folderList.get(i).filename.equals(extractFolderName(galleryImages.get(j)))) {
                        folderList.get(i).filecontent.add(galleryImages.get(j));
                    }
                }
            }
        }
        return folderList;
    }

    /**
     * Only the first context is kept; later calls change nothing.
     */
    public static void init(Context c) {
        if (context == null) {
            context = c;
        }
    }

    public static void joinTeam(Context context, int id, JsonResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The response arrives through responseHandler, with the id sent as the "id" parameter.
        params.put("id", id);
        HttpClient.getInstance().post(context, "http://api.example/app/user/joinTeam", params, responseHandler);
    }
    // 打电话
    public static void dial(Context mContext, String numbers) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed.
        Uri uri = Uri.parse("tel:" + numbers);
        mContext.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    /**
     * Download callback chosen by fileType. "jpg" matches exactly and leads to a toast and a media
     * scan. "pdf" matches case-insensitively and starts a share. Any other type only closes the
     * dialog and clears isSaving. The result is cast to File, so the download must use
     * ResponseType.FILE, as downloadFile sets it.
     */
    public static class SaveFileCallback extends JsonResponseHandler {

        public String fileType;

        private final String DEFAULT_TYPE = "jpg";

        public SaveFileCallback(String type) {
            fileType = type;
        }

        @Override
        public void onSuccess(int statusCode, Object result) {
            handleSuccess(statusCode, (File) result);
        }

        public void handleSuccess(int statusCode, File result) {
            Logger.e("onSuccess", "onSuccess");
            // The dialog is closed and isSaving cleared before the type check, so this happens for
            // every file type.
            ProgressDialogHelper.dismiss();
            isSaving = false;
            if (DEFAULT_TYPE.equals(fileType)) {
                ToastUtils.showToastWithDuration(context,
                        ResourceUtils.getFormattedString(R.string.save_finish_tip, "系统相册中"), 10000);
                Uri uri = Uri.parse("file://" + result.getAbsolutePath());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else if ("pdf".equalsIgnoreCase(fileType)){
                Intent share;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", new File(result.getAbsolutePath()));
                    share = ImageUtils.createShareIntent(uri);
                } else {
                    Uri uri = Uri.fromFile(new File(result.getAbsolutePath()));
                    share = ImageUtils.createShareIntent(uri);
                }
                context.startActivity(share);
            }

        }

        @Override
        public void onFailed(int statusCode, Throwable error, Object errorResponse) {
            handleFailure(statusCode, error, (File) errorResponse);
        }

        /**
         * Failure is handled the same for every type: the dialog closes, the save-failure toast
         * shows and isSaving is cleared.
         */
        public void handleFailure(int statusCode, Throwable error, File errorResponse) {
            Logger.e("onFailed", "onFailed");
            ProgressDialogHelper.dismiss();
            ToastUtils.showResToast(context, R.string.save_fail);
            isSaving = false;
        }

        @Override
        public void onProgress(long current, long total) {
            Logger.e("onProgress", current+"---"+total);
            // The percentage is computed in double arithmetic and the bar is capped at 80. For
            // example, 450 of 500 gives 90, which is shown as 80.
            int progress = (int) (current*1.0 / total * 100);
            ProgressDialogHelper.setProgress(progress > 80 ? 80 : progress);
        }
    }

    public static void downloadFile(Context context, String url, int fileExtend) {
        SaveFileCallback callback;
        File targetFile;
        // 6 表示 PDF 文件，已下载过则直接分享
        if (fileExtend == 6) {
            // The local name joins URL segments 7 and 8. With a scheme-and-host URL, index 0 is
            // the scheme, 1 is empty and 2 is the host, so these are the fifth and sixth path
            // segments. The URL must have at least nine segments.
            String[] arr = url.split("/");
            String name = arr[7] + arr[8];
            File file = new File(StorageUtil.getDownloadPath() + "/" + name);
            // A missing or empty file is downloaded into the download folder by a "pdf" callback
            // that shares it once saved. An existing non-empty file is shared at once, and the
            // method returns without touching isSaving or the dialog.
            if (!file.exists() || file.length() <= 0) {
                callback = new SaveFileCallback("pdf");
                targetFile = new File(StorageUtil.getDownloadPath());
            } else {
                Intent share;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", new File(StorageUtil.getDownloadPath() + "/" + name));
                    share = ImageUtils.createShareIntent(uri);
                } else {
                    Uri uri = Uri.fromFile(new File(StorageUtil.getDownloadPath() + "/" + name));
                    share = ImageUtils.createShareIntent(uri);
                }
                // Starts through the context stored by init, not the caller's. The intent's
                // NEW_TASK flag lets a non-activity context start it.
                ImageUtils.context.startActivity(share);

                return;
            }

        } else {
            callback = new SaveFileCallback("jpg");
            // Images are saved into DCIM/Camera on external storage.
            String parentFolder = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            targetFile = new File(parentFolder);
        }
        // The target directory is created before the request because the callback is given that
        // directory as its file.
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        // Target, rename flag and FILE response type must all be set before download starts,
        // because onSuccess casts the result to File.
        callback.setFile(targetFile);
        callback.setRenameIfExists(true);
        callback.setType(JsonResponseHandler.ResponseType.FILE);
        // Set just before the request; SaveFileCallback clears isSaving and dismisses the dialog
        // when the download ends.
        ImageUtils.isSaving = true;
        ProgressDialogHelper.showWithResId(context, R.string.downloading, false);
        HttpClient.getInstance().download(context, url, callback);
    }

    /**
     * 打开文档图片
     */
    public static void openImagePreview(Context context, String imagePath, long imageSize, boolean showSaveBtn) {
        List<String> imageUrls = new ArrayList<>();
        // The single path is wrapped in a list and passed as Serializable under imagePathKey,
        // together with the save-button flag and the size.
        imageUrls.add(imagePath);
        context.startActivity(new Intent(context, ImageViewActivity.class)
                .putExtra("imagePathKey", (Serializable) imageUrls)
                .putExtra("isNeedSave", showSaveBtn).putExtra("image_size", imageSize));
    }

    /**
     * @param options        传入的图片参数
     * @param minSideLength  输出图片最小边长
     * @param maxNumOfPixels 输出图片最大像素数
     * @return 返回实际缩放的倍数
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at least minSideLength. A -1
        // means that limit is off, and upperBound then defaults to 128. Example from loadBitmap
        // for a 1024×768 image: 786432/16384 = 48, sqrt is 6.93, ceil gives 7, and 7 is returned.
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) (Math.ceil(Math.sqrt(w * h / maxNumOfPixels)));
        int upperBound = (minSideLength == -1) ? 128 : (int) (Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength)));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 根据路径加载图片,生成Bitmap
     *
     * @param path 图片路径
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; a missing
        // file returns null before any decoding.
        option.inJustDecodeBounds = true;// 加载该参数的作用是为了获得图片的原始宽高
        if (StorageUtil.fileExists(path)) {
            BitmapFactory.decodeFile(path, option);
        } else {
            return null;
        }
        // Aims for about 128×128 = 16384 pixels. A 1024×768 image gives a raw factor of 7, rounded
        // to 8, so the bitmap decodes at 128×96.
        option.inSampleSize = ImageUtils.calculateInSampleSize(option, -1, 128 * 128);// 获取缩放倍数
        option.inJustDecodeBounds = false;// 图片不需要预加载
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
        }
        return bitmap;
    }


    /**
     * 为了提取系统相册中的图片，创建,返回所有图片的本地路径
     *
     * @return 返回所有图片的本地路径
     */
    public static ArrayList<String> getGalleryImagePaths() {
        // The Intent is never launched; it only supplies the external images content URI for the
        // query.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<String> galleryImages = new ArrayList<>();
        String[] imageProjects = {MediaStore.MediaColumns.DATA};
        // Uses the context from init and requests only the DATA column, which holds each file
        // path.
        Cursor cursor = context.getContentResolver().query(uri, imageProjects, null, null, null);
        // Returns every image file path known to MediaStore, in the provider's default order; none
        // when the provider gives no cursor.
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            File file = new File(path);
            path = file.getAbsolutePath();
            galleryImages.add(path);
        }
        if (cursor != null) {
            cursor.close();
        }
        return galleryImages;
    }
}
