package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what a page script encrypted with 3DES (DESede/ECB/PKCS5Padding, the 24-byte KEY below,
 * UTF-8 text, Base64 cipher text). The page script must use the same key.
 */
public class JavaScript3DESUtil {
	public static final String KEY = "__JES_DES_ENCRYPT_KEY1__";

	public static String decrypt(String secret) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DESede"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(secret.trim())), StandardCharsets.UTF_8);
	}
}
