/*
 * Shows orders in four tabs, each a MyOrderFragment whose extras carry its tab index under
 * "setType". The back key and the left title view both go through exitPage. exitPage finishes the
 * screen and first starts MainActivity if the screen was opened with TYPE_FROM_PAY. When a detail
 * screen started with REQUEST_CODE_DETAIL returns RESULT_OK, the fragment on the current tab
 * refreshes its data.
 */
package com.welnotia.print.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseTabActivity;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewUtils;
import com.welnotia.print.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends BaseTabActivity {
    public static final int REQUEST_CODE_DETAIL = 1001;

    public static final String TYPE_FROM = "type_from";
    public static final int TYPE_FROM_PAY = 1101;

    private void exitPage() {
        // A caller that sets no TYPE_FROM extra gets 0 and the screen just finishes.
        int typeFrom = getIntent().getIntExtra(TYPE_FROM, 0);
        if (typeFrom == TYPE_FROM_PAY) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    @OnClick({R.id.left_view})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                exitPage();
                break;
        }
    }

    @Override
    public void init() {
        setTitle(R.string.my_order);
        List<Class<?>> fragmentClass = new ArrayList<>();
        // 全部
        fragmentClass.add(MyOrderFragment.class);
        // 待取货
        fragmentClass.add(MyOrderFragment.class);
        // 已取货
        fragmentClass.add(MyOrderFragment.class);
        // 交易关闭
        fragmentClass.add(MyOrderFragment.class);

        Map<Integer, Map<String, Object>> extraDatas = new HashMap<>();
        // The index is both the map key and the "setType" value, so tab 0 gets type 0 and tab 3
        // gets 3. The bound 4 matches the four fragment classes and the four titles.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> typeMap = new HashMap<>();
            //每个标签页对应的订单类型
            typeMap.put("setType", i);
            extraDatas.put(i, typeMap);
        }
        // If adding the tabs throws, the error is printed and view injection still runs.
        try {
            addViews(new String[]{
                    getString(R.string.my_order_all),
                    getString(R.string.my_order_wait_pick_up),
                    getString(R.string.my_order_pick_up),
                    getString(R.string.my_order_deal_close)

            }, fragmentClass, extraDatas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binds the @OnClick method onClick to left_view so the title's left view exits through
        // exitPage.
        ViewUtils.injectAll(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK) {
            // Only the fragment at the current position is refreshed; other tabs keep their data.
            final Fragment fragment = getFragment(getPos());
            if (fragment != null && fragment instanceof MyOrderFragment) {
                ((MyOrderFragment) fragment).refreshData();
            }
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            // Returning true consumes the back key, so only exitPage handles it and the default
            // back handling does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
