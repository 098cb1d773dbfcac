package jes.utils.third;

/**
 * Decrypts what a page script encrypted with 3DES (DESede/ECB/PKCS5Padding, the 24-byte KEY below,
 * UTF-8 text, Base64 cipher text). The page script must use the same key.
 */
public class JavaScript3DESUtil {
	public static final String KEY = "__JES_DES_ENCRYPT_KEY1__";

	public static String decrypt(String secret) throws Exception {
		return EcbCipher.decrypt("DESede", 24, null, secret, KEY);
	}
}
