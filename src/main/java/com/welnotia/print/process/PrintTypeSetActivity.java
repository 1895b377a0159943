/*
 * Lets the user set print options for one file (page range, copies, paper, colour, single or
 * double sided, extra services and pick-up store) and shows the price range before the order is
 * submitted. The starting options come either from a chosen file, which gets defaults, or from a
 * saved setting passed in the intent. Both are copied into one CommitOrderBean that every dialog,
 * switch and result callback then edits in place. Each change re-checks which paper, colour and
 * duplex plans the loaded prices offer and recomputes the price from them. Submission then opens
 * either online payment or the result screen.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.pay.ActivityPayOnline;
import com.welnotia.print.pay.BeanPayInfo;
import com.welnotia.print.result.ActivitySubmitOrderResult;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.DialogRollSelect;
import com.welnotia.print.widget.NormalDialog;
import com.welnotia.print.widget.PlusReduceEditView;
import com.welnotia.print.widget.SlideButton;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintTypeSetActivity extends BaseActivity {
    /**
     * Intent extra key for a ChooseFileBean; when it is present, initViews starts from default
     * options for that file.
     */
    public static final String FILE_BEAN = "file_bean";
    /**
     * Intent extra key read only when FILE_BEAN is absent; the SetTypeBean then supplies every
     * starting option, including which services are selected.
     */
    public static final String SET_TYPE_BEAN = "set_type_bean";
    public static final String IS_CENTER = "is_center";

    private ChooseFileBean chosenFile;
    private SetTypeBean setTypeInfo;
    /**
     * Price plans and services from the server; null until the first successful load, and until
     * then the paper and colour dialogs do nothing and calculatePrice yields zero.
     */
    private SetTypeMainBean priceConfig;
    private CommitOrderBean orderBean;
    /**
     * Pages in the chosen range: it starts as the page count of the file or setting, becomes to -
     * from + 1 after the range dialog, and drives both the copy limit and the price.
     */
    private int pageCount;
    /**
     * Set once in initViews from the starting pageCount; the range wheels always list 1 to
     * totalPages even after pageCount has shrunk.
     */
    private int totalPages;
    /**
     * True when a store id came in with the intent. It is set only once, so a store picked later
     * from the store list does not make this true.
     */
    private boolean hasFixedStore;

    /**
     * Request codes matched in onActivityResult for the payment result, the service choice and the
     * store choice.
     */
    private final int REQUEST_PAY = 3001;
    private final int REQUEST_SERVICE = 1001;
    private final int REQUEST_STORE = 1002;
    /**
     * Cap on sheets per order; the copy limit is this value divided by the sheets that one copy
     * needs.
     */
    private final int MAX_PRINT_SHEETS = 300;

    @ViewInject(R.id.set_type_price_detail)
    private LinearLayout mLayoutDetailPrice;
    @ViewInject(R.id.set_type_print_count)
    private PlusReduceEditView mPrintCount;
    @ViewInject(R.id.set_type_slide)
    private SlideButton mSlideSide;
    @ViewInject(R.id.set_type_color_tip)
    private TextView mTvColor;
    @ViewInject(R.id.set_type_paper_tip)
    private TextView mTvPaper;
    @ViewInject(R.id.set_type_pick_up_name)
    private TextView mTvPickUpName;
    @ViewInject(R.id.set_type_print_range)
    private TextView mTvPrintRange;
    @ViewInject(R.id.set_type_special_text)
    private TextView mTvSpecial;
    @ViewInject(R.id.set_type_bottom_price)
    private TextView mTvTotalPrice;
    @ViewInject(R.id.set_type_price_range_tip)
    private TextView mTvPriceRange;


    /**
     * Maps a displayed paper name back to its type code by comparing it with the same string
     * resources that paperTypeToName uses. Any other name yields -1, which the paper dialog turns
     * into type 0. Resource set_type_paper_5 maps to code 4.
     */
    private int paperNameToType(String paperName) {
        int type = -1;
        if (paperName.equals(ResourceUtils.getString(R.string.set_type_paper_default))) {
            type = 0;
        } else if (paperName.equals(ResourceUtils.getString(R.string.set_type_paper_1))) {
            type = 1;
        } else if (paperName.equals(ResourceUtils.getString(R.string.set_type_paper_2))) {
            type = 2;
        } else if (paperName.equals(ResourceUtils.getString(R.string.set_type_paper_3))) {
            type = 3;
        } else if (paperName.equals(ResourceUtils.getString(R.string.set_type_paper_5))) {
            type = 4;
        }
        return type;
    }

    /**
     * Reverse of paperNameToType; a code outside 0 to 4 falls back to the default paper name
     * instead of failing.
     */
    private String paperTypeToName(int paperType) {
        String name = ResourceUtils.getString(R.string.set_type_paper_default);
        if (paperType == 0) {
            name = ResourceUtils.getString(R.string.set_type_paper_default);
        } else if (paperType == 1) {
            name = ResourceUtils.getString(R.string.set_type_paper_1);
        } else if (paperType == 2) {
            name = ResourceUtils.getString(R.string.set_type_paper_2);
        } else if (paperType == 3) {
            name = ResourceUtils.getString(R.string.set_type_paper_3);
        } else if (paperType == 4) {
            name = ResourceUtils.getString(R.string.set_type_paper_5);

        }
        return name;
    }

    private void initViews() {
        setTitle(R.string.set_type);
        findViewById(R.id.set_type_choose_pay_type).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.main_step_img))
                .setImageDrawable(getResources().getDrawable(R.drawable.img_main_step_two));

        // A file bean means a new order for a chosen file; without one, the options are restored
        // from a SetTypeBean, which must then be present.
        chosenFile = (ChooseFileBean) getIntent().getSerializableExtra(FILE_BEAN);

        orderBean = new CommitOrderBean();

        if (chosenFile == null) {
            setTypeInfo = ((SetTypeBean) getIntent().getSerializableExtra(SET_TYPE_BEAN));
            orderBean.color = setTypeInfo.color;
            // Colour code 1 shows the colour label; any other value shows the default label.
            if (orderBean.color == 1) {
                mTvColor.setText(ResourceUtils.getString(R.string.set_type_color));
            } else {
                mTvColor.setText(ResourceUtils.getString(R.string.set_type_color_default));
            }
            orderBean.fileId = setTypeInfo.fileId;
            orderBean.paper = setTypeInfo.paper;
            orderBean.sidedType = setTypeInfo.sidedType;
            orderBean.copies = setTypeInfo.copies;
            orderBean.from = setTypeInfo.from;
            orderBean.to = setTypeInfo.to;
            orderBean.storeId = setTypeInfo.storeId;
            pageCount = setTypeInfo.pages;
            // Only services with a nonzero selected flag are kept. Their names are joined with
            // commas for the label, and their type codes are serialized as a JSON array, e.g.
            // selected types 2 and 5 give "[2,5]". With no service list, service is the empty
            // string, which the paper dialog and onActivityResult read as no service; a list with
            // nothing selected gives "[]" instead.
            if (setTypeInfo.servicePricing != null && setTypeInfo.servicePricing.size() != 0) {
                String specialTips = "";
                List<Integer> services = new ArrayList<Integer>();
                for (int i = 0; i < setTypeInfo.servicePricing.size(); i++) {
                    if (setTypeInfo.servicePricing.get(i).selected != 0) {
                        specialTips += setTypeInfo.servicePricing.get(i).name + ",";
                        services.add(setTypeInfo.servicePricing.get(i).type);
                    }
                }
                // Drops the trailing comma left by the join.
                if (specialTips.length() > 0) {
                    mTvSpecial.setText(specialTips.substring(0, specialTips.length() - 1));
                }
                orderBean.service = new Gson().toJson(services);
            } else {
                orderBean.service = "";
            }
        } else {
            // Defaults for a fresh file: colour code 0, paper 0, single-sided, one copy and all
            // pages. The store id comes from the print_id extra, or is -1 when that extra is
            // absent.
            pageCount = chosenFile.pages;
            orderBean.color = 0;
            orderBean.fileId = chosenFile.id;
            orderBean.paper = 0;
            orderBean.sidedType = 0;
            orderBean.copies = 1;
            orderBean.from = 1;
            orderBean.to = pageCount;
            orderBean.storeId = getIntent().getIntExtra("print_id", -1);

        }
        // totalPages keeps this starting count for the range wheels before any range change can
        // shrink pageCount.
        totalPages = pageCount;
        // A store id of -1 means no store was given, so the pick-up store is not fixed by the
        // caller.
        if (orderBean.storeId == -1) {
            hasFixedStore = false;
        } else {
            hasFixedStore = true;
        }
        mTvPaper.setText(paperTypeToName(orderBean.paper));

        // When to equals pageCount, the whole-document label is shown; otherwise the label shows
        // the page count followed by the from and to pages.
        if (orderBean.to == pageCount) {
            mTvPrintRange.setText(ResourceUtils.getFormattedString(R.string.set_type_tip1_value, pageCount));
        } else {
            mTvPrintRange.setText(ResourceUtils.getFormattedString(R.string.set_type_print_range1, pageCount)
                    + ResourceUtils.getFormattedString(R.string.set_type_print_range2, orderBean.from)
                    + ResourceUtils.getFormattedString(R.string.set_type_print_range3, orderBean.to));

        }
        // Toggling the switch sets sidedType to 1 or 0. The copy limit is recomputed before the
        // price, because duplex halves the sheets each copy needs.
        mSlideSide.setOnCheckListenner(new SlideButton.OnCheckListenner() {

            @Override
            public void ischeck(boolean ischeck) {
                if (ischeck) {
                    orderBean.sidedType = 1;
                } else {
                    orderBean.sidedType = 0;
                }
                updateMaxCopies();
                refreshPrice();
            }
        });
        // The restored side setting is applied to the switch after a 500 ms delay, posted to a
        // Handler on the current thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (orderBean.sidedType == 1) {
                    mSlideSide.setcheck(true);
                } else {
                    mSlideSide.setcheck(false);
                }
            }
        }, 500);
    }

    /**
     * Fetches city prices. It shows a blocking dialog when useDialog is true, as after a store
     * change, and the inline progress view otherwise, as on first load. On failure a retry view
     * reruns the same call with the same flag.
     */
    private void loadPriceData(final boolean useDialog) {
        if (useDialog) {
            showProgressDialog(true);
        } else {
            showProgress(false);
        }
        ProcessApi.fetchCityPrices(PrintTypeSetActivity.this, new JsonResponseHandler() {

            public void handleFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (useDialog) {
                    closeProgressDialog();
                } else {
                    closeProgress();
                }
                showFailedView(new OnRetryListener() {

                    @Override
                    public void onRetry() {
                        loadPriceData(useDialog);
                    }
                });
            }

            public void handleSuccess(int statusCode, JSONObject data) {
                if (useDialog) {
                    closeProgressDialog();
                } else {
                    closeProgress();
                }
                // Setup order matters on success. refreshDuplexState may reset sidedType to 0, so
                // it runs before the final refreshPrice, and updateDuplexSwitch runs last to lock
                // the switch for a one-page range.
                priceConfig = ProcessApi.parseSetTypeMain(data.toString());
                if (priceConfig != null
                        && priceConfig.printPricing != null && priceConfig.printPricing.size() > 0) {
                    // Plans of type 6 are renumbered to 4, so lookups that compare plan type with
                    // orderBean.paper find them under code 4.
                    for (int i = 0; i < priceConfig.printPricing.size(); i++) {
                        if (priceConfig.printPricing.get(i).type == 6) {
                            priceConfig.printPricing.get(i).type = 4;
                        }
                    }
                }
                setupCopiesInput();
                refreshDuplexState();
                refreshPrice();
                updateDuplexSwitch();
            }

            // The generic callbacks cast the response to JSONObject and hand it to the handlers
            // above.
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

    /**
     * Hides the special-service and pick-up rows, then sets up the copies field with a minimum of
     * 1, a maximum from updateMaxCopies and a starting value of orderBean.copies.
     */
    private void setupCopiesInput() {
        findViewById(R.id.set_type_tip_special).setVisibility(View.GONE);
        findViewById(R.id.set_type_pick_up_view).setVisibility(View.GONE);
        mPrintCount.setViewWidth(ResourceUtils.getDimensionPixelOffset(R.dimen.px140));
        mPrintCount.setValueMin(1);
        updateMaxCopies();
        mPrintCount.setEditText(orderBean.copies);
        mPrintCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, or a value of 0 or less, counts as one copy, so the price never
                // uses zero copies; clearing the field prices a single copy.
                if (TextUtils.isEmpty(s.toString())) {
                    orderBean.copies = 1;
                } else {
                    int intValue = Integer.valueOf(s.toString());
                    orderBean.copies = intValue > 0 ? intValue : 1;
                }
                refreshPrice();
            }
        });
        // When the widget reports a value above its maximum, a toast is shown.
        mPrintCount.setBeyondMaxListener(new PlusReduceEditView.BeyondMaxListener() {
            @Override
            public void beyongMax() {
                ToastUtils.showResToast(PrintTypeSetActivity.this, R.string.set_type_toast1);
            }
        });
        refreshPrice();
    }

    /**
     * Shows one price when the formatted min and max strings are equal, e.g. "2.00" and "2.00",
     * and a min–max range otherwise.
     */
    private void refreshPrice() {
        mTvTotalPrice.setVisibility(View.GONE);
        findViewById(R.id.set_type_bottom_tip).setVisibility(View.GONE);
        PriceBean firstPrice = calculatePrice();
        if (firstPrice.minPrice.equals(firstPrice.maxPrice)) {
            mTvPriceRange.setText(ResourceUtils.getFormattedString(R.string.set_type_total_price_tip5,
                    firstPrice.minPrice));
        } else {
            mTvPriceRange.setText(ResourceUtils.getFormattedString(R.string.set_type_total_price_tip2,
                    firstPrice.minPrice, firstPrice.maxPrice));
        }

    }

    /**
     * One copy needs pageCount sheets, or half of that rounded up when duplex. For example, 7
     * pages duplex need 4 sheets, so the limit is 300 / 4 = 75 copies by integer division. A zero
     * or negative count is treated as one sheet, which avoids dividing by zero.
     */
    private void updateMaxCopies() {
        int sheetCount = orderBean.sidedType == 1 ? (int) Math.ceil(pageCount / 2.0) : pageCount;
        if (sheetCount <= 0) {
            sheetCount = 1;
        }
        if (!mPrintCount.setValueMax(MAX_PRINT_SHEETS / sheetCount)) {

        }
    }

    /**
     * Offers two wheels, for the first and last page. A choice with start after end is rejected
     * with a toast and changes nothing. Otherwise pageCount becomes the range length, e.g. 3 to 7
     * gives 5, and the copy limit, price and duplex state are refreshed.
     */
    private void showPageRangeDialog() {
        DialogRollSelect dialog = new DialogRollSelect(this, DialogRollSelect.PRINT_RANGE);
        dialog.setInfo(buildPageWheelData());
        dialog.setTitle(R.string.set_type_tip1);
        dialog.setPrintRange(ResourceUtils.getFormattedString(R.string.set_type_tip1_value, totalPages));
        dialog.setOnRowDialogBackListener(new DialogRollSelect.OnRowDialogBackListener() {

            @Override
            public void OnRowDialogBack(ArrayList<String> contents) {
                int start = Integer.valueOf(contents.get(0));
                int end = Integer.valueOf(contents.get(1));
                if (start > end) {
                    ToastUtils.showResToast(PrintTypeSetActivity.this, R.string.please_choose_right_page);
                    return;
                }
                orderBean.from = start;
                orderBean.to = end;
                pageCount = orderBean.to - orderBean.from + 1;
                mTvPrintRange.setText(ResourceUtils.getFormattedString(R.string.set_type_print_range1, pageCount)
                        + ResourceUtils.getFormattedString(R.string.set_type_print_range2, orderBean.from)
                        + ResourceUtils.getFormattedString(R.string.set_type_print_range3, orderBean.to));
                updateMaxCopies();
                refreshPrice();
                refreshDuplexState();
            }
        });
        dialog.show();
    }

    /**
     * A one-page range cannot be printed duplex, so the switch is unchecked and disabled;
     * otherwise it is only re-enabled. This method itself does not write orderBean.sidedType.
     */
    private void updateDuplexSwitch() {
        if (pageCount == 1) {
            mSlideSide.setcheck(false);
            mSlideSide.setEnabled(false);
        } else {
            mSlideSide.setEnabled(true);
        }
    }

    /**
     * Both wheels list "1" to totalPages and start at the first entry, so the dialog opens at page
     * 1 for both wheels, not at the current range. The lists stay empty when pageCount is 0 or
     * less.
     */
    private ArrayList<DialogRollSelect.WheelContentBean> buildPageWheelData() {
        ArrayList<DialogRollSelect.WheelContentBean> wheelData = new ArrayList<DialogRollSelect.WheelContentBean>();
        // first page wheel
        DialogRollSelect.WheelContentBean contentBean = new DialogRollSelect.WheelContentBean();
        contentBean.contents = new ArrayList<String>();
        contentBean.currentIndex = 0;
        if (pageCount > 0) {
            for (int i = 0; i < totalPages; i++) {
                contentBean.contents.add("" + (i + 1));
            }
        }
        wheelData.add(contentBean);
        // last page wheel
        DialogRollSelect.WheelContentBean contentBean1 = new DialogRollSelect.WheelContentBean();
        contentBean1.contents = new ArrayList<String>();
        contentBean1.currentIndex = 0;
        // The second wheel gets its own list holding the same strings.
        contentBean1.contents.addAll(contentBean.contents);
        wheelData.add(contentBean1);

        return wheelData;
    }

    /**
     * Disables the submit button while the request runs, and only the failure path re-enables it.
     * With the is_swap extra true, the online payment screen is opened for a result and given the
     * amount, the price lines and any stores. Otherwise the result screen is started directly with
     * the order id and code.
     */
    private void submitOrder() {
        findViewById(R.id.set_type_commmit_order).setEnabled(false);
        // Records an analytics event named user_submit_order before the request.
        TCAgent.onEvent(this, "user_submit_order");
        showProgressDialog(true, true);
        ProcessApi.submitOrder(this, orderBean, new JsonResponseHandler() {

            public void handleFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                closeProgressDialog();
                // The server's error message from the failure response is shown as a toast.
                ToastUtils.showToast(PrintTypeSetActivity.this, BaseUtils.getErrorMessage(errorResponse));
                findViewById(R.id.set_type_commmit_order).setEnabled(true);
            }

            public void handleSuccess(int statusCode, JSONObject data) {
                closeProgressDialog();
                CommitOrderResultBean result = ProcessApi.parseCommitOrderResult(data.toString());
                // Kept in a field because the payment result arrives later in onActivityResult,
                // which passes it to OrderFlow.pickUpOrder.
                orderId = result.orderId;
                if (getIntent().getBooleanExtra("is_swap", false)) {
                    BeanPayInfo payInfoBean = new BeanPayInfo();
                    payInfoBean.totalPrice = result.amountF;
                    payInfoBean.productInfos = result.prices;
                    Intent intent = new Intent(PrintTypeSetActivity.this, ActivityPayOnline.class)
                            .putExtra("key_order_id", result.orderId)
                            .putExtra("key_store_id", orderBean.storeId)
                            .putExtra("key_type", 2)
                            .putExtra("key_pay_info_bean", payInfoBean);
                    // Stores are attached only when the list is non-empty, whereas the
                    // result-screen branch passes result.store as it is.
                    if (result.store != null && result.store.size() != 0) {
                        intent.putExtra("key_addrs_bean", result.store);
                    }
                    startActivityForResult(intent, REQUEST_PAY);
                } else {
                    startActivity(new Intent(PrintTypeSetActivity.this, ActivitySubmitOrderResult.class)
                            .putExtra("is_success_key", true)
                            .putExtra("key_orderid", result.orderId)
                            .putExtra("key_code", result.code)
                            .putExtra("key_addrs_bean", result.store));
                }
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

    /**
     * Does nothing until plans have loaded. The chosen name is mapped back to a type code, and an
     * unknown name sets paper 0 and leaves the paper label unchanged.
     */
    private void showPaperDialog() {
        if (priceConfig == null || priceConfig.printPricing == null || priceConfig.printPricing.size() == 0) {
            return;
        }
        DialogRollSelect dialog = new DialogRollSelect(this, DialogRollSelect.ONE_ROW);
        dialog.setInfo(buildPaperWheelData());
        dialog.setOnRowDialogBackListener(new DialogRollSelect.OnRowDialogBackListener() {

            @Override
            public void OnRowDialogBack(ArrayList<String> contents) {
                String paperName = contents.get(0);
                orderBean.paper = paperNameToType(paperName);
                if (orderBean.paper == -1) {
                    orderBean.paper = 0;
                } else {
                    // Papers 2, 3 and 4 need a pick-up store. With a fixed store the arrow stays
                    // hidden. When a store was picked later, the arrow is left as it was.
                    if (orderBean.paper == 2 || orderBean.paper == 3 || orderBean.paper == 4) {
                        if (orderBean.storeId == -1) {
                            // 需要选门店
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.VISIBLE);
                            mTvPickUpName.setText(R.string.please_choose_center_srore);
                        } else if (hasFixedStore) {
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.GONE);
                        }
                    } else {
                        // For papers 0 and 1 with neither a store nor services, no store is
                        // needed, so the arrow is hidden and the generic pick-up tip is shown.
                        if (orderBean.storeId == -1
                                && TextUtils.isEmpty(orderBean.service)) {
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.GONE);
                            mTvPickUpName.setText(R.string.common_pick_up_tip);
                        } else {
                            if (hasFixedStore) {
                                findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.GONE);
                            }
                        }
                    }
                    mTvPaper.setText(paperName);
                }
                // Availability is refreshed before the price, because the new paper may have no
                // duplex plan and refreshDuplexState then resets sidedType to 0.
                refreshDuplexState();
                refreshPrice();
            }
        });
        dialog.show();
    }

    /**
     * Lists each paper name once, in plan order, for plans that match the current colour and side
     * type. For example, with plans (paper 0, mono, simplex), (paper 0, mono, duplex) and (paper
     * 1, mono, simplex), and mono simplex selected, it lists two names. The names must equal the
     * strings that paperNameToType compares against, or a choice falls back to paper 0.
     */
    private ArrayList<DialogRollSelect.WheelContentBean> buildPaperWheelData() {
        ArrayList<DialogRollSelect.WheelContentBean> wheelData = new ArrayList<DialogRollSelect.WheelContentBean>();
        DialogRollSelect.WheelContentBean contentBean = new DialogRollSelect.WheelContentBean();
        ArrayList<String> paperNames = new ArrayList<String>();
        for (int i = 0; i < priceConfig.printPricing.size(); i++) {
            SetTypePrintPriceBean priceType = priceConfig.printPricing.get(i);
            boolean isContain = false;
            String paperTypeName = PrintFileUtils.getPaperTypeName(priceType.type);
            // The two branches differ only in that the duplicate scan is skipped while the list is
            // still empty.
            if (paperNames.size() != 0) {
                for (int j = 0; j < paperNames.size(); j++) {
                    if (paperTypeName.equals(paperNames.get(j))) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain
                        && priceType.color == orderBean.color
                        && priceType.sidedType == orderBean.sidedType) {
                    paperNames.add(paperTypeName);
                }
            } else {
                if (priceType.color == orderBean.color
                        && priceType.sidedType == orderBean.sidedType) {
                    paperNames.add(paperTypeName);
                }
            }
        }
        contentBean.contents = paperNames;
        contentBean.currentIndex = 0;

        wheelData.add(contentBean);

        return wheelData;
    }

    /**
     * Opens the colour list built from the set_type_colors array.
     */
    private void showColorDialog() {
        // This does nothing until pricing has loaded. Once plans exist, the colour dialog is
        // blocked when the current paper has no colour plan.
        if (priceConfig == null || priceConfig.printPricing != null && !colorAvailable) {
            return;
        }
        NormalDialog colorDialog = new NormalDialog(PrintTypeSetActivity.this, 0, R.array.set_type_colors,
                null, 201);
        colorDialog.setItemClickListener(new NormalDialog.DialogItemOnClick() {
            @Override
            public void onItemClick(int position, String contentStr) {
                // The list position is stored directly as the colour code, so the item order in
                // set_type_colors must match the plan colour codes, with 1 meaning colour as in
                // the initViews label.
                orderBean.color = position;
                // Availability is refreshed first, because the new colour may have no duplex plan
                // for this paper, which resets sidedType before the price is recomputed.
                refreshDuplexState();
                mTvColor.setText(contentStr);
                refreshPrice();
            }
        });
        colorDialog.show();
    }

    private double basePrice = 0.00;
    private double baseMaxPrice = 0.00;
    /**
     * True when the current paper has any plan with colour code 1; showColorDialog checks it once
     * plans exist.
     */
    private boolean colorAvailable = false;

    /**
     * True when the current paper and colour have a plan with sidedType 1.
     */
    private boolean duplexAvailable = false;

    /**
     * Scans the plans for the current paper. Any colour plan allows the colour dialog. A duplex
     * plan for the current paper and colour keeps the switch usable, and updateDuplexSwitch still
     * locks it for a one-page range.
     */
    private void refreshDuplexState() {
        if (priceConfig == null || priceConfig.printPricing == null || priceConfig.printPricing.size() == 0) {
            return;
        }
        // The flags are rebuilt from scratch on each call. Before pricing has loaded or with no
        // plans, the method returns early and keeps the previous values.
        colorAvailable = false;
        duplexAvailable = false;
        for (int i = 0; i < priceConfig.printPricing.size(); i++) {
            SetTypePrintPriceBean pricingBean = priceConfig.printPricing.get(i);
            if (pricingBean.type == orderBean.paper
                    && pricingBean.color == 1) {
                colorAvailable = true;
            }
            if (pricingBean.type == orderBean.paper
                    && pricingBean.color == orderBean.color
                    && pricingBean.sidedType == 1) {
                duplexAvailable = true;
            }
        }
        // 单双面
        if (duplexAvailable) {
            mSlideSide.setEnabled(true);

            mSlideSide.setEnabled(true);
            updateDuplexSwitch();
        } else {
            // With no duplex plan, the switch is forced to simplex and locked, and the order with it
            // (setcheck does not call the listener).
            mSlideSide.setcheck(false);
            mSlideSide.setEnabled(false);
            orderBean.sidedType = 0;
            // Single-sided printing raises the sheets per copy, so the copy limit is recomputed.
            updateMaxCopies();
        }
    }

    private PriceBean calculatePrice() {
        double minPrice = 0;
        double maxPrice = 0;
        PriceBean priceBean = new PriceBean();
        // Only the first plan that matches paper, colour and side type is used. If none matches,
        // or pricing has not loaded or has no plan list, both prices stay 0 before formatting.
        for (int i = 0; priceConfig != null && priceConfig.printPricing != null && i < priceConfig.printPricing.size(); i++) {
            SetTypePrintPriceBean pricingPlan = priceConfig.printPricing.get(i);
            if (pricingPlan.type == orderBean.paper
                    && pricingPlan.color == orderBean.color
                    && pricingPlan.sidedType == orderBean.sidedType) {
                // Duplex with an odd page count prices the last page at the matching single-sided
                // plan, and the rest as pageCount / 2 duplex sheets. For example, 7 pages at
                // simplex 0.20 and duplex 0.30 with 2 copies give a minimum of (0.20 + 3 × 0.30) ×
                // 2 = 2.20. The maximum is built the same way from priceMaxF. With no single-sided
                // plan, the last page adds 0.
                if (orderBean.sidedType == 1) {
                    if (pageCount % 2 == 1) {
                        double aSidedMaxPrice = 0.00;
                        for (int k = 0; k < priceConfig.printPricing.size(); k++) {
                            SetTypePrintPriceBean priceType = priceConfig.printPricing.get(k);
                            if (priceType.type == orderBean.paper && priceType.color == orderBean.color && priceType.sidedType == 0) {
                                // 最后一张是单面的价格
                                maxPrice = priceType.priceF;
                                aSidedMaxPrice = priceType.priceMaxF;
                                break;
                            }
                        }
                        minPrice = maxPrice + (pageCount / 2) * pricingPlan.priceF;
                        minPrice = orderBean.copies * minPrice;

                        maxPrice = aSidedMaxPrice + (pageCount / 2) * pricingPlan.priceMaxF;

                        maxPrice = orderBean.copies * maxPrice;
                    } else {
                        // With an even page count, exactly pageCount / 2 duplex sheets are priced
                        // per copy, e.g. 6 pages at 0.30 for 1 copy give 0.90.
                        minPrice = (pageCount / 2) * pricingPlan.priceF * orderBean.copies;
                        maxPrice = (pageCount / 2) * pricingPlan.priceMaxF * orderBean.copies;
                    }
                } else {
                    // Single-sided prices every page as one sheet, e.g. 5 pages at 0.20 for 3
                    // copies give 3.00.
                    minPrice = pageCount * pricingPlan.priceF;
                    minPrice = orderBean.copies * minPrice;

                    maxPrice = pageCount * pricingPlan.priceMaxF;
                    maxPrice = orderBean.copies * maxPrice;
                }
                break;
            }
        }
        // Both totals become two-decimal strings, which refreshPrice compares to choose between
        // one price and a range.
        priceBean.minPrice = BaseUtils.formatTwoDecimals(minPrice);
        priceBean.maxPrice = BaseUtils.formatTwoDecimals(maxPrice);
        return priceBean;
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_set_type);
        initViews();
        loadPriceData(false);
    }

    /**
     * One handler for all the listed view ids, bound by the OnClick annotation.
     */
    @OnClick({R.id.set_type_commmit_order, R.id.set_type_price_range_introduction,
            R.id.set_type_print_range_container, R.id.set_type_paper, R.id.set_type_color, R.id.set_type_tip_special,
            R.id.set_type_pick_up_view, R.id.left_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.set_type_commmit_order:
                submitOrder();
                break;
            case R.id.set_type_price_range_introduction:
                new NormalDialog(this, R.string.set_type_total_price_tip4, 0).show();
                break;
            case R.id.set_type_print_range_container:
                showPageRangeDialog();
                break;
            case R.id.set_type_paper:
                showPaperDialog();
                break;
            case R.id.set_type_color:
                showColorDialog();
                break;
            case R.id.set_type_tip_special:
                // The service screen opens only when services have loaded; the current selection
                // string is passed under the checked key.
                if (priceConfig == null || priceConfig.servicePricings == null
                        || priceConfig.servicePricings.size() == 0) {
                    return;
                }
                startActivityForResult(
                        new Intent(PrintTypeSetActivity.this, ChooseCustomisedServiceActivity.class)
                                .putExtra("choose_bean",
                                        (Serializable) priceConfig.servicePricings)
                                .putExtra("checked", orderBean.service),
                        REQUEST_SERVICE);
                break;
            case R.id.set_type_pick_up_view:
                // The store list opens only when the caller did not fix the store and the arrow is
                // visible. The paper and service choices show the arrow when a store is needed.
                if (!hasFixedStore
                        && findViewById(R.id.set_type_pick_up_arrow_right).getVisibility() == View.VISIBLE) {
                    startActivityForResult(
                            new Intent(PrintTypeSetActivity.this, CenterStoreListActivity.class).putExtra(CenterStoreListActivity.TYPE,
                                    CenterStoreListActivity.TYPE_CHOOSE),
                            REQUEST_STORE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Formatted minimum and maximum totals returned by calculatePrice.
     */
    private class PriceBean {
        public String minPrice;
        public String maxPrice;
    }

    /**
     * Set after a successful submission, and 0 until then; used for the pick-up call after
     * payment.
     */
    private int orderId = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SERVICE && resultCode == RESULT_OK) {
            if (data != null) {
                orderBean.service = data.getStringExtra("choose_bean");
                try {
                    // With no service chosen, papers 0 and 1 without a store fall back to the
                    // generic pick-up tip. In that case only offline payment stays enabled, and it
                    // is checked.
                    if (TextUtils.isEmpty(orderBean.service)) {
                        mTvSpecial.setText(R.string.not_choose);
                        if ((orderBean.paper == 0 || orderBean.paper == 1) && orderBean.storeId == -1) {
                            // 需要选择中心店
                            mTvPickUpName.setText(R.string.common_pick_up_tip);
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.GONE);
                            findViewById(R.id.radio_btn_pay_offline).setEnabled(true);
                            findViewById(R.id.radio_btn_pay_online).setEnabled(false);
                            ((RadioButton) findViewById(R.id.radio_btn_pay_offline)).setChecked(true);
                        }
                        refreshPrice();
                    } else {
                        // With services chosen, the JSON type list is matched against the loaded
                        // service names for the label, and an unknown type is skipped. A store
                        // becomes required when none is set, and only online payment stays enabled
                        // and checked.
                        if (!hasFixedStore) {
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.VISIBLE);
                        }
                        JSONArray specialJson = new JSONArray(orderBean.service);
                        String specialTips = "";
                        for (int i = 0; i < specialJson.length(); i++) {
                            for (int j = 0; j < priceConfig.servicePricings.size(); j++) {
                                if (priceConfig.servicePricings.get(j).type == specialJson.optInt(i)) {
                                    specialTips += priceConfig.servicePricings.get(j).name + ",";
                                    break;
                                }
                            }
                        }
                        if (specialTips.length() > 0) {
                            mTvSpecial.setText(specialTips.substring(0, specialTips.length() - 1));
                        }
                        if (orderBean.storeId == -1) {
                            findViewById(R.id.set_type_pick_up_arrow_right).setVisibility(View.VISIBLE);
                            mTvPickUpName.setText(R.string.please_choose_center_srore);
                        }
                        findViewById(R.id.radio_btn_pay_offline).setEnabled(false);
                        findViewById(R.id.radio_btn_pay_online).setEnabled(true);
                        ((RadioButton) findViewById(R.id.radio_btn_pay_online)).setChecked(true);
                        refreshPrice();
                    }
                } catch (JSONException e) {
                    // A selection that is not a JSON array ends here. orderBean.service already
                    // holds the new string, but the service label, payment buttons and price are
                    // not updated.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_STORE && resultCode == RESULT_OK) {
            if (data != null) {
                // A new store can change the plans on offer, so prices are reloaded with the
                // blocking dialog. That reload reruns the copies setup, availability checks and
                // price.
                StoreBean bean = (StoreBean) data.getSerializableExtra("data");
                orderBean.storeId = bean.id;
                mTvPickUpName.setText(bean.name);
                loadPriceData(true);
            }
        } else if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            // After online payment succeeds, a toast is shown and the pick-up flow starts with the
            // saved orderId and the order's store.
            ToastUtils.showResToast(PrintTypeSetActivity.this, R.string.activitypaymentmain_tip69);
            OrderFlow.pickUpOrder(this, orderId, orderBean.storeId);
        }
    }
}
