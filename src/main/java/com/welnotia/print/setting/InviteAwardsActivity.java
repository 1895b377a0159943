/*
 * Lists the friends the user has invited, loaded through the adapter from the friends endpoint.
 * Total gold and points in the header come back from the adapter through the RewardListener
 * callback. When the list is empty, a button opens the share flow so the user can invite friends.
 */
package com.welnotia.print.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.http.RequestParams;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.share.ShareHelper;
import com.welnotia.print.widget.refresh.PullToRefreshListView;

public class InviteAwardsActivity extends BaseActivity implements InvitedAdapter.RewardListener {
    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.total_gold)
    private TextView mGold;
    @ViewInject(R.id.total_points)
    private TextView mPoint;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.layout_invite_awards);
        setTitle(R.string.invite_awards);
        RequestParams params = new RequestParams();
        // Asks for 50 rows per page; the params go to the adapter together with the URL.
        params.put("pageSize", 50);
        InvitedAdapter adapter = new InvitedAdapter(InviteAwardsActivity.this, mListView, "http://api.example/app/invite/friends",
                params);
        // Registers this screen so the adapter can report totals through onReponse.
        adapter.setRewardListener(InviteAwardsActivity.this);
        adapter.setEmptyButtonTxt(R.string.invite_friend);
        adapter.setEmptyIcon(R.drawable.icon_no_invitation);
        adapter.setEmptyTitle(R.string.not_invite_friend);
        adapter.setEmptyTip(R.string.invite_friend_tip);
        adapter.setEmptyButtonListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Shares with share type 4 and id 0, the same call that InviteFriendActivity's
                // share button makes.
                ShareHelper.shareContentById(InviteAwardsActivity.this, ShareHelper.SHARE_TYPE_4, 0);
            }
        });
        mListView.setAdapter(adapter);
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

    /**
     * Called by InvitedAdapter with the totals. Adding an empty string turns each long into text,
     * so 120 shows as "120" instead of being read as a resource id.
     */
    @Override
    public void onReponse(long point, long gold) {
        mGold.setText(gold + "");
        mPoint.setText(point + "");
    }
}
