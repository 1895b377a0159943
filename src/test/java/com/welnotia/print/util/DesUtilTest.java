/*
 * Encrypts a text with DesUtil.encryptToBase64 and decrypts it with the platform's own
 * DES/CBC/PKCS5Padding cipher. The key string's UTF-8 bytes serve both as the DES key, of which
 * DESKeySpec uses the first 8, and as the 8-byte IV.
 */
package com.welnotia.print.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesUtilTest {

	@Test
	public void outputDecryptsWithTheLoginContract() throws Exception {
		String key = "13800000000" + "a1b2c3d4e5f60718";
		String password = "p@ssw0rd 密码 that is long enough to pass one Base64 line of output";
		String encoded = DesUtil.encryptToBase64(password, key);
		// The text is 69 UTF-8 bytes, which pad to 72 and encode to 96 Base64 characters. That is
		// past the 76 at which line-wrapping encoders break a line, so a wrapped result would hold
		// a newline.
		assertFalse(encoded.contains("\n"));

		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		assertEquals(password, new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), "UTF-8"));
	}
}
