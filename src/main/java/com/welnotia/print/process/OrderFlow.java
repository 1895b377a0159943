/*
 * Static helpers move an order through its server steps: paying, refunding, reordering, reminding
 * and printing at a pickup printer. Each network step works the same way. When the context is a
 * BaseActivity, a progress dialog is shown before the request and closed first in both outcomes.
 * The JSON result is then parsed to open the next screen, or the server's error message is
 * toasted. Each anonymous JsonResponseHandler casts the untyped onSuccess/onFailed data to
 * JSONObject and forwards it to typed handleSuccess/handleFailure methods. commitOrder reaches
 * openPayPage through startPayment, which also writes the returned balances into the shared
 * AppConfig.currentLogin.
 */
package com.welnotia.print.process;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.order.OrderAdapter;
import com.welnotia.print.order.OrderApi;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.swip.PrintServiceApi;
import com.welnotia.print.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderFlow {

    /**
     * Lets refund's caller react after the refund request succeeds; it is never called on failure.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Sends the pay request for orderId with store.id and, on success, opens the payment screen
     * with the caller's store listed first. store must be non-null, because its id is read before
     * the request is made. A failure only closes the dialog and toasts the server's message.
     */
    public static void commitOrder(final Context context, int orderId, final StoreBean store, final boolean isOnlinePay) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(true, true);
        OrderApi.payOrder(context, orderId, store.id, new JsonResponseHandler() {

            public void handleSuccess(int statusCode, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                // A null parse result ends the flow silently. The dialog is already closed, but no
                // screen opens and no message appears.
                CommitOrderResultBean resultBean = BaseUtils.parseData(json, CommitOrderResultBean.class);
                if (resultBean != null) {
                    // Makes the caller's store the first entry of the list handed to the pay page.
                    // With a missing or empty list it becomes a one-item list; otherwise it is
                    // inserted at index 0 ahead of the server's stores. A store with an empty name
                    // is never added, so two server stores plus an unnamed store stay at two
                    // entries.
                    if (resultBean.store == null || resultBean.store.size() == 0) {
                        resultBean.store = new ArrayList<StoreBean>();
                        if (!TextUtils.isEmpty(store.name)) {
                            resultBean.store.add(store);
                        }
                    } else {
                        if (!TextUtils.isEmpty(store.name))
                            resultBean.store.add(0, store);
                    }
                    // store.id travels on as the selected address id; openPayPage turns 0 into -1.
                    startPayment(context, resultBean, store.id, isOnlinePay);
                }
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                ToastUtils.showToast(context, BaseUtils.getErrorMessage(json));
            }

            // The cast assumes the failure body is a JSONObject; handleFailure then reads the
            // error message from it.
            @Override
            public void onFailed(int statusCode, Throwable error, Object data) {
                handleFailure(statusCode, error, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                handleSuccess(statusCode, (JSONObject) data);
            }
        });
    }

    /**
     * Asks the server to refund orderId. On success it refreshes adapter and then calls callback;
     * each step runs only when its argument is non-null, so either may be passed as null.
     */
    public static void refund(final Context context, int orderId, final OrderAdapter adapter, final DoneCallback callback) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(true, true);
        ProcessApi.requestRefund(context, orderId, new JsonResponseHandler() {
            public void handleSuccess(int statusCode, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                // Refreshing lets the list show the order's new state, since the success body
                // itself is not read.
                if (adapter != null)
                    adapter.doRefresh();
                if (callback != null)
                    callback.onDone();
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                ToastUtils.showToast(context, BaseUtils.getErrorMessage(json));
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object data) {
                handleFailure(statusCode, error, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                handleSuccess(statusCode, (JSONObject) data);
            }
        });
    }

    /**
     * Requests a repeat of orderId and opens PrintTypeSetActivity, passing the returned
     * SetTypeBean as the "set_type_bean" extra, so the bean must be storable in an Intent.
     */
    public static void reorder(final Context context, int orderId) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgressDialog(true, true);
        ProcessApi.reorderOrder(context, orderId, new JsonResponseHandler() {

            public void handleSuccess(int statusCode, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                SetTypeBean bean = BaseUtils.parseData(json, SetTypeBean.class);
                // An unparseable success body leaves the user on the current screen with no
                // message.
                if (bean == null)
                    return;

                Intent intent = new Intent(context, PrintTypeSetActivity.class);
                intent.putExtra("set_type_bean", bean);
                context.startActivity(intent);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject json) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) context).closeProgressDialog();
                ToastUtils.showToast(context, BaseUtils.getErrorMessage(json));
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object data) {
                handleFailure(statusCode, error, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                handleSuccess(statusCode, (JSONObject) data);
            }
        });
    }

    /**
     * Opens RemindPickUpActivity with the printer name, coordinates and order id as extras; no
     * request is made here.
     */
    public static void remindPickUp(Context context, String printName, double lat, double lng, int orderId) {
        Intent intent = new Intent(context, RemindPickUpActivity.class);
        intent.putExtra("print_name", printName);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    /**
     * Asks printer printId to print orderId. context must be a BaseActivity, because it is cast
     * directly both to show and to close the dialog. The first dialog flag is false here, where
     * the other flows pass true.
     */
    public static void pickUpOrder(final Context context, final int orderId, int printId) {
        ((BaseActivity) context).showProgressDialog(false, true);
        PrintServiceApi.printOrder(context, orderId, printId, new JsonResponseHandler() {
            public void handleSuccess(int statusCode, JSONObject json) {
                ((BaseActivity) context).closeProgressDialog();
                Intent intent = new Intent(context, PickUpResultActivity.class);
                context.startActivity(intent);
            }

            public void handleFailure(int statusCode, Throwable error, JSONObject json) {
                ((BaseActivity) context).closeProgressDialog();
                // Two failure statuses get their own handling and return early; every other status
                // falls through to the toast below.
                switch (BaseUtils.getStatus(json)) {
                    // Status 3003 opens ActivityPickupResult as a failure of type 4 and passes the
                    // order id, the body's refundMoney and the error message. optDouble yields NaN
                    // when refundMoney is absent.
                    case 3003:
                        Intent intent = new Intent(context, ActivityPickupResult.class);
                        intent.putExtra("is_success_key", false);
                        intent.putExtra("key_type", 4);
                        intent.putExtra("key_orderid", orderId);
                        intent.putExtra("refundMoney", json.optDouble("refundMoney"));
                        intent.putExtra("key_failed_reason", BaseUtils.getErrorMessage(json));
                        context.startActivity(intent);
                        return;
                    // Status 3004 shows the message through showMsg with -1 instead of a toast.
                    case 3004:
                        if (context instanceof BaseActivity)
                            ((BaseActivity) context).showMsg(BaseUtils.getErrorMessage(json), -1);
                        return;
                }
                ToastUtils.showToast(context, BaseUtils.getErrorMessage(json));
            }

            @Override
            public void onFailed(int statusCode, Throwable error, Object data) {
                handleFailure(statusCode, error, (JSONObject) data);
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                handleSuccess(statusCode, (JSONObject) data);
            }
        });
    }

    /**
     * Copies the server's balances into the logged-in user, then opens ActivityPayOnline. type is
     * 3 when isOne is set; otherwise it is 1 for online pay and 2 for other payment. For example,
     * isOne false with isOnlinePay true gives 1. A selectAddrsId of 0 is sent as -1, and the store
     * list is attached only when non-empty.
     */
    private static void openPayPage(Context context, CommitOrderResultBean resultBean, int selectAddrsId, boolean isOnlinePay, boolean isOne) {
        // Keeps the shared login's balanceF and teamBalanceF in step with this response; skipped
        // when no user is logged in.
        if (AppConfig.currentLogin != null) {
            AppConfig.currentLogin.balanceF = resultBean.balanceF;
            AppConfig.currentLogin.teamBalanceF = resultBean.teamBalanceF;
        }
        int type;
        if (isOne)
            type = 3;
        else if (isOnlinePay)
            type = 1;
        else
            type = 2;
        // The pay screen gets the total and the per-product prices from the commit result, not
        // from the original request.
        BeanPayInfo payInfo = new BeanPayInfo();
        payInfo.totalPrice = resultBean.amountF;
        payInfo.productInfos = resultBean.prices;
        Intent intent = new Intent(context, ActivityPayOnline.class);
        intent.putExtra("key_order_id", resultBean.orderId);
        intent.putExtra("key_store_id", selectAddrsId == 0 ? -1 : selectAddrsId);
        intent.putExtra("key_type", type);
        intent.putExtra("key_pay_info_bean", payInfo);
        if (resultBean.store != null && resultBean.store.size() != 0)
            intent.putExtra("key_addrs_bean", resultBean.store);
        context.startActivity(intent);
    }

    /**
     * Always passes isOne as false, so the pay type from this path is only 1 or 2.
     */
    private static void startPayment(Context context, CommitOrderResultBean resultBean, int selectAddrsId, boolean isOnlinePay) {
        openPayPage(context, resultBean, selectAddrsId, isOnlinePay, false);
    }

}
