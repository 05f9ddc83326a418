package com.belrorix.voxox.utils;

import android.util.Base64;

import com.belrorix.voxox.utils.config.ApiConfig;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets kept in the session preferences: AES with a key derived from the internal
 * password, a random IV in front, Base64 text. Null stays null.
 */
public final class CryptoUtils {

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(ApiConfig.getInternalPassword().getBytes());
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String value) {
		// A blank value (no device binding yet, SessionManager) stays blank.
		if (value == null || value.length() == 0) {
			return value;
		}
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
