/*
 * Caches login details in login_input_info. Each insert or update stamps datetime with the current
 * time, and queryLoginInfo returns the newest row matching a phone number, a platform name or
 * both. updateLoginInfo matches rows by phone first and by platform only when phone is empty.
 * deleteLoginInfo checks platform first, then phone.
 */
package com.welnotia.print.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.welnotia.print.login.BeanLoginCacheInfo;

public class LoginCacheDao implements BaseColumns {
	public static long insertLoginInfo(BeanLoginCacheInfo cacheInfo) {
		// Stays -1 when cacheInfo is null. SQLiteDatabase.insert also returns -1 when the insert
		// fails.
		long result = -1;
		if (cacheInfo != null) {
			SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
			ContentValues values = new ContentValues();
			values.put("phone", cacheInfo.phone);
			values.put("name", cacheInfo.username);
			values.put("password", cacheInfo.password);
			values.put("headpic", cacheInfo.headPic);
			values.put("platform", cacheInfo.platformName);
			values.put("account", cacheInfo.account);
			values.put("islogout", cacheInfo.isLogout ? 1 : 0);
			// The current time drives the newest-first ordering used by queryLoginInfo.
			values.put("datetime", System.currentTimeMillis());
			result = db.insert("login_input_info", null, values);
		}
		return result;
	}
	
	/**
	 * 根据电话号码或平台名称查询最后成功登陆的登录信息
	 * @param phone 手机号码
	 * @param platform 平台名字
	 * @return
	 */
	public static BeanLoginCacheInfo queryLoginInfo(String phone, String platform) {
		BeanLoginCacheInfo result = null;
		SQLiteDatabase db = DatabaseHelper.getSharedDatabase();

		String condition = null;
		String[] conditionArgs = null;
		// With both values given, both must match. With neither, condition stays null, so every
		// row matches and the newest one overall is returned.
		if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(phone)) {
			condition = "phone = ? AND platform = ?";
			conditionArgs = new String[] { phone, platform };
		} else if (!TextUtils.isEmpty(platform)) {
			condition = "platform = ?";
			conditionArgs = new String[] { platform };
		} else if (!TextUtils.isEmpty(phone)) {
			condition = "phone = ?";
			conditionArgs = new String[] { phone };
		}
		Cursor c = db.query(
				"login_input_info",
				null,
				condition,
				conditionArgs,
				null,
				null,
				"datetime DESC");
		// Only the first row is read, which is the one with the latest datetime.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			result = new BeanLoginCacheInfo();
			result.username = c.getString(c.getColumnIndexOrThrow("name"));
			result.account = c.getString(c.getColumnIndexOrThrow("account"));
			result.headPic = c.getString(c.getColumnIndexOrThrow("headpic"));
			result.password = c.getString(c.getColumnIndexOrThrow("password"));
			result.phone = c.getString(c.getColumnIndexOrThrow("phone"));
			result.platformName = c.getString(c.getColumnIndexOrThrow("platform"));
			// islogout is stored as 0 or 1, and any nonzero value reads as logged out.
			if (c.getInt(c.getColumnIndexOrThrow("islogout")) == 0) {
				result.isLogout = false;
			} else {
				result.isLogout = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * 根据电话号码或者平台查询，更新相应的登录结果到本地数据库
	 * @param cacheInfo
	 * @return
	 */
	public static int updateLoginInfo(BeanLoginCacheInfo cacheInfo) {
		// Stays -1 when cacheInfo is null or has neither phone nor platform. Otherwise it holds
		// the number of updated rows.
		int result = -1;
		if (cacheInfo != null && (!TextUtils.isEmpty(cacheInfo.phone)
				|| !TextUtils.isEmpty(cacheInfo.platformName))) {
			SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
			ContentValues values = new ContentValues();
			String condition = null;
			String[] conditionArgs = null;
			if (!TextUtils.isEmpty(cacheInfo.phone)) {
				values.put("password", cacheInfo.password);
				values.put("headpic", cacheInfo.headPic);
				values.put("account", cacheInfo.account);
				// Matching is by phone, so the stored platform is overwritten with whatever
				// platformName holds, even when it is empty.
				values.put("platform", cacheInfo.platformName);
				values.put("name", cacheInfo.username);
				values.put("islogout", cacheInfo.isLogout ? 1 : 0);
				values.put("datetime", System.currentTimeMillis());
				condition = "phone = ?";
				conditionArgs = new String[] { cacheInfo.phone };
			} else if (!TextUtils.isEmpty(cacheInfo.platformName)) {
				values.put("password", cacheInfo.password);
				values.put("headpic", cacheInfo.headPic);
				// In this branch phone is empty, so the phone column of every row matched by
				// platform is overwritten with that empty value.
				values.put("phone", cacheInfo.phone);
				values.put("account", cacheInfo.account);
				values.put("name", cacheInfo.username);
				values.put("islogout", cacheInfo.isLogout ? 1 : 0);
				values.put("datetime", System.currentTimeMillis());
				condition = "platform = ?";
				conditionArgs = new String[] { cacheInfo.platformName };
			}
			// Every matching row is updated, not only the newest.
			result = db.update("login_input_info", values, condition, conditionArgs);
		}
		return result;
	}

	public static int deleteLoginInfo(String phone, String platform) {
		SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
		String condition = null;
		String[] conditionArgs = null;
		// Platform takes precedence here, unlike in updateLoginInfo. When both are empty,
		// condition stays null and every row is deleted.
		if (!TextUtils.isEmpty(platform)) {
			condition = "platform = ?";
			conditionArgs = new String[] { platform };
		} else if (!TextUtils.isEmpty(phone)){
			condition = "phone = ?";
			conditionArgs = new String[] { phone };
		}
		// The return value is the number of rows removed.
		return db.delete("login_input_info", condition, conditionArgs);
	}
}
