/*
 * Lists the user's messages in a refreshable list backed by MessageAdapter, which is given the
 * message endpoint with a page size of 50. An icon and title are set for the empty state, and list
 * dividers are removed.
 */
package com.welnotia.print.setting;

import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseListActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;

/**
 * My message
 */
public class MyMessageActivity extends BaseListActivity {

    @Override
    public void init() {
        setTitle(R.string.my_message);

        RequestParams requestParams = new RequestParams();
        requestParams.put("pageSize", 50);
        MessageAdapter adapter = new MessageAdapter(this, mListView,
                "http://api.example/app/user/msg", requestParams);
        adapter.setEmptyIcon(R.drawable.icon_no_message);
        adapter.setEmptyTitle(R.string.no_message);
        // The divider height is set on the inner ListView taken from getRefreshableView, not on
        // the wrapper.
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setAdapter(adapter);
    }

    @OnClick({R.id.left_view})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
        }
    }
}
