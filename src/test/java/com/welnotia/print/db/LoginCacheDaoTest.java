/*
 * Exercises the login cache store on a real database: an empty lookup, two inserts, lookups with
 * no filter, by phone and by platform, and a delete. The database is opened before the DAO is
 * first used and closed after each test by the After method.
 */
package com.welnotia.print.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welnotia.print.login.BeanLoginCacheInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginCacheDaoTest {

	@After
	public void close() {
		DatabaseHelper.closeDatabase();
	}

	private static BeanLoginCacheInfo login(String phone, String platform) {
		BeanLoginCacheInfo info = new BeanLoginCacheInfo();
		info.phone = phone;
		info.platformName = platform;
		info.password = "secret";
		return info;
	}

	@Test
	public void theNewestLoginIsFoundByPhoneOrPlatform() throws Exception {
		DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication());
		// With nothing stored, an unfiltered lookup is expected to return null, not throw.
		assertNull(LoginCacheDao.queryLoginInfo(null, null));
		LoginCacheDao.insertLoginInfo(login("13800000001", null));
		// The 2 ms pause keeps the two rows from sharing a timestamp, so the unfiltered query has
		// a single newest row to return.
		Thread.sleep(2);
		LoginCacheDao.insertLoginInfo(login("13800000002", "QQ"));

		assertEquals("13800000002", LoginCacheDao.queryLoginInfo(null, null).phone);
		assertEquals("13800000001", LoginCacheDao.queryLoginInfo("13800000001", null).phone);
		assertEquals("QQ", LoginCacheDao.queryLoginInfo(null, "QQ").platformName);
		LoginCacheDao.deleteLoginInfo("13800000002", "QQ");
		// Once the newest row is deleted by phone and platform, the unfiltered lookup falls back
		// to the older remaining row.
		assertEquals("13800000001", LoginCacheDao.queryLoginInfo(null, null).phone);
	}
}
