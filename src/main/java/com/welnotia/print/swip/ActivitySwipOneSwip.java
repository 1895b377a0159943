/*
 * Scanner screen that turns each decoded scan into one of several server actions. resultBack pulls
 * a "code" query value out of URL-shaped text, classifies the result by its leading character or
 * scheme, and dispatches to a request method. Each request shows a progress indicator and calls a
 * print, order or copy-scan endpoint. On reply it either opens a follow-up screen or shows a toast
 * and restarts the camera preview. Actions that need a signed-in user save their code and a
 * loginAction, launch login for a result, and replay in onActivityResult. orderId and storeId are
 * shared state, set by the launch intent, a type-8 code or server replies, and reused when online
 * payment returns.
 */
package com.welnotia.print.swip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.order.OrderApi;
import com.welnotia.print.pay.ActivityPayCopy;
import com.welnotia.print.pay.ActivityPayOffline;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.process.CommitOrderResultBean;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.process.PickUpListActivity;
import com.welnotia.print.process.PickUpResultActivity;
import com.welnotia.print.result.ActivityPickupResult;
import com.welnotia.print.result.ActivityResult;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.zxing.CaptureActivity;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class ActivitySwipOneSwip extends CaptureActivity {


    /**
     * Launch modes read from KEY_TYPE. They only change what a type-1 code does in resultBack:
     * TYPE_GET_SWIP sends requestFirstSwip, TYPE_GET_LIST sends requestLastSwip with orderId, and
     * TYPE_NONE sends nothing.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GET_SWIP = 1;
    public static final int TYPE_GET_LIST = 2;

    /**
     * Intent extra keys; list mode also needs KEY_ORDER_NUM_KEY, which init reads into orderId.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ORDER_NUM_KEY = "key_order_num_key";

    private int launchType;
    /**
     * Order being picked up or paid. It comes from the intent in list mode or is parsed from a
     * type-8 code, and confirmPayment reuses it after online payment returns.
     */
    private int orderId;
    /**
     * Store for follow-up calls. It is overwritten by every first-swip or last-swip reply and by a
     * type-8 code, so startOfflinePay sends whichever value it last held.
     */
    private int storeId;

    /**
     * Which action constant to replay after login succeeds; only startLoginForResult sets it.
     */
    private int loginAction;

    /**
     * Request codes that onActivityResult matches; any other code goes to the scanner base class.
     */
    private final int requestLoginCode = 10;
    private final int requestPayOnlineCode = 24;
    /**
     * Values for loginAction, one per flow that can wait on login.
     */
    private final int actionSwip = 1;
    private final int actionOfflinePay = 2;
    private final int actionCopyPay = 3;
    private final int actionCopyBind = 4;
    private final int actionCommitOrder = 5;

    /**
     * Scanned codes held across the login round trip, so the replay uses the same code that was
     * scanned; init and onDestroy clear only pendingSwipCode.
     */
    private String pendingSwipCode;
    private String pendingOfflineCode;
    private String pendingCopyPayCode;
    private String pendingCopyBindCode;

    @Override
    public void init() {
        super.init();
        pendingSwipCode = null;
        Intent intent = getIntent();
        // A missing intent and a TYPE_NONE launch get the same cancelable error message.
        // TYPE_GET_SWIP needs no other extra and falls to the default branch.
        if (intent == null) {
            showCancelableMsg(getString(R.string.activitypaymentmain_error2),
                    R.string.activitypaymentmain_error1);
        } else {
            launchType = intent.getIntExtra(KEY_TYPE, TYPE_NONE);
            switch (launchType) {
                case TYPE_NONE:
                    showCancelableMsg(getString(R.string.activitypaymentmain_error2),
                            R.string.activitypaymentmain_error1);
                    break;
                case TYPE_GET_LIST:
                    // -1 is the default when the extra is absent, so a list-mode launch without an
                    // order id shows the error.
                    orderId = intent.getIntExtra(KEY_ORDER_NUM_KEY, -1);
                    if (orderId == -1) {
                        showCancelableMsg(getString(R.string.activitypaymentmain_error2),
                                R.string.activitypaymentmain_error1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the action stored in loginAction is replayed with its saved code. A
        // cancelled login replays nothing and leaves the pending code in place.
        if (requestCode == requestLoginCode) {
            if (resultCode == Activity.RESULT_OK) {
                switch (loginAction) {
                    case actionSwip :
                        // Posting to a new Handler defers the request to a later pass of the main
                        // message loop, after this callback has returned.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                sendSwipConfirm(pendingSwipCode);
                            }
                        });
                        break;
                    case actionOfflinePay :
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                startOfflinePay(pendingOfflineCode);
                            }
                        });
                        break;
                    case actionCopyPay :
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                startCopyPay(pendingCopyPayCode);
                            }
                        });
                        break;
                    case actionCopyBind :
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                bindCopyScan(pendingCopyBindCode);
                            }
                        });
                        break;
                    case actionCommitOrder:
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The commit-order replay uses the orderId and storeId fields
                                // parsed earlier from the type-8 code.
                                startOrderPayment(orderId, storeId);
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        } else if (requestCode == requestPayOnlineCode) {
            // Online payment started by handleLastSwip code 2 succeeded, so the pickup is
            // confirmed with the stored order and store.
            if (resultCode == Activity.RESULT_OK){
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        confirmPayment(orderId, storeId);
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        pendingSwipCode = null;
        super.onDestroy();
    }

    @Override
    public void resultBack(String result) {
        // The raw text is kept because case 6 must open the whole URL, while every other branch
        // works on the extracted code.
        String rawResult = result;
        result = extractCodeParam(result);
        // Example: text whose query holds code=2xyz is reduced to 2xyz, which classifies as 2 and
        // goes to sendSwipConfirm.
        int type = classifyResultType(result);
        switch (type) {
            case 1 :
                // With TYPE_NONE neither case matches, so a type-1 code sends no request and the
                // preview is not restarted.
                switch (launchType){
                    case TYPE_GET_SWIP :
                        requestFirstSwip(result);
                        break;
                    case TYPE_GET_LIST :
                        requestLastSwip(result, orderId);
                        break;
                }
                break;
            case 2 :
                // Types 2 to 5 share one pattern: store the code, then either send the request now
                // or sign in first and let onActivityResult replay it.
                pendingSwipCode = result;
                if (AppConfig.currentLogin == null){
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_tip18);
                    startLoginForResult(actionSwip);
                } else {
                    sendSwipConfirm(pendingSwipCode);
                }
                break;
            case 3:
                pendingOfflineCode = result;
                if (AppConfig.currentLogin == null) {
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_tip21);
                    startLoginForResult(actionOfflinePay);
                } else {
                    startOfflinePay(result);
                }
                break;
            case 4:
                pendingCopyPayCode = result;
                if (AppConfig.currentLogin == null) {
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_tip21);
                    startLoginForResult(actionCopyPay);
                } else {
                    startCopyPay(result);
                }
                break;
            case 5:
                pendingCopyBindCode = result;
                if (AppConfig.currentLogin == null) {
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_tip21);
                    startLoginForResult(actionCopyBind);
                } else {
                    bindCopyScan(result);
                }
                break;
            case 6:
                // The URL is opened only when queryIntentActivities finds at least one activity
                // for ACTION_VIEW, because startActivity throws ActivityNotFoundException when
                // nothing can handle the intent.
                Uri uri = Uri.parse(rawResult);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
                boolean isIntentSafe = appList.size() > 0;
                if (isIntentSafe) {
                    startActivity(intent);
                } else {
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_tip24);
                    restartPreview(true);
                }
                break;
            case 7 :
                ToastUtils.showResToast(this, R.string.activityswiponeswip_tip23);
                restartPreview(true);
                break;
            case 8 :
                // Example: 812AAA34 drops the leading 8 and splits on AAA into 12 and 34, giving
                // orderId 12 and storeId 34. A code without AAA falls through to break with no
                // toast.
                if (!TextUtils.isEmpty(result) && result.contains("AAA")){
                    try {
                        // If the second part is missing or not a number, the catch ends the branch
                        // after orderId may already have been overwritten.
                        orderId = Integer.parseInt(parseSwipIds(result)[0]);
                        storeId = Integer.parseInt(parseSwipIds(result)[1]);
                    } catch (Exception e) {
                        break;
                    }
                    if (AppConfig.currentLogin == null) {
                        ToastUtils.showResToast(this, R.string.activityswiponeswip_tip21);
                        startLoginForResult(actionCommitOrder);
                    } else {
                        startOrderPayment(orderId, storeId);
                    }
                }
                break;
            default :
                // Anything classified -1 lands here, including an empty string from
                // extractCodeParam.
                ToastUtils.showResToast(this, R.string.activityswiponeswip_error1);
                restartPreview(true);
                break;
        }
    }

    /**
     * Shown for status 3004 by confirmPayment and requestLastSwip. bindDialogDismiss makes every
     * way of closing it restart the preview.
     */
    private void showOrderHandledDialog() {
        final NormalDialog dialog = new NormalDialog(this,
                R.string.activityswiponeswip_tip20, R.string.activityswiponeswip_tip19);
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        bindDialogDismiss(dialog);
        dialog.show();
    }

    private void startLoginForResult(int action) {
        // loginAction must be set before login starts, because onActivityResult reads it on
        // return.
        loginAction = action;
        startActivityForResult(new Intent(this, LoginActivity.class), requestLoginCode);
    }

    /**
     * Confirms pickup for an order at a store. Success opens PickUpResultActivity, and failure is
     * routed by the reply status.
     */
    private void confirmPayment(final int orderId, final int storeId) {
        showProgressDialog(false, true);
        PrintServiceApi.printOrder(this, orderId , storeId, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                int status = BaseUtils.getStatus(response);
                switch (status) {
                    case 3004:
                        showOrderHandledDialog();
                        break;
                    case 3003:
                        // Status 3003 opens a failed pickup result carrying refundMoney and the
                        // server message. The extra uses the orderId field, not the parameter, and
                        // these can differ.
                        startActivity(new Intent(ActivitySwipOneSwip.this, ActivityPickupResult.class)
                                .putExtra("is_success_key", false)
                                .putExtra("refundMoney", response.optDouble("refundMoney"))
                                .putExtra("key_type", ActivityResult.TYPE_GET_PAYED)
                                .putExtra("key_orderid", ActivitySwipOneSwip.this.orderId)
                                .putExtra("key_failed_reason",
                                        BaseUtils.getErrorMessage(response)));
                        break;
                    default:
                        // Other statuses only show a toast; the preview is not restarted on this
                        // path.
                        ToastUtils.showToast(ActivitySwipOneSwip.this,
                                BaseUtils.getErrorMessage(response));
                        break;
                }
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                startActivity(new Intent(ActivitySwipOneSwip.this, PickUpResultActivity.class));
            }

            // The client delivers untyped responses. Both callbacks cast to JSONObject and
            // delegate to the typed handlers, the same adapter that every request in this class
            // uses.
            @Override
            public void onFailed(int statusCode, Throwable throwable, Object response) {
                handleFailure(statusCode, throwable, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Routes a first-scan reply. An error opens a failed result with the store list; codes 0 and 3
     * open the pickup list for storeId; codes 1 and 2 toast and rescan. Any other code does
     * nothing.
     */
    private void handleFirstSwip(BeanFirstSwip bean) {
        if (bean.hasError) {
            startActivity(new Intent(this, ActivityPickupResult.class)
                    .putExtra("key_failed_reason", bean.faultLabel)
                    .putExtra("is_success_key", false)
                    .putExtra("key_type", ActivityResult.TYPE_GET_FIRST_SWIP)
                    .putExtra("key_addrs_bean", bean.stores));
        } else {
            switch (bean.code) {
                case 0 :
                case 3 :
                    startActivity(new Intent(this, PickUpListActivity.class)
                            .putExtra("store_id", storeId));
                    break;
                case 1 :
                case 2 :
                    restartPreview(true);
                    ToastUtils.showResToast(this, R.string.activityswiponeswip_error1);
                    break;
            }
        }
    }

    /**
     * Routes a scan-against-order reply by code. Code 0 confirms at once, 4 and 5 open failed
     * results of different types, and 2 goes through online payment. Other codes leave the screen
     * as is.
     */
    private void handleLastSwip(BeanLastSwip bean) {
        switch (bean.code) {
            case 0 :
                confirmPayment(orderId, storeId);
                break;
            case 4:
                startActivity(new Intent(this, ActivityPickupResult.class)
                        .putExtra("is_success_key", false)
                        .putExtra("key_type", ActivityResult.TYPE_GET_PAYED)
                        .putExtra("key_orderid",orderId)
                        .putExtra("key_addrs_bean", bean.stores)
                        .putExtra("key_failed_reason", bean.faultLabel));
                break;
            case 2:
                // Code 2 needs both payObject and a non-empty prices list; otherwise it shows a
                // load failure and rescans.
                if (bean.payObject == null || bean.prices == null) {
                    ToastUtils.showResToast(this, R.string.base_load_failed_title);
                    restartPreview(true);
                } else {
                    if (bean.prices.size() <= 0) {
                        ToastUtils.showResToast(this, R.string.base_load_failed_title);
                        restartPreview(true);
                    } else {
                        // The signed-in user's cached balances are updated from the reply before
                        // the payment screen opens. This step reads AppConfig.currentLogin without
                        // a null check.
                        AppConfig.currentLogin.balanceF = bean.payObject.balanceF;
                        AppConfig.currentLogin.teamBalanceF = bean.payObject.teamBalanceF;
                        BeanPayInfo payInfo = new BeanPayInfo();
                        payInfo.totalPrice = bean.payObject.amountF;
                        payInfo.productInfos = bean.prices;
                        // Started for a result, so a successful payment comes back through
                        // onActivityResult and triggers confirmPayment.
                        startActivityForResult(new Intent(this, ActivityPayOnline.class)
                                .putExtra("key_pay_info_bean", payInfo)
                                .putExtra("key_type", ActivityPayOnline.PAY_TYPE_PRINT_PICKUP)
                                .putExtra("key_order_id", orderId)
                                .putExtra("key_addrs_bean", bean.stores)
                                .putExtra("key_store_id", bean.storeId), requestPayOnlineCode);
                    }
                }
                break;
            case 5 :
                startActivity(new Intent(this, ActivityPickupResult.class)
                        .putExtra("is_success_key", false)
                        .putExtra("key_type", ActivityResult.TYPE_GET_NOPAY)
                        .putExtra("key_orderid",orderId)
                        .putExtra("key_addrs_bean", bean.stores)
                        .putExtra("key_failed_reason", bean.faultLabel));
                break;
            default :
                break;
        }
    }

    /**
     * Restarts the preview on both dismiss and cancel of the given dialog; a null dialog is
     * ignored.
     */
    private void bindDialogDismiss(final NormalDialog dialog) {
        if (dialog != null){
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivitySwipOneSwip.this.restartPreview(false);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ActivitySwipOneSwip.this.restartPreview(false);
                }
            });
        }
    }

    /**
     * First scan without an order. It sends the code, records the reply's storeId, and hands the
     * parsed bean to handleFirstSwip.
     */
    private void requestFirstSwip(String code) {
        showProgress(true, true);
        PrintServiceApi.scanCode(this, code, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                closeProgress();
                ToastUtils.showToast(ActivitySwipOneSwip.this,
                        BaseUtils.getErrorMessage(response));
                restartPreview(true);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                closeProgress();
                BeanFirstSwip firstSwip =
                        BaseUtils.parseData(response,
                                BeanFirstSwip.class);
                if (firstSwip != null) {
                    // storeId is assigned before handleFirstSwip, which passes it to the pickup
                    // list screen.
                    storeId = firstSwip.storeId;
                    handleFirstSwip(firstSwip);
                } else {
                    restartPreview(true);
                    ToastUtils.showResToast(ActivitySwipOneSwip.this,
                            R.string.fail_view_tip1);
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object response) {
                handleFailure(statusCode, throwable, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Scan against a known order. A reply with status 3004 shows the handled-order dialog, and
     * other failures toast and rescan.
     */
    private void requestLastSwip(String swipCode, int orderId) {
        showProgress(true, true);
        PrintServiceApi.scanOrder(this, swipCode, orderId, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                closeProgress();
                int status = BaseUtils.getStatus(response);
                switch (status) {
                    case 3004:
                        showOrderHandledDialog();
                        break;
                    default:
                        ToastUtils.showToast(ActivitySwipOneSwip.this,
                                BaseUtils.getErrorMessage(response));
                        restartPreview(true);
                        break;
                }
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                closeProgress();
                BeanLastSwip lastSwip = BaseUtils.parseData(response,
                        BeanLastSwip.class);
                if (lastSwip != null) {
                    // storeId is stored first, because handleLastSwip code 0 and the later payment
                    // confirmation both read the field.
                    storeId = lastSwip.storeId;
                    handleLastSwip(lastSwip);
                } else {
                    restartPreview(true);
                    ToastUtils.showResToast(ActivitySwipOneSwip.this,
                            R.string.fail_view_tip1);
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object response) {
                handleFailure(statusCode, throwable, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Pays a committed order and opens online payment. That screen is started without a request
     * code, so no confirmPayment follows its result.
     */
    private void startOrderPayment(final int orderId, final int storeId) {
        showProgressDialog(false, true);
        OrderApi.payOrder(this, orderId , storeId,
                new JsonResponseHandler() {
                    public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                        ToastUtils.showToast(ActivitySwipOneSwip.this, BaseUtils.getErrorMessage(response));
                        restartPreview(true);
                    }

                    public void handleSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        CommitOrderResultBean bean = BaseUtils.parseData(response, CommitOrderResultBean.class);
                        if (bean != null) {
                            AppConfig.currentLogin.balanceF = bean.balanceF;
                            BeanPayInfo payInfo = new BeanPayInfo();
                            payInfo.totalPrice = bean.amountF;
                            payInfo.productInfos = bean.prices;
                            startActivity(new Intent(ActivitySwipOneSwip.this, ActivityPayOnline.class)
                                    .putExtra("key_order_id", orderId)
                                    .putExtra("key_store_id", storeId)
                                    .putExtra("key_type", ActivityPayOnline.PAY_TYPE_PRINT_NEW)
                                    .putExtra("key_pay_info_bean", payInfo));
                        } else {
                            ToastUtils.showResToast(ActivitySwipOneSwip.this, R.string.base_load_failed_title);
                            restartPreview(true);
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object response) {
                        handleFailure(statusCode, throwable, (JSONObject) response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        handleSuccess(statusCode, (JSONObject) response);
                    }
                });
    }

    /**
     * Sends an exchange for a type-2 code. On success it shows a toast and keeps the scanner idle
     * for 3 seconds before rescanning.
     */
    private void sendSwipConfirm(String code) {
        showProgressDialog(false, true);
        PrintServiceApi.exchangeCode(this, code, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtils.showToast(ActivitySwipOneSwip.this,
                        BaseUtils.getErrorMessage(response));
                restartPreview(true);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                ToastUtils.showResToast(ActivitySwipOneSwip.this, R.string.activityswiponeswip_tip14);
                // The 3000 ms delay only postpones restartPreview; nothing cancels it if the
                // screen closes first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartPreview(true);
                    }
                }, 3000);
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object response) {
                handleFailure(statusCode, throwable, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Offline payment for a type-3 code. It updates both cached balances and opens the offline pay
     * screen with the reply id and totals.
     */
    private void startOfflinePay(String code) {
        showProgressDialog(false, true);
        PrintServiceApi.payOffline(this, code, new JsonResponseHandler() {
            public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtils.showToast(ActivitySwipOneSwip.this, BaseUtils.getErrorMessage(response));
                restartPreview(true);
            }

            public void handleSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                BeanOfflinePay bean = BaseUtils.parseData(response, BeanOfflinePay.class);
                if (bean != null) {
                    AppConfig.currentLogin.balanceF = bean.balanceF;
                    AppConfig.currentLogin.teamBalanceF = bean.teamBalanceF;
                    BeanPayInfo payInfo = new BeanPayInfo();
                    payInfo.totalPrice = bean.amountF;
                    payInfo.productInfos = bean.prices;
                    // storeId here is the field's current value from an earlier reply or code, not
                    // part of this reply.
                    startActivity(new Intent(ActivitySwipOneSwip.this, ActivityPayOffline.class)
                            .putExtra("key_pay_id", bean.id)
                            .putExtra("key_pay_info_bean", payInfo)
                            .putExtra("key_store_id", storeId));
                } else {
                    ToastUtils.showResToast(ActivitySwipOneSwip.this, R.string.base_load_failed_title);
                    restartPreview(true);
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable throwable, Object response) {
                handleFailure(statusCode, throwable, (JSONObject) response);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                handleSuccess(statusCode, (JSONObject) response);
            }
        });
    }

    /**
     * Binds a type-5 copy-scan code by posting it as id.
     */
    private void bindCopyScan(String code) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("id", code);
        HttpClient.getInstance().post(this, "https://api.printshop.example/app/copyscan/bind", params,
                new JsonResponseHandler() {
                    public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                        ToastUtils.showToast(ActivitySwipOneSwip.this, BaseUtils.getErrorMessage(response));
                        restartPreview(true);
                    }

                    public void handleSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        // isFirst defaults to false when the key is absent. True gives a toast and
                        // a rescan, and false opens the file list.
                        boolean isFirst = response.optJSONObject("data").optBoolean("isFirst", false);
                        if (isFirst) {
                            ToastUtils.showResToast(ActivitySwipOneSwip.this, R.string.activityswiponeswip_tip22);
                            restartPreview(true);
                        } else {
                            startActivity(new Intent(ActivitySwipOneSwip.this, MyFileActivity.class));
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object response) {
                        handleFailure(statusCode, throwable, (JSONObject) response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        handleSuccess(statusCode, (JSONObject) response);
                    }
                });
    }

    /**
     * Copy payment for a type-4 code. It parses BeanCopyPay, updates the cached balance, and opens
     * the copy pay screen with the reply id and totals.
     */
    private void startCopyPay(String code) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("id", code);
        HttpClient.getInstance().post(this, "https://api.printshop.example/app/copyscan/pay", params,
                new JsonResponseHandler() {
                    public void handleFailure(int statusCode, Throwable throwable, JSONObject response) {
                        closeProgressDialog();
                        ToastUtils.showToast(ActivitySwipOneSwip.this, BaseUtils.getErrorMessage(response));
                        restartPreview(true);
                    }

                    public void handleSuccess(int statusCode, JSONObject response) {
                        closeProgressDialog();
                        BeanCopyPay bean = BaseUtils.parseData(response, BeanCopyPay.class);
                        if (bean != null) {
                            AppConfig.currentLogin.balanceF = bean.balanceF;
                            BeanPayInfo payInfo = new BeanPayInfo();
                            payInfo.totalPrice = bean.amountF;
                            payInfo.productInfos = bean.prices;
                            startActivity(new Intent(ActivitySwipOneSwip.this, ActivityPayCopy.class)
                                    .putExtra("key_pay_id", bean.id)
                                    .putExtra("key_pay_info_bean", payInfo));
                        } else {
                            ToastUtils.showResToast(ActivitySwipOneSwip.this, R.string.base_load_failed_title);
                            restartPreview(true);
                        }
                    }

                    @Override
                    public void onFailed(int statusCode, Throwable throwable, Object response) {
                        handleFailure(statusCode, throwable, (JSONObject) response);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        handleSuccess(statusCode, (JSONObject) response);
                    }
                });
    }

    // Drops the one-character type prefix and splits the rest into order id and store id.
    private String[] parseSwipIds(String scanResult) {
        scanResult = scanResult.substring(1);
        // split drops trailing empty strings, so 812AAA yields a single element and reading index
        // 1 throws.
        return scanResult.split("AAA");
    }

    // Returns the value of the "code" query parameter if present, otherwise the input itself.
    private String extractCodeParam(String code) {
        try {
            URI uri = new URI(code);
            // getQuery returns the decoded query or null. With no query, the split throws and the
            // catch returns the input unchanged; text that is not a valid URI also ends in the
            // catch.
            String query = uri.getQuery();
            String[] pairs = query.split("&");
            if (pairs != null) {
                for (String pair : pairs) {
                    // Splitting on = keeps only the first value part, so code=ab=c gives ab. Pairs
                    // without a value are skipped, and the first code pair wins.
                    String[] keyValue = pair.split("=");
                    if (keyValue != null && keyValue.length >= 2) {
                        String key = keyValue[0];
                        String value = keyValue[1];
                        if (key.equals("code")) {
                            code = value;
                            break;
                        }
                    }
                }
            }
            if (code == null) {
                code = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null input makes the URI constructor throw and comes back as an empty string,
            // which classifyResultType rates -1.
            if (code == null) {
                code = "";
            }
        }
        return code;
    }

    /**
     * Leading digits are matched as-is, while schemes are matched case-insensitively. Digits 0, 6,
     * 7 and 9 and any other text give -1, which resultBack tells as invalid.
     */
    private int classifyResultType(String code) {
        // Digit prefixes are tested before the schemes and 8 is tested after them, so each code
        // matches at most one branch in this order.
        if (code.startsWith("1")) return 1;
        if (code.startsWith("2")) return 2;
        if (code.startsWith("3")) return 3;
        if (code.startsWith("4")) return 4;
        if (code.startsWith("5")) return 5;

        if (code.toLowerCase().startsWith("http://")
                || code.toLowerCase().startsWith("https://")) {
            return 6;
        }

        if (code.toLowerCase().startsWith("weixin://")) {
            return 7;
        }

        if (code.startsWith("8")) {
            return 8;
        }

        return -1;
    }
}
