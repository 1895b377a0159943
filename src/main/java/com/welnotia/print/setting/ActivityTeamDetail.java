/*
 * Shows the current user's team. It fetches team info on open and fills in the creator, team name
 * and file count, and it lets the user open the team's files or leave the team. Leaving goes
 * through a confirm dialog and then a request. On success, that request clears the team fields of
 * the shared AppConfig.currentLogin object and finishes with RESULT_OK. A failed load shows a
 * retry view that repeats the fetch.
 */
package com.welnotia.print.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotia.print.R;
import com.welnotia.print.app.AppConfig;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.base.BaseUtils;
import com.welnotia.print.http.HttpClient;
import com.welnotia.print.http.JsonResponseHandler;
import com.welnotia.print.inject.OnClick;
import com.welnotia.print.inject.ViewInject;
import com.welnotia.print.process.MyFileActivity;
import com.welnotia.print.util.ToastUtils;
import com.welnotia.print.widget.NormalDialog;

import org.json.JSONObject;

/**
 * 功能：团队详情
 *
 */
public class ActivityTeamDetail extends BaseActivity{
    
    @ViewInject(R.id.team_name_tv)
    private TextView mTeamNameTv;
    @ViewInject(R.id.phone_number)
    private TextView mPhoneTv;
    @ViewInject(R.id.team_file_num)
    private TextView mTeamFileNumTv;
    
    /**
     * The last parsed team info. It is null until a load succeeds, and null again when the
     * response cannot be parsed.
     */
    private BeanTeamInfo teamInfo;

    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        addView(R.layout.activity_team_detail);
        setTitle(R.string.activityteamdetail_tip4);
        loadTeamInfo();
    }
    
    @OnClick({
        R.id.left_view,
        R.id.team_file_layout,
        R.id.quite_tv
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_file_layout:
                // Opens the file screen with the SORT extra set to SORT_TEAM.
                startActivity(new Intent(this, MyFileActivity.class).putExtra(MyFileActivity.SORT, MyFileActivity.SORT_TEAM));
                break;
            case R.id.quite_tv:
                showQuitConfirm();
                break;
            case R.id.left_view:
                finish();
                break;

        }
    }
    

    /**
     * Shows progress first and closes it in both callbacks, so a retry through onRetry shows it
     * again for the new request.
     */
    private void loadTeamInfo() {
        showProgress(true);
        HttpClient.getInstance().get(this, "http://api.example/app/user/teaminfo", new JsonResponseHandler<JSONObject>() {
            
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                closeProgress();
                // A null result means the body could not be parsed into BeanTeamInfo. That case
                // shows the no-network toast and leaves the text fields as they were.
                teamInfo = BaseUtils.parseData(data, BeanTeamInfo.class);
                if (teamInfo != null) {
                    // The phone_number view is filled with the team creator's name.
                    mPhoneTv.setText(teamInfo.createName);
                    mTeamNameTv.setText(teamInfo.teamName);
                    // teamFiles is an int, so it is turned into a String first. Passing the int
                    // straight to setText would be taken as a string resource id.
                    mTeamFileNumTv.setText(String.valueOf(teamInfo.teamFiles));
                } else {
                    ToastUtils.showResToast(ActivityTeamDetail.this, R.string.header_text_no_net_tip);
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                closeProgress();
                // The retry listener calls loadTeamInfo again, which starts a fresh request.
                showFailedView(new OnRetryListener() {

                    @Override
                    public void onRetry() {
                        loadTeamInfo();
                    }
                });
            }
        });
    }

    /**
     * Asks before quitting. Both buttons dismiss the dialog, and only the positive one goes on to
     * call quitTeam.
     */
    private void showQuitConfirm() {
        final NormalDialog dialog = new NormalDialog(this, R.string.activityteamdetail_tip9,
                R.string.activityteamdetail_tip8);
        dialog.setPositiveButton(R.string.sure, new NormalDialog.DialogOnClickListener() {
            
            @Override
            public void onClick() {
                dialog.dismiss();
                quitTeam();
                
            }
        });
        dialog.setNegativeButton(R.string.cancel, new NormalDialog.DialogOnClickListener() {
            
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    private void quitTeam() {
        showProgressDialog(false, true);
        HttpClient.getInstance().get(this, "http://api.example/app/user/teamQuit", new JsonResponseHandler<JSONObject>() {

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject data) {
                closeProgressDialog();
                // On failure the user stays in the team and sees the server's error message.
                ToastUtils.showToast(ActivityTeamDetail.this, BaseUtils.getErrorMessage(data));
            }

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // Resets the shared login's teamId to 0 and teamName to empty, so other screens
                // that read AppConfig.currentLogin see no team.
                AppConfig.currentLogin.teamId = 0;
                AppConfig.currentLogin.teamName = "";
                // RESULT_OK tells the caller that the quit succeeded.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
