/*
 * Shows one type of the user's orders in a pull-to-refresh list. Its adapter loads from the
 * order-list endpoint with a "type" parameter. getContainerView inflates the layout and finds the
 * list, then onActivityCreated creates the adapter. setType must be called before
 * onActivityCreated, because buildParams reads orderType only when the adapter is built.
 */
package com.welnotia.print.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseFragment;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

public class MyOrderFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private int orderType;
    private OrderAdapter adapter;

    private void initViews(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_list);
    }

    private void initList() {
        adapter = new OrderAdapter(getActivity(), listView, "https://apiv21.print-service.example/app/myOrder/list", buildParams());
        adapter.setEmptyIcon(R.drawable.img_no_order_logo);
        adapter.setEmptyTip(-1);
        adapter.setEmptyTitle(R.string.no_order_tip);
        listView.setAdapter(adapter);
    }

    private RequestParams buildParams() {
        RequestParams params = new RequestParams();
        params.put("type", orderType);
        return params;
    }

    @Override
    public View getContainerView() {
        View v = View.inflate(getActivity(), R.layout.activity_list, null);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    /**
     * Does nothing until the adapter exists, so calls made before onActivityCreated are ignored.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.doRefresh();
        }
    }

    public void setType(Integer type) {
        // A null type throws on unboxing. Changing the type after the list is built does not
        // change the parameters already given to the adapter.
        orderType = type;
    }
}
