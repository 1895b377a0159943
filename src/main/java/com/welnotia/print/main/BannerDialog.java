/*
 * Shows an ad banner in a dialog that ignores outside touches and closes only through its close
 * button. onCreate inflates the layout and then calls setupBanner, which must run after the
 * content is set because it looks up the views. When the JSON has a "list" key, the pager is sized
 * to a square and AdBannerHelper fills it; otherwise the dialog closes itself right after
 * appearing.
 */
package com.welnotia.print.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnotia.print.R;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.widget.ScrollerViewPager;

import org.json.JSONObject;

public class BannerDialog extends Dialog {
    private JSONObject bannerData;
    private LinearLayout contentLayout;

    public BannerDialog(Context context, JSONObject bannerData) {
        super(context, R.style.common_dialog);
        this.bannerData = bannerData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_active);
        setCanceledOnTouchOutside(false);
        contentLayout = (LinearLayout) findViewById(R.id.active_content);
        setupBanner();
    }

    private void setupBanner() {
        contentLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View banner = contentLayout.findViewById(R.id.banner);
        // Only the presence of the "list" key is checked, not whether the list has entries.
        if (bannerData.has("list")) {
            ScrollerViewPager bannerViewPager = (ScrollerViewPager) banner.findViewById(R.id.library_banner);
            // Square side is screen width minus two px30 margins; if px30 resolves to 30 pixels on
            // a 720-pixel screen, the pager is 660 by 660.
            int defaultWidth = ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelOffset(R.dimen.px30) * 2;
            bannerViewPager.setLayoutParams(new FrameLayout.LayoutParams(defaultWidth, defaultWidth));
            AdBannerHelper.showBanner(getContext(), banner, bannerData, ResourceUtils.getDimensionPixelOffset(R.dimen.px10));
        } else {
            // A dismiss inside onCreate does nothing (the dialog is not showing yet), so it is
            // run once the content is attached.
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}
