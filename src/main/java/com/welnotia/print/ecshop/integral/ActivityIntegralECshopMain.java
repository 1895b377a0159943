/*
 * Point-shop home screen: shows the user's point balance, an ad banner and a grid of exchangeable
 * products loaded page by page. initView sets up pull-to-refresh in both directions and starts the
 * first load. loadData moves the shared page counter and calls PointShopApi.getProductList; on a
 * usable response it hands the balance and items to showData, which fills the grid through
 * updateGrid. The page field ties these together: page 1 replaces the grid contents and later
 * pages append to it. After the first load, onResume re-reads the balance from
 * AppConfig.currentLogin so that changes made in other screens appear.
 */
package com.welnotia.print.ecshop.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.process.AdBannerHelper;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.AdapterGirdView;
import com.welnotia.print.widget.ScrollerViewPager;
import com.welnotia.print.widget.refresh.PullToRefreshBase;
import com.welnotia.print.widget.refresh.PullToRefreshScrollView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityIntegralECshopMain extends BaseActivity
{
    @ViewInject(R.id.pull_scroll)
    private PullToRefreshScrollView mPullToRefreshScrollView;

    @ViewInject(R.id.library_banner)
    private ScrollerViewPager mBanner;

    @ViewInject(R.id.jifen_tv)
    private TextView mJiFenTv;

    @ViewInject(R.id.enterprise_recommond_select)
    private AdapterGirdView mGirdView;

    /**
     * Last page requested. A refresh sets it to 1 and each pull-up adds one. A failed pull-up
     * takes the one away again, so the counter points back at the last page that loaded.
     */
    private int page = 0;// 请求页

    /**
     * Cleared by the first successful showData; until then onResume leaves the balance text
     * untouched.
     */
    private boolean isFirstLoad = true;

    /**
     * Holds only the items of the most recent response, not the whole grid, and is null after a
     * parse failure.
     */
    private ArrayList<BeanIntegralMainItem> items;

    private void initView()
    {
        setTitle(R.string.activityproductdetail_tip12);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page; neither gesture shows the full-screen progress view.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                loadData(false, true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                loadData(false, false);
            }
        });

        // The listener is never removed and returns true, so the height is recomputed on every
        // pre-draw pass.
        mBanner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw()
            {
                // The banner height keeps the ratio of the two dimension resources to the screen
                // width. Example: if px288 resolves to 144, px720 to 360 and the screen is 1080
                // wide, the height is 144 * 1080 / 360 = 432.
                mBanner.getLayoutParams().height = (int) (ResourceUtils.getDimension(R.dimen.px288) * ResourceUtils.getScreenWidth() / ResourceUtils.getDimension(R.dimen.px720));
                return true;
            }
        });

        // Only the initial load shows the progress view; it starts at page 1.
        loadData(true, true);

    }

    private void showData(int point, ArrayList<BeanIntegralMainItem> items)
    {
        // From here on onResume may overwrite the balance text with AppConfig.currentLogin.point.
        isFirstLoad = false;
        mJiFenTv.setText(String.valueOf(point));
        // The banner is loaded again on every successful page, pull-ups included.
        showBannerGuide();
        updateGrid(items);

    }

    /**
     * The first successful response creates the adapter with its items. After that, isFirstPage
     * chooses between replacing the items (page 1, after a refresh) and appending them. Example:
     * after a refresh and two pull-ups page is 3, so the third batch is appended.
     */
    private void updateGrid(ArrayList<BeanIntegralMainItem> items)
    {
        if (mGirdView.getAdapter() == null)
        {
            mGirdView.setAdapter(new ProductAdapter(ActivityIntegralECshopMain.this, items));

        }
        else
        {
            ProductAdapter adapter = (ProductAdapter) mGirdView.getAdapter();
            if (isFirstPage())
            {
                adapter.setItems(items);
            }
            else
            {
                adapter.addItems(items);
            }
        }

    }

    /**
     * showLoading only controls the progress view. isRefresh decides whether page restarts at 1 or
     * advances by one. Both flags are kept for any retry.
     */
    private void loadData(final boolean showLoading, final boolean isRefresh)
    {
        if (showLoading)
        {
            showProgress(true);
        }
        if (isRefresh)
        {
            page = 1;
        }
        else
        {
            // Example: with page 2 loaded, a pull-up requests page 3; if it fails, page drops back
            // to 2 and a retry asks for 3 again.
            page++;
        }
        PointShopApi.getProductList(ActivityIntegralECshopMain.this, page, new JsonResponseHandler() {

            public void handleFailure(int statusCode, Throwable throwable, JSONObject data)
            {
                // the page was not loaded: a retry asks for it again
                if (!isRefresh)
                {
                    page--;
                }
                // Ends the pull spinner on every failure, whichever way the load was started.
                mPullToRefreshScrollView.onRefreshComplete();
                if (showLoading)
                {
                    closeProgress();
                }
                showFailedView(new OnRetryListener() {

                    @Override
                    public void onRetry()
                    {
                        loadData(showLoading, isRefresh);
                    }
                });
            }

            public void handleSuccess(int statusCode, JSONObject data)
            {
                mPullToRefreshScrollView.onRefreshComplete();
                closeAllPro();
                // The balance comes from the integer field "data"; -1 marks it as missing or
                // non-numeric. Example: {"data":250,"list":[...]} gives 250.
                int point = data.optInt("data", -1);
                try
                {
                    // The "list" field is read as a string and parsed by Gson. A missing field
                    // gives an empty string, which Gson turns into null. Malformed JSON throws and
                    // lands in the catch.
                    items = new Gson().fromJson(data.optString("list"), new TypeToken<ArrayList<BeanIntegralMainItem>>() {
                    }.getType());
                }
                catch (Exception e)
                {
                    items = null;
                    showFailedView(new OnRetryListener() {

                        @Override
                        public void onRetry()
                        {
                            loadData(showLoading, isRefresh);
                        }
                    });
                }

                // Both a balance and a parsed list are required. An empty list still passes, so a
                // refresh with no products clears the grid.
                if (point != -1 && items != null)
                {
                    showData(point, items);
                }
                else
                {
                    // Rolls back a failed pull-up in the same way handleFailure does.
                    if (!isRefresh)
                    {
                        page--;
                    }
                    showFailedView(new OnRetryListener() {

                        @Override
                        public void onRetry()
                        {
                            loadData(showLoading, isRefresh);
                        }
                    });
                }

            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object data)
            {
                // The raw callbacks forward to the typed handlers, casting the payload to
                // JSONObject.
                handleFailure(statusCode, throwable, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data)
            {
                handleSuccess(statusCode, (JSONObject) data);
            }

        });
    }

    private void showBannerGuide()
    {
        // Passes the banner container view and the fixed value 7 to AdBannerHelper.
        AdBannerHelper.loadBanner(ActivityIntegralECshopMain.this, findViewById(R.id.banner_view), 7);
    }

    private boolean isFirstPage()
    {
        // True for page 1, and for 0 before any load has started.
        return page <= 1;
    }

    @OnClick({ R.id.left_view, R.id.go_get_jifen_tv })
    private void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.left_view:
        {
            finish();
        }
            break;
        case R.id.go_get_jifen_tv:
        {
            // Logs the analytics event, then opens the web page with type 3. The detail screen's
            // points-insufficient dialog opens the same page.
            TCAgent.onEvent(ActivityIntegralECshopMain.this, "points_mall_get_more");
            startActivity(new Intent(ActivityIntegralECshopMain.this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 3));
        }
            break;
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState)
    {
        addView(R.layout.activity_integral_ecshop_main);
        initView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Banner auto-scroll runs only while the screen is in the foreground: it stops here and
        // restarts in onResume.
        if (mBanner != null)
        {
            mBanner.stopAutoScroll();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped on the first resume, before any balance is loaded, and when no user is logged
        // in. After an exchange, the detail screen has already written the new balance into
        // AppConfig.currentLogin.point, so it shows here without a reload.
        if (!isFirstLoad && AppConfig.currentLogin != null)
        {
            mJiFenTv.setText(String.valueOf(AppConfig.currentLogin.point));
        }
        if (mBanner != null)
        {
            mBanner.startAutoScroll();
        }
    }

}
