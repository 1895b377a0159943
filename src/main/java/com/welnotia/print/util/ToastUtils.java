/*
 * Shows every toast through one custom layout with text and an optional icon, reusing a single
 * static Toast whose view, gravity and duration are replaced on each call. Text-only helpers pass
 * icon 0 to showIconToast, with 3000 as the duration unless the caller gives one. Views are
 * inflated and the Toast is created with the application context.
 */
package com.welnotia.print.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotia.print.R;

public class ToastUtils {
    /**
     * Created on first use and kept, so each call updates and shows this same Toast object.
     */
    private static Toast toast = null;

    public static void showResToast(Context ctx, int strId) {
        showToastWithDuration(ctx, ctx.getString(strId), 3000);
    }

    public static void showResIconToast(Context ctx, int imgId, int strId, int duration) {
        showIconToast(ctx, imgId, ctx.getString(strId), duration);
    }

    public static void showIconToast(Context ctx, int imgId, String str, int duration) {
        View layout = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.layout_custom_toast, null, false);
        TextView text = (TextView) layout.findViewById(R.id.toast_content);
        text.setText(str);
        // An icon id of 0 skips the image view and leaves it at the visibility the layout gives
        // it.
        if (imgId != 0) {
            ImageView imageView = (ImageView) layout.findViewById(R.id.toast_img);
            imageView.setImageResource(imgId);
            imageView.setVisibility(View.VISIBLE);
        }
        showViewToast(ctx, layout, duration, Gravity.CENTER);
    }


    public static void showViewToast(Context ctx, View view, int duration, int gravity) {
        if (toast == null) {
            toast = new Toast(ctx.getApplicationContext());
        }
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        // The caller's duration value goes to setDuration unchanged, for example 3000 from
        // showToast.
        toast.setDuration(duration);
        toast.show();
    }

    public static void showToast(Context ctx, String msg) {
        showToastWithDuration(ctx, msg, 3000);
    }

    public static void showToastWithDuration(Context ctx, String msg, int duration) {
        showIconToast(ctx, 0, msg, duration);
    }
}
