package jes.sm234.util;

import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** SM4/ECB/PKCS5Padding (BouncyCastle); key = first 16 bytes of the UTF-8 key, padded with 0; cipher text in Base64. */
public class SM4Tools {
	private static final Provider BC = new BouncyCastleProvider();

	public static String getEncStr(String plain, String key) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getDecStr(String secret, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(secret.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", BC);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "SM4"));
		return cipher;
	}
}
