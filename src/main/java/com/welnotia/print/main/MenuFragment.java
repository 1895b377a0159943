/*
 * Side menu that shows the current user's avatar, unread-message badge, nickname, team, money,
 * points and gold, and opens the matching screen on tap. Views and the click handler are bound
 * through the ViewInject and OnClick annotations. getContainerView inflates the layout and fixes
 * its width once before the first draw, and onResume refreshes every field from
 * AppConfig.currentLogin, the shared login state. Most entries go through startIfLoggedIn, which
 * sends users without a login to LoginActivity; settings, the points mall, feedback and the
 * service phone work without one.
 */
package com.welnotia.print.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseFragment;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.image.ImageLoader;
import com.welnotia.print.image.ImageOptions;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.ecshop.integral.ActivityIntegralECshopMain;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.login.LoginActivity;
import com.welnotia.print.mine.balance.ActivityBalanceMain;
import com.welnotia.print.order.MyOrderActivity;
import com.welnotia.print.setting.InviteFriendActivity;
import com.welnotia.print.setting.MyAccumulatePointsActivity;
import com.welnotia.print.setting.MyMessageActivity;
import com.welnotia.print.setting.NormalSettingActivity;
import com.welnotia.print.setting.PersonalInfoActivity;
import com.welnotia.print.web.WebViewActivity;
import com.welnotia.print.widget.CircleImageView;
import com.tendcloud.tenddata.TCAgent;

/**
 * 侧边栏主菜单块
 */
public class MenuFragment extends BaseFragment {
    @ViewInject(R.id.user_iamge)
    private CircleImageView mUserImage;
    @ViewInject(R.id.message_count)
    private TextView mTvMsg;
    @ViewInject(R.id.user_account)
    private TextView mTvAccount;
    @ViewInject(R.id.team_name)
    private TextView mTeamNameTv;
    @ViewInject(R.id.user_money)
    private TextView mTvMoney;
    @ViewInject(R.id.user_integration)
    private TextView mTvIntegration;
    @ViewInject(R.id.user_gold)
    private TextView mTvGold;

    /**
     * An id must appear in this annotation list for its case to run; a case whose id is missing
     * here is never reached.
     */
    @OnClick({R.id.user_iamge, R.id.message_center, R.id.order_content, R.id.money_content,
            R.id.gold_content, R.id.integration_content, R.id.invite_content,
            R.id.advices_content, R.id.setting_right, R.id.center_phone, R.id.shop_content})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_right: // 设置
                // Settings opens without a login check.
                Intent intent = new Intent(mContext, NormalSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.user_iamge: // 跳转个人信息
                startIfLoggedIn(new Intent(mContext, PersonalInfoActivity.class));
                break;
            case R.id.message_center: // 消息中心
                startIfLoggedIn(new Intent(mContext, MyMessageActivity.class));
                break;
            case R.id.order_content: // 我的订单页面
                startIfLoggedIn(new Intent(mContext, MyOrderActivity.class));
                break;
            case R.id.money_content: // 资金页面
                startIfLoggedIn(new Intent(mContext, ActivityBalanceMain.class));
                break;
            case R.id.gold_content: // 我的金币
                // Gold and feedback both open WebViewActivity and differ only in the TYPE_KEY
                // value (1 here, 8 below) and in whether login is required.
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra(WebViewActivity.TYPE_KEY, 1);
                startIfLoggedIn(intent);
                break;
            case R.id.integration_content:
                TCAgent.onEvent(mContext, "my_center_points");
                startIfLoggedIn(new Intent(mContext, MyAccumulatePointsActivity.class));
                break;
            case R.id.shop_content: // 积分商城
                TCAgent.onEvent(mContext, "points_mall_get_more");
                // The points mall opens without a login check, unlike the points entry above.
                startActivity(new Intent(mContext, ActivityIntegralECshopMain.class));
                break;
            case R.id.invite_content: // 邀请好友页面
                startIfLoggedIn(new Intent(mContext, InviteFriendActivity.class));
                break;
            case R.id.advices_content: // 意见反馈
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra(WebViewActivity.TYPE_KEY, 8);
                startActivity(intent);
                break;
            case R.id.center_phone:
                // Dials the configured service phone, with no login needed.
                ImageUtils.dial(mContext, AppConfig.servicePhone);
                break;
        }
    }

    /**
     * Login is judged only by currentLogin being null. Without a login, the requested intent is
     * dropped rather than opened after login; with a login, a null intent does nothing.
     */
    private void startIfLoggedIn(Intent intent) {
        if (AppConfig.currentLogin == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public View getContainerView() {
        final View view = View.inflate(mContext, R.layout.layout_person, null);
        // Runs once: the listener removes itself first, sets the width, and returns false to
        // cancel this draw so no frame appears at the old width. The cast requires the parent to
        // be a LinearLayout.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Width is 580/720 of the screen, multiplied before dividing to keep integer
                // precision: a 1080-pixel screen gives 626400 / 720 = 870.
                layoutParams.width = ResourceUtils.getScreenWidth() * 580 / 720;
                view.setLayoutParams(layoutParams);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume makes changes made on other screens, such as a new login or
        // balance, appear when the menu comes back.
        initData();
    }

    public void initData() {
        if (AppConfig.currentLogin != null) {
            ImageLoader.getInstance(mContext).display(AppConfig.currentLogin.head, mUserImage, ImageOptions.create(100));
            // Counts 1 to 99 show the number, above 99 show a dotted placeholder, and 0 or less
            // hide the badge; INVISIBLE keeps its space in the layout.
            if (AppConfig.currentLogin.msgCnt > 0) {
                if (AppConfig.currentLogin.msgCnt > 99) {
                    mTvMsg.setText("···");
                } else {
                    mTvMsg.setText(AppConfig.currentLogin.msgCnt + "");
                }
                mTvMsg.setVisibility(View.VISIBLE);
            } else {
                mTvMsg.setText("");
                mTvMsg.setVisibility(View.INVISIBLE);
            }
            mTvAccount.setText(AppConfig.currentLogin.nickname);
            mTeamNameTv.setText(AppConfig.currentLogin.teamName);
            // Team and personal balances are summed before formatting, so 12.5 and 3.25 are shown
            // as one amount of 15.75.
            mTvMoney.setText("¥" + BaseUtils.formatTwoDecimals(AppConfig.currentLogin.teamBalanceF + AppConfig.currentLogin.balanceF));
            mTvIntegration.setText(AppConfig.currentLogin.point + "");
            mTvGold.setText(AppConfig.currentLogin.gold + "");
        } else {
            // Every field is reset so a previous user's values do not stay visible after logout.
            mTvMsg.setVisibility(View.INVISIBLE);
            mUserImage.setImageResource(R.drawable.icon_circle_logo);
            mTvAccount.setText(R.string.click_to_login);
            mTeamNameTv.setText("");
            mTvMoney.setText("¥0.00");
            mTvIntegration.setText("0");
            mTvGold.setText("0");
        }
    }

}
