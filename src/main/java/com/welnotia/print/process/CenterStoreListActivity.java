/*
 * Lists the center stores, either as a chooser with an extra header or as a plain list, chosen by
 * the TYPE extra. Both modes load the same allCenter endpoint through StoreChooseAdapter and
 * differ only in title, header and the adapter's last flag.
 */
package com.welnotia.print.process;

import android.view.LayoutInflater;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseListActivity;
import com.welnotia.print.inject.OnClick;

/**
 * 门店列表页面
 */
public class CenterStoreListActivity extends BaseListActivity {

    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final int TYPE_CHOOSE = 101;
    public static final int TYPE_LIST = 102;

    private StoreChooseAdapter listAdapter;

    private int pageType;

    @OnClick({R.id.left_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        // A missing extra reads as 0, and any value other than TYPE_CHOOSE, including 0, falls
        // into the plain list branch.
        pageType = getIntent().getIntExtra(TYPE, 0);
        if(pageType == TYPE_CHOOSE ) {
            setTitle(R.string.choose_center_store);
            // The header is added before setAdapter below, the order that ListView header views
            // rely on.
            mListView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(R.layout.head_choose_center_store, null));
            listAdapter = new StoreChooseAdapter(this, mListView, "http://service.example/app/pointShop/allCenter", null, true);
        }else {
            setTitle(R.string.list_center_store);
            listAdapter = new StoreChooseAdapter(this, mListView, "http://service.example/app/pointShop/allCenter", null, false);
        }
        mListView.setAdapter(listAdapter);
    }
}
