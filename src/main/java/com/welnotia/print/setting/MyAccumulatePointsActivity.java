/*
 * Shows the logged-in user's point total and routes taps to screens for redeeming, earning,
 * reviewing and reading about points. The total is read once when the view is built, from
 * AppConfig.currentLogin, and is not refreshed afterwards. The click handler picks an Intent per
 * view and starts it at the end, so back is the only action that closes the screen.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.ecshop.integral.ActivityIntegralECshopMain;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.web.WebViewActivity;

/**
 * My points
 */
public class MyAccumulatePointsActivity extends BaseActivity{

    @ViewInject(R.id.point_total)
    private TextView mTvPoint;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_my_accmulate_points);
        showPointsInfo();
    }

    /**
     * Displays the current user's points information
     */
    private void showPointsInfo() {
        setTitle(R.string.my_accmulate_points);

        int point = 0;
        // With no logged-in user the total shows 0 instead of failing on a null login.
        if(AppConfig.currentLogin != null)
            point = AppConfig.currentLogin.point;
        mTvPoint.setText(point + "");

        // The right-hand header text is the view behind R.id.right_view, which opens a
        // WebViewActivity with type 10.
        setRightTxt(R.string.print_addr_introduction);

    }

    @OnClick({R.id.left_view,R.id.exchange_gift,R.id.earn_points,R.id.accmulate_points_detail_item,R.id.right_view})
    private void onClick(View v) {
        // Stays null for back and for unknown ids, which the null check at the end uses to skip
        // starting an activity.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.exchange_gift:
                //Exchange points for gifts
                intent = new Intent(this,ActivityIntegralECshopMain.class);
                break;
            case R.id.earn_points:
                //Get points
                intent = new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY,
                        3);
                break;
            case R.id.accmulate_points_detail_item:
                //View transaction details
                intent = new Intent(this,AccumulatePointsDetailActivity.class);
                break;
            case R.id.right_view:
                //Description for the points
                intent = new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY,
                        10);
                break;
            default:
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }
}
