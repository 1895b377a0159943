/*
 * Activity that only shows a NormalDialog built from intent extras and finishes once a button is
 * pressed. The type extra picks the title and the positive action: type 1 uses the pick_up_fail
 * title and opens a target from the JSON_CONTENT extra through IntentLauncher, type 2 starts a
 * share, and type 3 opens the balance detail screen. A missing type or message closes the activity
 * at once.
 */
package com.welnotia.print.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.mine.balance.ActivityBalanceDetail;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.web.IntentLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends BaseActivity {

    public static final String TYPE = "type";
    public static final String MSG = "msg";
    public static final String JSON_CONTENT = "json_content";
    private int mType;
    private String mMsg;

    private void init() {
        mType = getIntent().getIntExtra(TYPE, 0);
        mMsg = getIntent().getStringExtra(MSG);
        // Type 0 is also the default when the extra is absent.
        if (mType == 0 || TextUtils.isEmpty(mMsg)) {
            finish();
            return;
        }

        final NormalDialog dialog = new NormalDialog(DialogActivity.this, mMsg, mType == 1 ?  R.string.pick_up_fail : R.string.pick_up_success);
        dialog.setNegativeButton(R.string.known, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                finish();
            }
        });

        // Types other than 1 to 3 leave resId at 0 for the positive button.
        int resId = 0;
        switch (mType) {
            case 1:
                resId = R.string.view_detail;
                break;
            case 2:
                resId = R.string.activitypaymentmain_tip52;
                break;
            case 3:
                resId = R.string.activitypaymentmain_tip67;
                break;
        }

        dialog.setPositiveButton(resId, new NormalDialog.DialogOnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                if (mType == 1) {
                    try {
                        // Malformed JSON_CONTENT throws JSONException, which is only logged; the
                        // activity still finishes below.
                        IntentLauncher.launchFromJson(DialogActivity.this, new JSONObject(getIntent().getStringExtra(JSON_CONTENT)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mType == 2) {
                    ShareHelper.shareContentById(DialogActivity.this, ShareHelper.SHARE_TYPE_2, 0);
                } else if (mType == 3) {
                    startActivity(new Intent(DialogActivity.this, ActivityBalanceDetail.class));
                }
                finish();
            }
        });

        // Not cancellable, so the activity closes only through one of the two buttons.
        dialog.setCancellable(false);
        dialog.show();
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.layout_common_dialog);
        needHeader(false);
        setBaseBg(getResources().getColor(R.color.transparent));
        init();
    }
}
