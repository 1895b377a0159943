/*
 * Shows the user's points history as a list that the adapter fills from the points-detail
 * endpoint. When the list is empty, a button opens a web page for earning points, and the back
 * button closes the screen.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseListActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.web.WebViewActivity;

public class AccumulatePointsDetailActivity extends BaseListActivity {

    @Override
    public void init() {
        setTitle(R.string.accmulate_points_detail);
        RequestParams params = new RequestParams();
        // Page size of 50 rows, handed to the adapter together with the URL below.
        params.put("pageSize", 50);
        PointsDetailAdapter adapter = new PointsDetailAdapter(this, mListView,
                "http://api.example/app/myPoint/pointDetails", params);
        adapter.setEmptyIcon(R.drawable.icon_no_point);
        adapter.setEmptyTip(R.string.no_point_tip);
        adapter.setEmptyButtonTxt(R.string.go_to_earn_point);
        adapter.setEmptyButtonListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the web view with type 3, set under WebViewActivity's TYPE_KEY extra.
                startActivity(new Intent(AccumulatePointsDetailActivity.this, WebViewActivity.class).putExtra(
                        WebViewActivity.TYPE_KEY, 3));
            }
        });
        // The list draws nothing until this adapter is attached, so the empty-state settings above
        // must be made before this line.
        mListView.setAdapter(adapter);
    }
    
    @OnClick({R.id.left_view})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.left_view:
                finish();
                break;
        }
    }
    
    

}
