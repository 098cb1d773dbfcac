package jes.utils.third;

/** DES/ECB/PKCS5Padding; key = first 8 bytes of the UTF-8 key, padded with 0; cipher text in Base64. */
public class DESEncrypter {

	public static String encrypt(String plain, String key) throws Exception {
		return EcbCipher.encrypt("DES", 8, null, plain, key);
	}

	public static String decrypt(String secret, String key) throws Exception {
		return EcbCipher.decrypt("DES", 8, null, secret, key);
	}
}
