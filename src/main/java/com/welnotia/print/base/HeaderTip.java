/*
 * Builds a tip banner view from layout_header_tip for callers to place through getView.
 */
package com.welnotia.print.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;

public class HeaderTip {
    private View tipView;

    public HeaderTip(Context context) {
        this(context,"");
    }

    public HeaderTip(Context context, String message) {
        this(context,message,null);
    }

    public HeaderTip(Context context, String message, View.OnClickListener listener) {
        tipView = LayoutInflater.from(context).inflate(R.layout.layout_header_tip, null);
        // Drawable alpha runs from 0 to 255, so 230 leaves the background about 90% opaque.
        tipView.getBackground().setAlpha(230);
        // An empty or null message keeps the text set in the layout.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) tipView.findViewById(R.id.header_tip)).setText(message);
        }
        if (listener != null) {
            tipView.setOnClickListener(listener);
        }
    }

    public View getView() {
        return this.tipView;
    }
}
