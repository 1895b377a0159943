/*
 * Sets up process-wide services when the app process starts: onCreate first configures and starts
 * the JPush SDK, then initLibraries, then initServices. initLibraries prepares the utility
 * helpers, opens the shared database and fills the device fields in AppConfig. It does this before
 * installing the crash handler.
 */
package com.welnotia.print;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.welnotia.print.app.AppConfig;
import com.welnotia.print.db.DatabaseHelper;
import com.welnotia.print.util.AppUtil;
import com.welnotia.print.util.CrashHandler;
import com.welnotia.print.util.DeviceUtils;
import com.welnotia.print.util.ImageUtils;
import com.welnotia.print.util.PrefsUtils;
import com.welnotia.print.util.ResourceUtils;
import com.welnotia.print.util.StorageUtil;

public class SuperApplication extends Application {
	
	private void initLibraries() {
		//初始工具类
		PrefsUtils.init(this);
		ResourceUtils.init(getResources());
		ImageUtils.init(getApplicationContext());
		//初始化数据库
		DatabaseHelper.getDatabase(getApplicationContext());
		//初始化其它
		AppConfig.deviceType = DeviceUtils.isPhone(getApplicationContext()) ? 0 : 1;
		AppConfig.deviceId = AppUtil.getDeviceId(getApplicationContext());
		//初始化文件存储
		StorageUtil.initStorage(this, 0);
	}

	public void initServices() {
		//初始化全局崩溃处理器
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//极光推送
		JPushInterface.setDebugMode(false);
		// 极光推送初始化
		JPushInterface.init(this);
		//初始化库文件
		initLibraries();
		//初始化服务
		initServices();
	}

}
