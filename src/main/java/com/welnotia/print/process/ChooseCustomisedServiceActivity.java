/*
 * Lets the user tick customised services and sends the chosen ids back to the caller. The intent
 * supplies a serialized list of SetTypeServicePriceBean and a JSON array of ids to pre-check;
 * these become CommonChooseBean rows in a CommonChooseAdapter. Pressing finish returns the
 * adapter's id string with RESULT_OK, while the back arrow finishes without a result.
 */
package com.welnotia.print.process;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.AdapterListView;
import com.welnotia.print.widget.CommonChooseAdapter;
import com.welnotia.print.widget.CommonChooseBean;

import java.util.ArrayList;
import java.util.List;

public class ChooseCustomisedServiceActivity extends BaseActivity {
    /**
     * The same key carries the incoming service list as a Serializable and the outgoing choice as
     * a String.
     */
    public static final String CHOOSE_BEAN = "choose_bean";
    /**
     * Holds a JSON array of integer ids, matched against each service's type.
     */
    public static final String CHECKED = "checked";
    @ViewInject(R.id.choose_service_list)
    private AdapterListView mListView;
    private CommonChooseAdapter chooseAdapter;
    private List<SetTypeServicePriceBean> serviceBeans;

    @OnClick({R.id.left_view, R.id.right_content, R.id.choose_service_introduction})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.choose_service_introduction:
                startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY, 14));
                break;
            case R.id.right_content:
                submitChoices();
                break;
            default:
                break;
        }
    }

    /**
     * Whatever string getChooseIds builds is passed back unchanged; the caller reads it from
     * CHOOSE_BEAN in its result data.
     */
    private void submitChoices() {
        String strChoose = chooseAdapter.getChooseIds();
        Intent intent = new Intent();
        intent.putExtra(CHOOSE_BEAN, strChoose);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        setTitle(R.string.choose_customised_service_title);
        setRightTxt(R.string.finish);

        // A missing extra leaves serviceBeans null, and buildChooseBeans then returns an empty
        // list.
        serviceBeans = (List<SetTypeServicePriceBean>) getIntent().getSerializableExtra(CHOOSE_BEAN);
        String checkedJson = getIntent().getStringExtra(CHECKED);
        List<Integer> hasCheckedList = new ArrayList<>();
        // An empty or absent CHECKED string skips parsing, so no row starts ticked.
        if (!TextUtils.isEmpty(checkedJson)) {
            try {
                hasCheckedList = new Gson().fromJson(checkedJson, new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {
                // Malformed JSON is only printed, leaving the empty list in place, so every row
                // starts unticked.
                e.printStackTrace();
            }

        }
        List<CommonChooseBean> chooseBeans = buildChooseBeans(hasCheckedList);
        chooseAdapter = new CommonChooseAdapter(this, chooseBeans, mListView, true);
        mListView.setAdapter(chooseAdapter);
    }

    /**
     * Builds one row per service in input order, using its type as the row id and its name as the
     * label.
     */
    private List<CommonChooseBean> buildChooseBeans(List<Integer> hasCheckedList) {
        List<CommonChooseBean> chooseBeans = new ArrayList<>();
        if (serviceBeans == null || serviceBeans.size() == 0) {
            return chooseBeans;
        }
        for (int i = 0; i < serviceBeans.size(); i++) {
            CommonChooseBean chooseBean = new CommonChooseBean();
            chooseBean.id = serviceBeans.get(i).type;
            chooseBean.chooseName = serviceBeans.get(i).name;
            // The tip shows the price with two decimals plus a unit: R.string.ci when once is 1,
            // R.string.fen otherwise.
            chooseBean.chooseTip = ResourceUtils.getFormattedString(R.string.service_price_tip,
                    BaseUtils.formatTwoDecimals(serviceBeans.get(i).priceF), serviceBeans.get(i).once == 1 ? ResourceUtils.getString(R.string.ci) : ResourceUtils.getString(R.string.fen));
            if(hasCheckedList.size() > 0){
                for (int j = 0; j < hasCheckedList.size(); j++) {
                    // A row starts ticked when its type is in the checked list; for example,
                    // checked [2, 5] with service types 1, 2 and 5 ticks the last two rows. The
                    // break stops at the first match, so duplicate ids change nothing.
                    if(chooseBean.id == hasCheckedList.get(j)){
                        chooseBean.isCheck = true;
                        break;
                    }
                }
            }
            chooseBeans.add(chooseBean);
        }
        return chooseBeans;
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        // The layout goes in first because initData then sets the title, right text and list
        // adapter.
        addView(R.layout.activity_choose_customised_service);
        initData();
    }

}
