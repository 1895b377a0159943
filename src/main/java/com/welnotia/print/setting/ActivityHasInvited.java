/*
 * Shows a read-only screen with the nickname passed in the starting intent, and closes on back.
 */
package com.welnotia.print.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;

public class ActivityHasInvited extends BaseActivity {
    /**
     * Intent extra key for the nickname. InviteFriendActivity and InputInviteCodeActivity both set
     * it when they open this screen.
     */
    public static final String KEY_NICKNAME = "key_nick_name";
    
    @ViewInject(R.id.nick_name_tv)
    public TextView mNickNameTv;
    
    private void initViews() {
        setTitle(R.string.input_invite_code);
        // A missing intent gives an empty string. A missing extra gives null, which a TextView
        // shows as empty text.
        mNickNameTv.setText(getIntent() == null ? "" : getIntent().getStringExtra(KEY_NICKNAME));
    }
    
    @OnClick({
        R.id.left_view
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_has_invited);
        // Runs after the layout is added, because initViews writes into mNickNameTv.
        initViews();
    }

}
