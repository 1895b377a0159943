/*
 * Shows the outcome of an exchange and builds the result panel from intent extras. setupContent
 * reads the exchange type and the chosen file and hands them to a ManagerExchangeResult. Only when
 * the shared isSuccess flag is true, which the parent sets before setupContent runs, does it copy
 * name, number, password, points and product id into a BeanSuccessInfo for that manager. On exit,
 * the exchange type decides which screen is brought back to the top before the parent finishes
 * this one.
 */
package com.welnotia.print.result;

import android.content.Intent;
import android.view.View;

import com.welnotia.print.R;
import com.welnotia.print.ecshop.integral.ActivityIntegralECshopMain;
import com.welnotia.print.library.LibraryMainActivity;
import com.welnotia.print.process.ChooseFileBean;
import com.tendcloud.tenddata.TCAgent;

/**
 * 文印币兑换
 * 
 */
public class ActivityExchangeResult extends ActivityResult {
	
	public final static String KEY_TYPE = "key_type";
	public final static String KEY_CHOOSE_FILE = "key_choose_file";
	
	public final static String KEY_NAME = "key_name";
	public final static String KEY_NUM = "key_num";
	public final static String KEY_PASSWORD = "key_password";
	public final static String KEY_JIFEN = "key_jifen";

	public final static String KEY_EXCHANGEPRODUCT_ID = "key_exchangeproduct_id";

	private ManagerExchangeResult exchangeView;
	private int exchangeType;
	private ChooseFileBean chooseFile;
	
	private String userName;
	private String num;
	private String password;
	private int jifen;
	private int exchangeProductId;

	@Override
	protected void setupContent() {
		// A missing type extra yields TYPE_NONE, which matches neither branch of exitResult, so
		// exiting then only finishes this screen.
		exchangeType = getIntent().getIntExtra(KEY_TYPE, TYPE_NONE);
		chooseFile = (ChooseFileBean) getIntent().getSerializableExtra(KEY_CHOOSE_FILE);
		
		setTitle(R.string.activitypaymentmain_tip60);
		
		exchangeView = new ManagerExchangeResult(this, true);
		exchangeView.setShowExchange(isSuccess);
		exchangeView.setFileBean(chooseFile);
		
		if(isSuccess){
			userName = getIntent().getStringExtra(KEY_NAME);
			num = getIntent().getStringExtra(KEY_NUM);
			password = getIntent().getStringExtra(KEY_PASSWORD);
			// -1 marks a missing points or product id extra.
			jifen = getIntent().getIntExtra(KEY_JIFEN, -1);
			exchangeProductId = getIntent().getIntExtra(KEY_EXCHANGEPRODUCT_ID, -1);
			
			ManagerExchangeResult.BeanSuccessInfo  successInfo =  new ManagerExchangeResult.BeanSuccessInfo();
			successInfo.exchangeProductId = exchangeProductId;
			// isPrintLib is true only for TYPE_PRINTLIB_EXCHANGE (8); TYPE_INTEGRAL_EXCHANGE (7)
			// and TYPE_NONE both give false.
			successInfo.isPrintLib = exchangeType==TYPE_PRINTLIB_EXCHANGE;
			successInfo.jifen = jifen;
			successInfo.name = userName;
			successInfo.num = num;
			successInfo.password = password;
		
			exchangeView.setExchangeInfo(successInfo);
		}
		mResultLayout.addView(exchangeView.createView());
		// The exchange panel is the only content, so the store list and banner areas of the shared
		// layout are hidden.
		mBodyLayout.setVisibility(View.GONE);
		mBannerLayout.setVisibility(View.GONE);

	}
	
	@Override
	protected void exitResult() {
		if (exchangeType == TYPE_INTEGRAL_EXCHANGE) {
			TCAgent.onEvent(this, isSuccess?"exchange_success":"exchange_fail");
			startActivity(new Intent(this, ActivityIntegralECshopMain.class).setFlags(
					    Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else if (exchangeType == TYPE_PRINTLIB_EXCHANGE) {
			startActivity(new Intent(this, LibraryMainActivity.class).setFlags(
					    Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// The parent call finishes this activity after the target screen has been started.
		super.exitResult();
	}
}
