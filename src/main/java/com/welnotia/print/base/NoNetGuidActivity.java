/*
 * Screen that shows the activity_no_net_tips layout and closes when left_view is tapped.
 */
package com.welnotia.print.base;

import android.os.Bundle;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.inject.OnClick;

public class NoNetGuidActivity extends BaseActivity {

    @OnClick(R.id.left_view)
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.left_view:
                finish();
                break;
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_no_net_tips);
    }
}
