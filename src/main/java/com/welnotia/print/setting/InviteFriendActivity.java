/*
 * Shows the user's invitation. Once the layout is added it loads the invite data, then draws a QR
 * code of the invite URL and fills in the code and award texts. The buttons share the invitation,
 * open the awards list, open a web page, or route the user to code entry. The loaded
 * InvitationBean is shared state. onClick reads its code to choose between InputInviteCodeActivity
 * and ActivityHasInvited. onActivityResult sets that code to 2 and stores the returned nickname,
 * so the next tap opens ActivityHasInvited.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.util.StorageUtil;
import com.welnotia.print.web.WebViewActivity;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity{
    /**
     * Null until a load succeeds and parses. onClick and onActivityResult both check for null
     * before using it.
     */
    private InvitationBean mInvitation;

    /**
     * Request code for every screen started from onClick. Results carrying it are handled here,
     * and all others go to the superclass.
     */
    private final int mRequestCode = 10;
    @ViewInject(R.id.invitation_image)
    private ImageView mIvCode;
    @ViewInject(R.id.invitation_tips)
    private TextView mTvTips;
    @ViewInject(R.id.invitation_code)
    private TextView mTvCode;
    @ViewInject(R.id.invite_get_points_award)
    private TextView mTvPoints;
    @ViewInject(R.id.invite_get_gold_award)
    private TextView mTvGold;
    
    private void initViews(){
        setTitle(R.string.invite_friend);
        setRightTxt(R.string.activitybalancemain_tip5);
        loadInvitation();
    }
    
    private void loadInvitation(){
        showProgress(false);
        HttpClient.getInstance().get(this, "http://api.example/app/invite/index", new JsonResponseHandler<JSONObject>() {
            
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgress();
                mInvitation = BaseUtils.parseData(data, InvitationBean.class);
                // showInvitation skips all view updates when parsing gave null.
                showInvitation();
            }
            
            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                showFailedView(new OnRetryListener() {
                    
                    @Override
                    public void onRetry() {
                        // Retry repeats the whole load, including the progress display.
                        loadInvitation();
                    }
                });
            }
        });
    }
    
    private void showInvitation(){
        if(mInvitation != null){
            try {
                // Draws a 200x200 QR code of the invite URL. If encoding throws, only the stack
                // trace is printed: the image stays empty while the text fields below are still
                // filled.
                mIvCode.setImageBitmap(StorageUtil.createQrCode(mInvitation.inviteUrl, 200, 200));
            } catch (WriterException e) {
                e.printStackTrace();
            }
            mTvTips.setText(Html.fromHtml(getString(R.string.invite_friends_tip1)));
            // Puts the invitation code into a string resource and renders it as HTML, so markup in
            // the resource shows as styling.
            mTvCode.setText(Html.fromHtml(getString(R.string.invite_friends_tip2, mInvitation.invitationCode)));
            mTvPoints.setText(getString(R.string.invite_get_points_award, mInvitation.earnPoint));
            mTvGold.setText(getString(R.string.invite_get_gold_award, mInvitation.gold));
        }
    }

    @OnClick({
        R.id.left_view,
        R.id.invite_share,
        R.id.invite_input_invite_code,
        R.id.invite_friends_view_awards,
        R.id.right_view,
    })
    private void onClick(View v) {
        // Stays null for actions that finish or share in place. Only a non-null intent is started
        // at the end of the method.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:
                intent = new Intent(InviteFriendActivity.this, WebViewActivity.class).putExtra(WebViewActivity.TYPE_KEY,
                        13);
                break;
            case R.id.invite_share:
                TCAgent.onEvent(this, "invite_friends");
                ShareHelper.shareContentById(InviteFriendActivity.this, ShareHelper.SHARE_TYPE_4, 0);
                break;
            case R.id.invite_input_invite_code:
                // Before the invitation data has loaded, this tap does nothing, because the status
                // is not known yet.
                if (mInvitation == null) {
                    break;
                }
                // Code 2 is the value onActivityResult sets after a successful entry, so it opens
                // the nickname screen. Any other code goes to entry, with the status and the
                // superior code passed along.
                if(mInvitation.code != 2){
                    intent = new Intent(this, InputInviteCodeActivity.class);
                    intent.putExtra(InputInviteCodeActivity.CODE_STATUS_INVIVATION, mInvitation.code);
                    intent.putExtra(InputInviteCodeActivity.CODE_INPUTED_INVIVATION, mInvitation.superiorInvitationCode);
                }else{
                    intent = new Intent(this, ActivityHasInvited.class);
                    intent.putExtra(ActivityHasInvited.KEY_NICKNAME, mInvitation.nickname);
                }
                break;
            case R.id.invite_friends_view_awards:
                intent = new Intent(this, InviteAwardsActivity.class);
                break;
        }
        if(intent != null){
            // Every target is started for result with the same request code, so a successful code
            // entry comes back to onActivityResult.
            startActivityForResult(intent, mRequestCode);
        }
    }

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_invite_friend);
        initViews();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == mRequestCode){
            if(resultCode == RESULT_OK){
                if(mInvitation != null){
                    // Records the entry locally, so a code of 0 becomes 2 and the next tap opens
                    // ActivityHasInvited without reloading.
                    mInvitation.code = 2;
                    if(data != null){
                        // The nickname comes from InputInviteCodeActivity's result. A null data
                        // intent keeps the old nickname.
                        mInvitation.nickname = data.getStringExtra(InputInviteCodeActivity.KEY_NICKNAME);
                    }
                }
            }
        } else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
