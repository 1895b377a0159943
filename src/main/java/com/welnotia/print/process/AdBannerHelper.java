/*
 * Fetches banner ads of a given type from a remote endpoint and fills a banner view with them.
 * loadBanner and loadBannerWithType send the request through loadAd, and the anonymous handler
 * passes the JSON reply to bindBanner on success or hides the view on failure. showBanner binds a
 * reply the caller already holds and always passes type 0. bindBanner looks up the pager and the
 * point indicator inside the given view, builds the adapter, links the indicator and starts
 * auto-scrolling. A missing child view, a null reply, an empty list, a blank first entry or any
 * exception hides the whole view instead.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.library.BannerPagerAdapter;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.widget.PointIndicateView;
import com.welnotia.print.widget.ScrollerViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告条加载辅助
 */
public class AdBannerHelper {

    public static void loadBanner(final Context context, final View view, final int type) {
        // -1 is the value that makes bindBanner use the adapter constructor without a corner
        // argument.
        loadBannerWithType(context, view, type, -1);
    }

    public static void loadBannerWithType(final Context context, final View view, final int type, final int roundConer) {
        // The base callbacks onSuccess and onFailed cast the raw reply to JSONObject and hand it
        // to handleSuccess or handleFailure. A reply of another type would throw
        // ClassCastException at that cast.
        loadAd(context, type, new JsonResponseHandler() {
            public void handleSuccess(int statusCode, JSONObject response) {
                bindBanner(context, view, response, type, roundConer);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject response) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object response) {
                handleFailure(statusCode, error, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    public static void showBanner(Context context, View view, JSONObject response, int roundConer) {
        // Type 0 reaches BannerPagerAdapter because no request type is known for a reply passed in
        // directly.
        bindBanner(context, view, response, 0, roundConer);
    }

    public static void loadAd(Context context, int type, JsonResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The banner type is sent as the "id" parameter.
        params.put("id", type);
        HttpClient.getInstance().request(context, "http://api.example/app/ad", params, handler);
    }

    public static JSONArray getList(JSONObject response) {
        // optJSONArray returns null when "list" is absent or is not an array. In bindBanner the
        // following length() call then throws, and the catch block hides the view.
        return response.optJSONArray("list");
    }

    private static void bindBanner(Context context, View view, JSONObject response, int type, int roundConer) {
        ScrollerViewPager bannerPager = (ScrollerViewPager) view.findViewById(R.id.library_banner);
        PointIndicateView pointIndicateView = (PointIndicateView) view.findViewById(R.id.library_banner_point);
        if (bannerPager == null || pointIndicateView == null || response == null) {
            view.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray jsonArray = getList(response);
            // Both checks must pass: a list like [""] has length 1 but a blank first entry, so the
            // banner is hidden.
            if (jsonArray.length() > 0 && !TextUtils.isEmpty(jsonArray.optString(0))) {
                if (roundConer == -1) {
                    bannerPager.setAdapter(new BannerPagerAdapter(context, jsonArray, type));
                } else {
                    bannerPager.setAdapter(new BannerPagerAdapter(context, jsonArray, type, roundConer));
                }
                // The indicator is given the same count as the adapter's list, so its dots match
                // the pages. The listener methods are left empty.
                pointIndicateView.setViewPager(bannerPager, jsonArray.length(), 0, true,
                        new PointIndicateView.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int arg0) {
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                            }
                        });
                // Auto-scroll starts only after the adapter and indicator are in place.
                bannerPager.startAutoScroll();
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while binding, such as a malformed list, leaves the banner hidden rather
            // than half filled.
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }
}
