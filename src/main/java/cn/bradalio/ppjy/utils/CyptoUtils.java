/*
 * Encrypts and decrypts strings with DES under a key given as text and stores ciphertext as
 * single-line Base64. decode only reverses encode when it gets the same key string. Any failure is
 * logged and turns into null rather than an exception.
 */
package cn.bradalio.ppjy.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密，密文以Base64字符串保存
 */
public class CyptoUtils {
	private static final String ALGORITHM = "DES";

	/**
	 * 加密，失败返回null
	 */
	public static String encode(String key, String data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line, and decode must read it with the same
			// flag.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
			return null;
		}
	}

	/**
	 * 解密，失败（密钥不符或不是密文）返回null
	 */
	public static String decode(String key, String data) {
		// A null input returns null without logging; a null key fails inside the try and also
		// returns null.
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form and throws InvalidKeyException
		// when there are fewer. Keys shorter than 8 bytes therefore make both methods return null,
		// and keys that differ only after byte 8 behave the same.
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, secretKey);
		return cipher;
	}
}
