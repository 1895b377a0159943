/*
 * Encrypts a string for the login protocol and returns it as one line of Base64, using the same
 * key bytes both as the DES key and as the CBC IV.
 */
package com.welnotia.print.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES encoding of the login protocol: DES/CBC/PKCS5Padding, key and IV the first 8 bytes of the
 * UTF-8 key, output Base64 without line breaks.
 */
public class DesUtil {

	public static String encryptToBase64(String plain, String key) throws Exception {
		// DESKeySpec and the IV read only the first 8 bytes. A key shorter than 8 UTF-8 bytes
		// throws, and bytes after the eighth are ignored.
		byte[] keyBytes = key.getBytes("UTF-8");
		DESKeySpec keySpec = new DESKeySpec(keyBytes);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
				new IvParameterSpec(keyBytes, 0, 8));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
