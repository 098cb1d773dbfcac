package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher the partner secrets share: algorithm/ECB/PKCS5Padding, UTF-8 text, Base64 cipher text,
 * key = the UTF-8 key cut or padded with 0 to keyLength bytes. provider may be null.
 */
public class EcbCipher {

	public static String encrypt(String algorithm, int keyLength, Provider provider, String plain, String key) throws Exception {
		return Base64.getEncoder().encodeToString(
				cipher(algorithm, keyLength, provider, Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String algorithm, int keyLength, Provider provider, String secret, String key) throws Exception {
		return new String(cipher(algorithm, keyLength, provider, Cipher.DECRYPT_MODE, key)
				.doFinal(Base64.getDecoder().decode(secret.trim())), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(String algorithm, int keyLength, Provider provider, int mode, String key) throws Exception {
		String transformation = algorithm + "/ECB/PKCS5Padding";
		Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength), algorithm));
		return cipher;
	}
}
